/*
 * Builds the two ways out of the Repeat screen. One goes to the OTP screen with the environment
 * and merchant request; the other goes to the Pay screen with just a mobile number. Each action
 * pairs a graph action id with a bundle that the target's Args class reads back.
 */
package com.lannotix.fortpaymentsdk.presentation.stc.stc_token

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lannotix.fortpaymentsdk.R
import com.lannotix.fortpaymentsdk.domain.model.FortRequest
import com.lannotix.fortpaymentsdk.presentation.stc.generate_otp.StcGenerateOtpFragmentArgs
import com.lannotix.fortpaymentsdk.presentation.stc.pay.StcPayFragmentArgs

/** Safe Args directions from repeatStcFragment, written by hand as the generator would. */
object RepeatStcFragmentDirections {
    /**
     * Public, and returned as its own type by the factory below, so callers can chain
     * setIsFromRepeat before navigating.
     */
    class ActionRepeatStcFragmentToStcGenerateOtpFragment(
        private val environment: String,
        private val merchantReq: FortRequest
    ) : NavDirections {
        private var isFromRepeat = false
        fun setIsFromRepeat(isFromRepeat: Boolean) = apply { this.isFromRepeat = isFromRepeat }
        override val actionId = R.id.action_repeatStcFragment_to_stcGenerateOtpFragment
        /**
         * Built on each read from the current isFromRepeat, so the flag must be set before
         * navigate reads the arguments. If it is left unset, it is sent as false.
         */
        override val arguments: Bundle
            get() = StcGenerateOtpFragmentArgs(environment, merchantReq, isFromRepeat).toBundle()
    }

    private class ActionRepeatStcFragmentToStcPayFragment(val mobileNumber: String) : NavDirections {
        override val actionId = R.id.action_repeatStcFragment_to_stcPayFragment
        override val arguments: Bundle get() = StcPayFragmentArgs(mobileNumber).toBundle()
    }

    @JvmStatic
    fun actionRepeatStcFragmentToStcGenerateOtpFragment(environment: String, merchantReq: FortRequest) =
        ActionRepeatStcFragmentToStcGenerateOtpFragment(environment, merchantReq)

    @JvmStatic
    fun actionRepeatStcFragmentToStcPayFragment(mobileNumber: String): NavDirections =
        ActionRepeatStcFragmentToStcPayFragment(mobileNumber)
}
