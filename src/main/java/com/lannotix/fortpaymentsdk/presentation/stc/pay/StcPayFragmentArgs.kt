/*
 * Passes the mobile number to the Pay screen under one key, mobileNumber, which is written and
 * read alike.
 */
package com.lannotix.fortpaymentsdk.presentation.stc.pay

import android.os.Bundle
import androidx.navigation.NavArgs

/** Safe Args of stcPayFragment, written by hand as the generator would; navArgs() finds fromBundle by reflection. */
class StcPayFragmentArgs(val mobileNumber: String) : NavArgs {
    fun toBundle() = Bundle().apply { putString("mobileNumber", mobileNumber) }

    companion object {
        /**
         * Only a String is read, so no class loader is set here; a missing number throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle) = StcPayFragmentArgs(
            requireNotNull(bundle.getString("mobileNumber")) { "Required argument \"mobileNumber\" is missing" }
        )
    }
}
