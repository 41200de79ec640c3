/*
 * Reads the Repeat screen's two required arguments from its Bundle. If either one is absent,
 * fromBundle throws IllegalArgumentException with the named message.
 */
package com.lannotix.fortpaymentsdk.presentation.stc.stc_token

import android.os.Bundle
import androidx.navigation.NavArgs
import com.lannotix.fortpaymentsdk.domain.model.FortRequest

/** Safe Args of repeatStcFragment, written by hand as the generator would. */
class RepeatStcFragmentArgs(val environment: String, val merchantReq: FortRequest) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): RepeatStcFragmentArgs {
            // Set first, so getSerializable can rebuild FortRequest with the SDK's classes.
            bundle.classLoader = RepeatStcFragmentArgs::class.java.classLoader
            return RepeatStcFragmentArgs(
                requireNotNull(bundle.getString("environment")) { "Required argument \"environment\" is missing" },
                requireNotNull(bundle.getSerializable("merchantReq") as FortRequest?) { "Required argument \"merchantReq\" is missing" }
            )
        }
    }
}
