/*
 * Carries the OTP screen's arguments through a Bundle. toBundle writes three keys and fromBundle
 * reads the same names back, so a key renamed in one must be renamed in both.
 */
package com.lannotix.fortpaymentsdk.presentation.stc.generate_otp

import android.os.Bundle
import androidx.navigation.NavArgs
import com.lannotix.fortpaymentsdk.domain.model.FortRequest

/** Safe Args of stcGenerateOtpFragment, written by hand as the generator would. */
class StcGenerateOtpFragmentArgs(
    val environment: String,
    val merchantReq: FortRequest,
    val isFromRepeat: Boolean = false
) : NavArgs {
    fun toBundle() = Bundle().apply {
        putString("environment", environment)
        putSerializable("merchantReq", merchantReq)
        putBoolean("isFromRepeat", isFromRepeat)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): StcGenerateOtpFragmentArgs {
            // Set before reading, so the Serializable FortRequest is rebuilt with the SDK's class
            // loader.
            bundle.classLoader = StcGenerateOtpFragmentArgs::class.java.classLoader
            // A missing environment or merchantReq makes requireNotNull throw
            // IllegalArgumentException, while a missing isFromRepeat reads as false.
            return StcGenerateOtpFragmentArgs(
                requireNotNull(bundle.getString("environment")) { "Required argument \"environment\" is missing" },
                requireNotNull(bundle.getSerializable("merchantReq") as FortRequest?) { "Required argument \"merchantReq\" is missing" },
                bundle.getBoolean("isFromRepeat", false)
            )
        }
    }
}
