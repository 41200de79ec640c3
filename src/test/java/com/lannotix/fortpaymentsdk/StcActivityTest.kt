/*
 * Drives the wallet payment flow end to end under Robolectric. Each test starts StcActivity from a
 * host, types into and clicks the real screens, and checks what reached GatewayStub and what the
 * activity hands back. Helpers wait on the main looper for the next fragment, because gateway
 * replies arrive on other threads. The last test builds RepeatStcViewModel alone with a blocking
 * repository, to check that clearing its store interrupts calls still in flight.
 */
package com.lannotix.fortpaymentsdk

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.textfield.TextInputLayout
import com.lannotix.fortpaymentsdk.domain.model.FortRequest
import com.lannotix.fortpaymentsdk.domain.model.SdkRequest
import com.lannotix.fortpaymentsdk.domain.model.SdkResponse
import com.lannotix.fortpaymentsdk.domain.repository.StcRepository
import com.lannotix.fortpaymentsdk.presentation.stc.StcActivity
import com.lannotix.fortpaymentsdk.presentation.stc.generate_otp.StcGenerateOtpFragment
import com.lannotix.fortpaymentsdk.presentation.stc.generate_otp.StcViewModelFactory
import com.lannotix.fortpaymentsdk.presentation.stc.pay.StcPayFragment
import com.lannotix.fortpaymentsdk.presentation.stc.stc_token.RepeatStcFragment
import com.lannotix.fortpaymentsdk.presentation.stc.stc_token.RepeatStcViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import GatewayStub
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class StcActivityTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own stub, which stopGateway shuts
     * afterwards.
     */
    private val gateway = GatewayStub(0)
    /**
     * The screens show this amount as 100.50 SAR, as the first test checks.
     */
    private val order = mapOf("amount" to "10050", "currency" to "SAR", "merchant_reference" to "order-1")

    @After
    fun stopGateway() = gateway.stop()

    private fun start(request: Map<String, Any?>) = startFromHost<StcActivity>(StcActivity.STC_REQUEST_CODE) {
        StcActivity.start(it, gateway.environment(), FortRequest(request))
    }

    private val StcActivity.navHost
        get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content) as NavHostFragment

    private inline fun <reified F : Fragment> StcActivity.screen(): View {
        // Navigation follows gateway replies, so this waits until the last fragment in the nav
        // host is of type F.
        until { navHost.childFragmentManager.fragments.lastOrNull() is F }
        return navHost.childFragmentManager.fragments.last().requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Each typing step and click idles the looper, so listeners and posted work run before the
     * next step.
     */
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text).also { idle() }
    private fun View.click(id: Int) = findViewById<Button>(id).performClick().also { idle() }
    private fun View.enabled(id: Int) = findViewById<Button>(id).isEnabled
    private fun View.error() = findViewById<TextInputLayout>(R.id.mobile_text_input_layout).error?.toString()
    /**
     * Read from the activity's own result intent; this fails if the activity finished without
     * sdkResp.
     */
    private fun StcActivity.response() = shadowOf(this).resultIntent.getSerializableExtra("sdkResp") as SdkResponse

    /** The OTP screen checks the number and sends GENERATE_OTP; returns the Pay screen. */
    private fun StcActivity.requestOtp(number: String): View {
        val otpScreen = screen<StcGenerateOtpFragment>()
        otpScreen.type(R.id.et_mobile_number, number)
        otpScreen.click(R.id.btn_continue)
        return screen<StcPayFragment>()
    }

    /** The Pay screen sends PURCHASE with [otp] and the activity hands the result to the host. */
    private fun StcActivity.pay(payScreen: View, otp: String): SdkResponse {
        payScreen.type(R.id.et_otp, otp)
        payScreen.click(R.id.btn_continue)
        // finish() sets isFinishing, so this waits for the purchase reply to close the activity.
        until { isFinishing }
        return response()
    }

    @Test
    fun newPaymentGetsAnOtpForAValidNumberAndPaysWithIt() {
        // The extra customer_email lets the key check below show which parameters the OTP call
        // sends.
        val activity = start(order + ("customer_email" to "a@b.c"))
        val otpScreen = activity.screen<StcGenerateOtpFragment>()
        assertEquals("100.50 SAR", otpScreen.text(R.id.tv_amount))
        // A too-short number must block the OTP call, so nothing reaches the stub before the valid
        // number below, as single() then confirms.
        otpScreen.type(R.id.et_mobile_number, "05012")
        assertFalse(otpScreen.enabled(R.id.btn_continue))
        assertTrue(otpScreen.error()!!.isNotEmpty())

        val payScreen = activity.requestOtp("0501234567")
        assertNull(otpScreen.error())
        // single() fails unless exactly one request went out, and customer_email is not among its
        // keys.
        assertEquals(
            setOf("service_command", "digital_wallet", "phone_number", "merchant_reference", "amount", "currency"),
            gateway.received.single().keys
        )
        assertEquals("0501234567", payScreen.text(R.id.et_mobile_number))
        assertEquals("100.50 SAR", payScreen.text(R.id.tv_amount))
        payScreen.type(R.id.et_otp, "123")
        assertFalse(payScreen.enabled(R.id.btn_continue))

        // The stub keys sent OTPs by the nine digits after the leading 0.
        val response = activity.pay(payScreen, gateway.sentOtps.getValue("501234567"))
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(response.isSuccess)
        // The purchase carries command and not service_command, so the parameters added for the
        // OTP call did not carry over.
        assertEquals("PURCHASE", gateway.received.last()["command"])
        assertFalse(gateway.received.last().containsKey("service_command"))
    }

    @Test
    fun wrongOtpHandsTheFailureBackAndBackReturnsToTheOtpScreen() {
        val activity = start(order)
        // The 966 form ends up under the same key, 501234567, as the 05 form.
        val payScreen = activity.requestOtp("966501234567")
        payScreen.click(R.id.btn_back)
        // Continuing again, without typing the number again, sends a new OTP request.
        activity.screen<StcGenerateOtpFragment>().click(R.id.btn_continue)
        val otp = gateway.sentOtps.getValue("501234567")
        // Picks a code sure to differ from the one the stub sent.
        val response = activity.pay(activity.screen<StcPayFragment>(), if (otp == "0000") "1111" else "0000")
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals(GatewayStub.WRONG_OTP, response.responseMap["response_code"])
    }

    @Test
    fun otpFailuresShowTheMessageUnderTheFieldExceptA044WhichGoesBackToTheHost() {
        val activity = start(order)
        val otpScreen = activity.screen<StcGenerateOtpFragment>()
        // For this number the stub answers with a failure; the screen puts its message under the
        // field and stays open.
        otpScreen.type(R.id.et_mobile_number, "0541234567")
        otpScreen.click(R.id.btn_continue)
        until { otpScreen.error() == "No STC Pay wallet for this number" }
        assertFalse(activity.isFinishing)
        // Pressing back on the first screen of a new payment closes the activity.
        otpScreen.click(R.id.btn_back)
        assertTrue(activity.isFinishing)

        // Without an amount, the stub reports a missing parameter, and this failure ends the
        // activity with the gateway's response as sdkResp.
        val noAmount = start(order - "amount")
        val noAmountScreen = noAmount.screen<StcGenerateOtpFragment>()
        noAmountScreen.type(R.id.et_mobile_number, "0501234567")
        noAmountScreen.click(R.id.btn_continue)
        until { noAmount.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noAmount).resultCode)
        assertEquals(GatewayStub.MISSING_PARAMETER, noAmount.response().responseMap["response_code"])
    }

    @Test
    fun repeatPaymentShowsTheSavedMaskedNumberAndPaysWithIt() {
        val first = start(order)
        // A first successful payment yields the token_name that makes the next payment a repeat.
        val token = first.pay(first.requestOtp("0551234567"), gateway.sentOtps.getValue("551234567")).responseMap["token_name"]

        // With token_name in the request, the flow opens on the Repeat screen instead of the OTP
        // screen.
        val activity = start(order + ("token_name" to token))
        var repeatScreen = activity.screen<RepeatStcFragment>()
        until { repeatScreen.findViewById<View>(R.id.holder).visibility == View.VISIBLE }
        // Masking keeps the first four and last two digits of 0551234567.
        assertEquals("0551****67", repeatScreen.text(R.id.tv_mobile_number))
        // Changing the number opens the OTP screen, and pressing back there returns to the Repeat
        // screen rather than closing the activity.
        repeatScreen.click(R.id.btn_change_mobile)
        activity.screen<StcGenerateOtpFragment>().click(R.id.btn_back)
        // Looked up again, since returning to a screen gives its fragment a new view.
        repeatScreen = activity.screen<RepeatStcFragment>()

        // Continue goes straight to the Pay screen, and the OTP used below was sent for the saved
        // number.
        repeatScreen.click(R.id.btn_continue)
        val payScreen = activity.screen<StcPayFragment>()
        assertEquals("0551****67", payScreen.text(R.id.et_mobile_number))
        assertTrue(activity.pay(payScreen, gateway.sentOtps.getValue("551234567")).isSuccess)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun closingTheRepeatScreenCancelsItsCallsStillWaitingOnTheGateway() {
        // Each latch needs two counts, one per call, so each check covers both calls.
        val waiting = CountDownLatch(2)
        val cancelled = CountDownLatch(2)
        val slowGateway = object : StcRepository {
            fun answer(): SdkResponse {
                waiting.countDown()
                // Only an interrupt ends the sleep early; a call that is not cancelled sleeps a
                // full minute and never counts cancelled down.
                try { Thread.sleep(60_000) } catch (e: InterruptedException) { cancelled.countDown() }
                return SdkResponse(emptyMap())
            }
            override fun generateOtp(request: SdkRequest) = answer()
            override fun getCustomerAccounts(request: SdkRequest) = answer()
            override fun purchase(request: SdkRequest) = answer()
        }
        // The view model lives in its own ViewModelStore, whose clear() calls onCleared.
        val screen = ViewModelStore()
        val model = ViewModelProvider(screen, StcViewModelFactory(slowGateway))[RepeatStcViewModel::class.java]
        val context = RuntimeEnvironment.getApplication() as Context
        val request = FortRequest(order)
        model.getCustomerAccount(context, request)
        model.generateOtp(context, request, "0501234567")
        // Waits until both calls are inside the repository and asleep.
        assertTrue(waiting.await(10, SECONDS))
        // Clearing must interrupt both sleeping threads within five seconds, or the final await
        // fails.
        screen.clear()
        assertTrue(cancelled.await(5, SECONDS))
    }
}
