/*
 * Robolectric tests that run ThreeDsActivity against a local GatewayStub and drive its WebView by
 * hand. Each test starts the activity from a host with the 3-D Secure request code. It then takes
 * the WebViewClient from the shadowed WebView and calls its callbacks directly, because the shadow
 * records loads but renders no page. The gateway is stopped after every test.
 */
package com.lannotix.fortpaymentsdk

import GatewayStub
import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lannotix.fortpaymentsdk.domain.model.SdkResponse
import com.lannotix.fortpaymentsdk.presentation.threeds.ThreeDsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ThreeDsActivityTest {
    /**
     * Port 0 lets the OS choose a free port, so environment() reports the port actually bound.
     */
    private val gateway = GatewayStub(0)
    /**
     * The stub's /3ds page stores sdk-1 under a fresh response token and redirects, and the same
     * sdk-1 is given to start so the completion can match the two.
     */
    private val page = gateway.environment() + "3ds?sdk_token=sdk-1"

    @After
    fun stopGateway() = gateway.stop()

    private fun start() = startFromHost<ThreeDsActivity>(ThreeDsActivity.THREE_DS_REQUEST_CODE) {
        ThreeDsActivity.start(it, gateway.environment(), page, "sdk-1")
    }

    @Test
    fun theResponseTokenThatThePageRedirectsToCompletesTheCheck() {
        val activity = start()
        val webView = activity.findViewById<WebView>(R.id.web_view)
        val client = shadowOf(webView).webViewClient
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        // Finishing the check page itself must leave the WebView shown.
        client.onPageFinished(webView, page)
        idle()
        assertEquals(View.VISIBLE, webView.visibility)

        // The page is fetched outside the WebView without following redirects, to read the
        // process3DsMobile URL that carries a response token the stub has just tied to sdk-1.
        val redirect = (URL(page).openConnection() as HttpURLConnection)
            .apply { instanceFollowRedirects = false }.getHeaderField("Location")
        client.onPageFinished(webView, redirect)
        // The activity finishes only after its completion call to the stub, so the test waits on
        // isFinishing rather than on a single idle().
        until { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The stub echoes the request fields and reports success only when the response token maps
        // to the same SDK token, so these checks pass only if the activity sent both.
        val response = shadowOf(activity).resultIntent.getSerializableExtra("sdkResp") as SdkResponse
        assertTrue(response.isSuccess)
        assertEquals("sdk-1", response.responseMap["sdk_token"])
    }

    @Test
    @Suppress("DEPRECATION")
    fun onlyTheListedLoadErrorsEndTheCheckAsAFailure() {
        val activity = start()
        val webView = activity.findViewById<WebView>(R.id.web_view)
        val client = shadowOf(webView).webViewClient
        // The deprecated four-argument overload is the one called, hence the suppression; an
        // unsupported scheme must be ignored, while a failed host lookup must cancel.
        client.onReceivedError(webView, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "scheme", page)
        idle()
        assertFalse(activity.isFinishing)
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", page)
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
