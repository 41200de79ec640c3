/*
 * Base for the SDK's screens: it reads the host's request from the launch intent and returns
 * failures on that same intent.
 */
package com.lannotix.fortpaymentsdk.presentation.base

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.lannotix.fortpaymentsdk.domain.model.FortRequest
import com.lannotix.fortpaymentsdk.domain.model.SdkResponse

abstract class FortActivity : AppCompatActivity() {
    /** The merchant's request that the host passed to start(). */
    val merchantRequest: FortRequest?
        get() = intent.getSerializableExtra("merchantReq") as FortRequest?

    /** Hands a failed response back to the host as the result, extra "sdkResp", and closes the screen. */
    fun failedMessage(response: SdkResponse) {
        // The result is the launch intent itself, so the host also gets back the extras it sent,
        // alongside sdkResp.
        intent.putExtra("sdkResp", response)
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }
}
