/*
 * Looks up the OTP request screen's views once, when bind runs. The private constructor leaves
 * bind as the only way in, and it is static for Java callers.
 */
package com.lannotix.fortpaymentsdk.databinding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.ViewCompat.requireViewById
import com.google.android.material.textfield.TextInputLayout
import com.lannotix.fortpaymentsdk.R

/** View binding of stc_generate_otp_fragment.xml, written by hand as the generator would. */
class StcGenerateOtpFragmentBinding private constructor(root: View) {
    val tvAmount: TextView = requireViewById(root, R.id.tv_amount)
    /**
     * A view with this id that is not a TextInputLayout fails the assignment's cast with
     * ClassCastException.
     */
    val mobileTextInputLayout: TextInputLayout = requireViewById(root, R.id.mobile_text_input_layout)
    val etMobileNumber: EditText = requireViewById(root, R.id.et_mobile_number)
    val btnContinue: Button = requireViewById(root, R.id.btn_continue)
    val btnBack: Button = requireViewById(root, R.id.btn_back)
    val loadingContainer: View = requireViewById(root, R.id.loading_container)

    companion object {
        @JvmStatic
        fun bind(view: View) = StcGenerateOtpFragmentBinding(view)
    }
}
