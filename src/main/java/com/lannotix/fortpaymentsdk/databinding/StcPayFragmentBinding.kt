/*
 * Looks up the Pay screen's views, including the number and OTP fields, once at bind time. The
 * fields are vals, so a view swapped into the tree later is not picked up.
 */
package com.lannotix.fortpaymentsdk.databinding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.ViewCompat.requireViewById
import com.lannotix.fortpaymentsdk.R

/** View binding of stc_pay_fragment.xml, written by hand as the generator would. */
class StcPayFragmentBinding private constructor(root: View) {
    val tvAmount: TextView = requireViewById(root, R.id.tv_amount)
    val etMobileNumber: EditText = requireViewById(root, R.id.et_mobile_number)
    val etOtp: EditText = requireViewById(root, R.id.et_otp)
    val btnContinue: Button = requireViewById(root, R.id.btn_continue)
    val btnBack: Button = requireViewById(root, R.id.btn_back)
    /**
     * Typed as plain View, so any view class under this id is accepted.
     */
    val loadingContainer: View = requireViewById(root, R.id.loading_container)

    companion object {
        @JvmStatic
        fun bind(view: View) = StcPayFragmentBinding(view)
    }
}
