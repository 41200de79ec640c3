/*
 * Finds each view of the Repeat screen's layout once, when bind runs, and keeps it in a typed
 * field. requireViewById throws IllegalArgumentException when an id is missing from the inflated
 * tree, so a layout lacking any of these ids fails at bind time rather than on first use.
 */
package com.lannotix.fortpaymentsdk.databinding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.ViewCompat.requireViewById
import com.lannotix.fortpaymentsdk.R

/** View binding of repeat_stc_fragment.xml, written by hand as the generator would. */
class RepeatStcFragmentBinding private constructor(root: View) {
    val holder: View = requireViewById(root, R.id.holder)
    val tvAmount: TextView = requireViewById(root, R.id.tv_amount)
    val tvMobileNumber: EditText = requireViewById(root, R.id.tv_mobile_number)
    val btnContinue: Button = requireViewById(root, R.id.btn_continue)
    val btnChangeMobile: Button = requireViewById(root, R.id.btn_change_mobile)
    val btnBack: Button = requireViewById(root, R.id.btn_back)
    val progressLoading: View = requireViewById(root, R.id.progress_loading)

    companion object {
        @JvmStatic
        fun bind(view: View) = RepeatStcFragmentBinding(view)
    }
}
