/*
 * Shows a full-screen dialog where the user enters an OTP for a STC Pay purchase and submits it.
 * Setup takes the mobile number from navigation arguments and the merchant request from the host
 * activity's intent extras, then shows the amount. The Continue button is enabled only while the
 * view model accepts the typed OTP, and pressing it starts the purchase. Each purchase state shows
 * or hides the loading overlay and is passed to the activity-scoped view model, so the binding
 * must exist before listeners and the collector start.
 */
package com.lannotix.fortpaymentsdk.presentation.stc.pay

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.lannotix.fortpaymentsdk.R
import com.lannotix.fortpaymentsdk.databinding.StcPayFragmentBinding
import com.lannotix.fortpaymentsdk.domain.model.FortRequest
import com.lannotix.fortpaymentsdk.domain.model.ResponseState
import com.lannotix.fortpaymentsdk.domain.model.SdkResponse
import com.lannotix.fortpaymentsdk.presentation.stc.StcViewModel
import com.lannotix.fortpaymentsdk.presentation.stc.generate_otp.StcGenerateOtpFragmentArgs
import com.lannotix.fortpaymentsdk.utils.CommonServiceUtil
import com.lannotix.fortpaymentsdk.utils.InjectionUtils
import com.lannotix.fortpaymentsdk.utils.Utils
import com.lannotix.fortpaymentsdk.utils.gone
import com.lannotix.fortpaymentsdk.utils.visible
import kotlinx.coroutines.flow.collectLatest

class StcPayFragment : DialogFragment() {

    private val args by navArgs<StcPayFragmentArgs>()

    /**
     * Built on first use from the activity intent's extras, not from this fragment's arguments.
     * The !! throws if that intent has no extras.
     */
    private val fortRequest: FortRequest by lazy {
        StcGenerateOtpFragmentArgs.fromBundle(requireActivity().intent?.extras!!).merchantReq
    }

    /**
     * The factory runs once, on first access, so the environment read at that moment fixes the
     * view model's setup.
     */
    private val viewModel: StcPayViewModel by viewModels {
        InjectionUtils.provideStcViewModelFactory(
            environment
        )
    }

    /**
     * Scoped to the host activity, so the transaction result it holds outlives this dialog and is
     * shared with the activity's other fragments.
     */
    private val mainViewModel: StcViewModel by activityViewModels()

    /**
     * Re-read from the activity intent on every access rather than cached.
     */
    private val environment: String
        get() {
            return CommonServiceUtil.getEnvironment(requireActivity().intent)
        }

    /**
     * Assigned in setup from onViewCreated. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: StcPayFragmentBinding

    companion object {
        fun newInstance() = StcPayFragment()
    }

    private fun initListeners() {
        binding.apply {

            btnContinue.setOnClickListener {
                // The number sent is the navigation argument, not the text field, and the OTP is
                // trimmed first.
                viewModel.purchase(
                    requireContext(),
                    fortRequest,
                    args.mobileNumber,
                    etOtp.text.toString().trim()
                )
            }


            btnBack.setOnClickListener {
                findNavController().navigateUp()
            }

            etOtp.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(editable: Editable?) {
                    // Re-checked after every edit, so the button follows the current text,
                    // including after deletions.
                    binding.btnContinue.isEnabled = viewModel.isOtpValid(editable.toString())

                }

            })

        }

    }

    private fun observeValues() {
        // Collection is paused while the fragment is below STARTED and resumes when it is started
        // again.
        lifecycleScope.launchWhenStarted {

            // collectLatest cancels handling of an older state when a newer one arrives.
            viewModel.purchaseResult.collectLatest { state ->
                when (state) {
                    is ResponseState.Failure -> {
                        binding.loadingContainer.gone()
                    }

                    ResponseState.Loading -> {
                        binding.loadingContainer.visible()
                    }

                    is ResponseState.Success -> {
                        binding.loadingContainer.gone()
                        state.item.run {
                            Toast.makeText(requireContext(), "SUCCESS", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                // Runs for every state, Loading included, so the activity view model sees progress
                // as well as the final outcome.
                setResult(state)
            }

        }
    }

    internal fun setResult(state: ResponseState<SdkResponse>) {
        mainViewModel.setTransactionResult(state)
    }

    private fun setup(view: View) {
        binding = StcPayFragmentBinding.bind(view)
        binding.etMobileNumber.setText(args.mobileNumber)
        // The amount text comes from the request map, not from a separate argument.
        val amount = Utils.formatAmount(fortRequest.requestMap, 2)
        binding.tvAmount.setText(amount)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.stc_pay_fragment, container, false)
    }

    override fun onStart() {
        super.onStart()
        // A transparent background and MATCH_PARENT on both axes let the layout fill the screen
        // without the default dialog frame.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setup(view)
        initListeners()
        observeValues()
    }


}
