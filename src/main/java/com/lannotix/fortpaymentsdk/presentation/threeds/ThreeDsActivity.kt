/*
 * Loads the gateway's 3-D Secure page in a WebView, and passes each finished page's URL and each
 * load error code to ThreeDsViewModel. It then turns the view model's events into the activity
 * result. A successful response gives RESULT_OK; an unsuccessful response or a thrown error gives
 * RESULT_CANCELED, each with sdkResp. A thrown error's response comes from an empty FortRequest,
 * so it holds only response_message.
 */
package com.lannotix.fortpaymentsdk.presentation.threeds

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.viewModels
import com.lannotix.fortpaymentsdk.R
import com.lannotix.fortpaymentsdk.domain.model.FortRequest
import com.lannotix.fortpaymentsdk.domain.model.Result
import com.lannotix.fortpaymentsdk.handlers.CreatorHandler
import com.lannotix.fortpaymentsdk.presentation.base.FortActivity
import com.lannotix.fortpaymentsdk.utils.CommonServiceUtil
import com.lannotix.fortpaymentsdk.utils.InjectionUtils
import com.lannotix.fortpaymentsdk.utils.gone
import com.lannotix.fortpaymentsdk.utils.visible

/** Shows the gateway's 3-D Secure page and hands the check's outcome back to the caller. */
class ThreeDsActivity : FortActivity() {

    /**
     * viewModels calls this factory only when no ThreeDsViewModel is stored yet, so after a
     * configuration change the existing one and its gateway are kept.
     */
    private val viewModel: ThreeDsViewModel by viewModels {
        InjectionUtils.provideThreeDsViewModelFactory(CommonServiceUtil.getEnvironment(intent))
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.three_ds_activity)
        val webView = findViewById<WebView>(R.id.web_view)
        viewModel.sdkToken = intent.getStringExtra("sdkToken")
        // JavaScript and the client are set before loadUrl, so the first page runs its scripts and
        // reports onPageFinished.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Every finished page's URL goes through both checks, in this order.
                viewModel.checkUrlNotContainsThreeDs(url)
                viewModel.checkResponseIfExist(url)
            }

            // Also called for main-frame errors through the newer overload's default.
            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                // Only the numeric code is passed on; the description and failing URL are dropped.
                viewModel.validateErrorCode(errorCode)
            }
        }
        // The emitted value is ignored: any emission swaps the loading view for the page.
        viewModel.showWebView.observe(this) {
            webView.visible()
            findViewById<View>(R.id.loading).gone()
        }
        viewModel.result.observe(this) { result ->
            when (result) {
                is Result.Success -> if (result.response.isSuccess) {
                    // Like failedMessage, this reuses the launch intent, so url and sdkToken go
                    // back to the host with the response.
                    intent.putExtra("sdkResp", result.response)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    failedMessage(result.response)
                }
                is Result.Failure ->
                    failedMessage(CreatorHandler.convertThrowableToSdkResponse(this, result.throwable, FortRequest()))
                Result.Loading -> {}
            }
        }
        viewModel.errorHappened.observe(this) {
            // Called without an intent, so the host receives no sdkResp for this outcome.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        webView.loadUrl(intent.getStringExtra("url").orEmpty())
    }

    companion object {
        const val THREE_DS_REQUEST_CODE = 9090910
        /**
         * Takes an Activity because only an Activity can start another one for a result delivered
         * back to it.
         */
        fun start(context: Activity, environment: String, url: String, sdkToken: String) {
            val intent = Intent(context, ThreeDsActivity::class.java).apply {
                putExtra("environment", environment)
                putExtra("url", url)
                putExtra("sdkToken", sdkToken)
            }
            // The caller receives the outcome in onActivityResult under THREE_DS_REQUEST_CODE.
            context.startActivityForResult(intent, THREE_DS_REQUEST_CODE)
        }
    }
}
