/*
 * Builds the navigation to the Pay screen. The action id picks the edge in the graph, and the
 * bundle carries only the mobile number, so the Pay screen gets no environment or merchant request
 * from it.
 */
package com.lannotix.fortpaymentsdk.presentation.stc.generate_otp

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lannotix.fortpaymentsdk.R
import com.lannotix.fortpaymentsdk.presentation.stc.pay.StcPayFragmentArgs

/** Safe Args directions from stcGenerateOtpFragment, written by hand as the generator would. */
object StcGenerateOtpFragmentDirections {
    private class ActionStcGenerateOtpFragmentToStcPayFragment(val mobileNumber: String) : NavDirections {
        override val actionId = R.id.action_stcGenerateOtpFragment_to_stcPayFragment
        /**
         * This is a getter, so the bundle is rebuilt on each read.
         */
        override val arguments: Bundle get() = StcPayFragmentArgs(mobileNumber).toBundle()
    }

    @JvmStatic
    fun actionStcGenerateOtpFragmentToStcPayFragment(mobileNumber: String): NavDirections =
        ActionStcGenerateOtpFragmentToStcPayFragment(mobileNumber)
}
