package com.lannotix.fortpaymentsdk

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.lannotix.fortpaymentsdk.domain.model.FortRequest
import com.lannotix.fortpaymentsdk.presentation.stc.StcActivity
import com.lannotix.fortpaymentsdk.presentation.stc.generate_otp.StcGenerateOtpFragment
import com.lannotix.fortpaymentsdk.presentation.stc.stc_token.RepeatStcFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StcActivityTest {
    private val order = mapOf("amount" to "10050", "currency" to "SAR", "merchant_reference" to "order-1")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the flow as a merchant's app does, and the activity that the host's call started. */
    private fun start(request: Map<String, Any?>): StcActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        StcActivity.start(host, "http://localhost:1/", FortRequest(request))
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(StcActivity.STC_REQUEST_CODE, started.requestCode)
        return Robolectric.buildActivity(StcActivity::class.java, started.intent).setup().get().also { idle() }
    }

    private inline fun <reified F : Fragment> StcActivity.screen(): F =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content) as NavHostFragment)
            .childFragmentManager.fragments.filterIsInstance<F>().last()

    @Test
    fun opensTheOtpScreenForANewPaymentAndTheRepeatScreenForASavedToken() {
        val otp = start(order).screen<StcGenerateOtpFragment>()
        assertEquals("100.50 SAR", otp.requireView().findViewById<TextView>(R.id.tv_amount).text.toString())
        start(order + ("token_name" to "tok")).screen<RepeatStcFragment>()
    }
}
