/*
 * Shows a full-screen dialog for paying again with a stored STC account. It looks up the
 * customer's account, shows the masked mobile number and the formatted amount, then requests an
 * OTP and moves to the pay screen. Arguments come from the hosting activity's intent, not the
 * fragment's own bundle, and their environment picks the view model factory. setup binds the view
 * and starts the account lookup before the two flow observers attach, and continue stays disabled
 * until that lookup succeeds. Back, from the button or the system, finishes the whole activity.
 */
package com.lannotix.fortpaymentsdk.presentation.stc.stc_token

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.lannotix.fortpaymentsdk.R
import com.lannotix.fortpaymentsdk.databinding.RepeatStcFragmentBinding
import com.lannotix.fortpaymentsdk.domain.model.ResponseState
import com.lannotix.fortpaymentsdk.utils.InjectionUtils
import com.lannotix.fortpaymentsdk.utils.Utils
import com.lannotix.fortpaymentsdk.utils.gone
import com.lannotix.fortpaymentsdk.utils.visible

class RepeatStcFragment : DialogFragment() {
    companion object {
        fun newInstance() = RepeatStcFragment()
    }

    lateinit var binding: RepeatStcFragmentBinding
    /**
     * Lazy, so the activity intent is read only once the fragment is attached; the non-null
     * assertion throws if the activity was started without extras.
     */
    private val args: RepeatStcFragmentArgs by lazy { RepeatStcFragmentArgs.fromBundle(requireActivity().intent.extras!!) }
    private val viewModel: RepeatStcViewModel by viewModels {
        InjectionUtils.provideStcViewModelFactory(args.environment)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.repeat_stc_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setup(view)
        initListeners()
        observeValues()
    }

    /**
     * Back presses go to this fragment's handler and outside touches are ignored, so the dialog
     * closes only by finishing the activity or by navigating away.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                this@RepeatStcFragment.onBackPressed()
            }
        }
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * The transparent background and full-screen size are set here, once the dialog window exists,
     * so the layout fills the screen.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    private fun setup(view: View) {
        binding = RepeatStcFragmentBinding.bind(view)
        // Kept disabled until resultGetCustomer succeeds, so an OTP cannot be requested before a
        // number is shown.
        binding.btnContinue.isEnabled = false
        viewModel.getCustomerAccount(requireContext(), args.merchantReq)
        binding.tvAmount.text = Utils.formatAmount(args.merchantReq.requestMap, 2)
    }

    private fun initListeners() {
        binding.btnContinue.setOnClickListener {
            // The number sent is whatever the field holds, which is the masked number written by
            // the customer lookup.
            viewModel.generateOtp(
                requireContext(),
                args.merchantReq,
                mobileNumber = binding.tvMobileNumber.text.toString()
            )
        }

        binding.btnBack.setOnClickListener {
            onBackPressed()
        }

        // Opens the regular OTP screen with isFromRepeat set, so the user can enter a different
        // number.
        binding.btnChangeMobile.setOnClickListener {
            val toGenerateOtp = RepeatStcFragmentDirections.actionRepeatStcFragmentToStcGenerateOtpFragment(
                args.environment,
                args.merchantReq
            ).setIsFromRepeat(true)
            findNavController().navigate(toGenerateOtp)
        }
    }

    private fun observeValues() {
        // launchWhenCreated suspends collection while the lifecycle is below CREATED.
        lifecycleScope.launchWhenCreated {
            viewModel.resultGetCustomer.collect {
                when (it) {
                    is ResponseState.Failure -> {
                        binding.progressLoading.gone()
                    }
                    ResponseState.Loading -> {
                        binding.progressLoading.visible()
                    }
                    is ResponseState.Success -> {
                        binding.progressLoading.gone()
                        binding.tvMobileNumber.setText(it.item.responseMap["masked_phone_number"].toString())
                        binding.btnContinue.isEnabled = true
                        binding.holder.visible()
                    }
                }
            }
        }
        lifecycleScope.launchWhenCreated {
            viewModel.generateOtpResult.collect {
                when (it) {
                    is ResponseState.Failure -> {
                        binding.progressLoading.gone()
                    }
                    ResponseState.Loading -> {
                        binding.progressLoading.visible()
                    }
                    is ResponseState.Success -> {
                        binding.progressLoading.gone()
                        // The displayed number is passed on to the pay screen.
                        val toPay = RepeatStcFragmentDirections.actionRepeatStcFragmentToStcPayFragment(
                            binding.tvMobileNumber.text.toString()
                        )
                        findNavController().navigate(toPay)
                    }
                }
            }

        }
    }

    /**
     * Ends the whole hosting activity, not just this dialog.
     */
    private fun onBackPressed() {
        requireActivity().finish()
    }
}
