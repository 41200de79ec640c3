/*
 * Shows a full-screen dialog where the user types a mobile number, checks it after every edit, and
 * asks StcGenerateOtpViewModel to send an OTP. Validation results come back through LiveData and
 * switch the field error and the continue button. OTP results come through a flow collected while
 * the fragment is started. That flow drives a loading overlay, an inline error, navigation to the
 * pay screen, or, for some failures, a hand-off to the activity-wide StcViewModel. setup must bind
 * the layout before listeners and observers touch binding.
 */
package com.lannotix.fortpaymentsdk.presentation.stc.generate_otp

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.lannotix.fortpaymentsdk.R
import com.lannotix.fortpaymentsdk.databinding.StcGenerateOtpFragmentBinding
import com.lannotix.fortpaymentsdk.domain.model.ResponseState
import com.lannotix.fortpaymentsdk.domain.model.SdkResponse
import com.lannotix.fortpaymentsdk.presentation.stc.StcViewModel
import com.lannotix.fortpaymentsdk.utils.InjectionUtils
import com.lannotix.fortpaymentsdk.utils.Utils
import com.lannotix.fortpaymentsdk.utils.gone
import com.lannotix.fortpaymentsdk.utils.visible
import kotlinx.coroutines.flow.collectLatest

/**
 * This screen asks user to enter a mobile number and sends an Otp to entered mobile
 * This screen can navigate to
 * Next screen [StcPayFragment]
 */
internal class StcGenerateOtpFragment : DialogFragment() {

    companion object {
        fun newInstance() = StcGenerateOtpFragment()
    }

    internal lateinit var binding: StcGenerateOtpFragmentBinding
    /**
     * Comes from the host activity's intent extras, not the fragment arguments; the !! throws
     * NullPointerException when the intent carries no extras.
     */
    private val args by lazy {
        val activity = requireActivity()
        StcGenerateOtpFragmentArgs.fromBundle(activity.intent?.extras!!)
    }
    /**
     * Read from the fragment's own arguments; requireArguments throws if none were set.
     */
    private val isFromRepeat by lazy {
        StcGenerateOtpFragmentArgs.fromBundle(requireArguments()).isFromRepeat
    }
    /**
     * The factory is built on first access, so creating viewModel also reads args from the
     * activity extras.
     */
    private val viewModel: StcGenerateOtpViewModel by viewModels {
        InjectionUtils.provideStcViewModelFactory(
            args.environment
        )
    }
    /**
     * Scoped to the activity, so a result set here outlives this dialog and reaches the host flow.
     */
    private val mainViewModel by activityViewModels<StcViewModel>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Sends the system back press to the fragment's onBackPressed, so it follows the same rule
        // as btnBack.
        val dialog: Dialog = object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                this@StcGenerateOtpFragment.onBackPressed()
            }
        }
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.stc_generate_otp_fragment, container, false)

    override fun onStart() {
        super.onStart()
        // Setting these window params here removes the default dialog frame and stretches the
        // layout to the full screen.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setup must run first because the listeners and observers below read binding.
        setup(view)
        initListeners()
        observeValues()
    }

    private fun setup(view: View) {
        binding = StcGenerateOtpFragmentBinding.bind(view)
        // Validates the current text once so the button and error state are right before any
        // typing.
        viewModel.validateMobileNumber(getMobileNumber())
    }

    private fun initListeners() {
        binding.btnContinue.setOnClickListener {
            viewModel.generateOtp(requireContext(), args.merchantReq, getMobileNumber())
        }
        binding.btnBack.setOnClickListener {
            onBackPressed()
        }
        binding.etMobileNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Every edit revalidates, and the observer in observeValues applies the result.
                viewModel.validateMobileNumber(s.toString())
            }

        })
        // The amount is formatted from the merchant request map with 2 decimal places.
        binding.tvAmount.text = Utils.formatAmount(args.merchantReq.requestMap, 2)
    }

    private fun onBackPressed() {
        // When isFromRepeat is true, only this screen is popped; otherwise the whole activity is
        // closed.
        when {
            isFromRepeat -> {
                findNavController().navigateUp()
            }
            else -> {
                requireActivity().finish()
            }
        }
    }

    private fun observeValues() {
        viewModel.validateMobileNumberResult.observe(viewLifecycleOwner) { isValid ->
            when (isValid) {
                true -> {
                    binding.mobileTextInputLayout.error = null
                }
                else -> {
                    binding.mobileTextInputLayout.error =
                        getString(R.string.pf_error_invalid_mobilenumber)
                }
            }
            // The button is enabled only while the last validation passed.
            binding.btnContinue.isEnabled = isValid
        }
        // Collection pauses while stopped, and collectLatest cancels the handling of an older
        // state when a newer one arrives.
        lifecycleScope.launchWhenStarted {
            viewModel.generateOtpResult.collectLatest { state ->
                when (state) {
                    ResponseState.Loading -> {
                        binding.loadingContainer.visible()
                    }
                    is ResponseState.Failure -> {
                        // A missing key becomes the text "null". Only the last three characters
                        // are compared, e.g. "12044" gives "044" and goes to setErrorResult, while
                        // "12345" gives "345" and shows the message inline.
                        val responseCode = state.response.responseMap["response_code"].toString()
                        when (responseCode.takeLast(3)) {
                            "044" -> { // handed back to the host app as the transaction result
                                setErrorResult(state)
                            }
                            else -> {
                                // The overlay is hidden only in this branch; on the 044 path it
                                // stays visible.
                                binding.mobileTextInputLayout.error = state.response.responseMap["response_message"].toString()
                                binding.loadingContainer.gone()
                            }
                        }
                    }
                    is ResponseState.Success -> {
                        binding.loadingContainer.gone()
                        // on otp generated successfully, navigate to StcPayFragment
                        val action =
                            StcGenerateOtpFragmentDirections.actionStcGenerateOtpFragmentToStcPayFragment(
                                getMobileNumber()
                            )
                        // Passes the field's current text as the navigation argument.
                        findNavController().navigate(action)
                    }
                }
            }
        }
    }

    internal fun setErrorResult(state: ResponseState<SdkResponse>) {
        // Forwards the whole failure state to the activity-scoped view model.
        mainViewModel.setTransactionResult(state)
    }

    /**
     * Reads the live field text, so it only works after setup has set binding.
     */
    internal fun getMobileNumber() = binding.etMobileNumber.text.toString()
}
