/*
 * Builds the STC ViewModels from one shared StcRepository, giving each new instance the use cases
 * it needs. The ViewModelProvider calls create with the requested class, and the first matching
 * branch wins.
 */
package com.lannotix.fortpaymentsdk.presentation.stc.generate_otp

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.lannotix.fortpaymentsdk.domain.repository.StcRepository
import com.lannotix.fortpaymentsdk.domain.usecase.stc.GenerateOtpUseCase
import com.lannotix.fortpaymentsdk.domain.usecase.stc.GetCustomerAccountUseCase
import com.lannotix.fortpaymentsdk.domain.usecase.stc.StcPurchaseUseCase
import com.lannotix.fortpaymentsdk.presentation.stc.pay.StcPayViewModel
import com.lannotix.fortpaymentsdk.presentation.stc.stc_token.RepeatStcViewModel

class StcViewModelFactory(
    private val stcRepository: StcRepository
) : ViewModelProvider.Factory {
    /**
     * The cast to T is unchecked; it holds because each branch builds the class it tested for.
     * Each call builds new use case objects, and all of them share the same repository.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            modelClass.isAssignableFrom(StcGenerateOtpViewModel::class.java) -> {
                StcGenerateOtpViewModel(
                    generateOtpUseCase = GenerateOtpUseCase(stcRepository)
                ) as T
            }

            modelClass.isAssignableFrom(RepeatStcViewModel::class.java) -> {
                RepeatStcViewModel(
                    GetCustomerAccountUseCase(stcRepository),
                    GenerateOtpUseCase(stcRepository)
                ) as T
            }

            modelClass.isAssignableFrom(StcPayViewModel::class.java) -> {
                StcPayViewModel(
                    purchaseUseCase = StcPurchaseUseCase(stcRepository)
                ) as T
            }

            else -> {
                // Any class outside the three branches, including unrelated ViewModels, fails
                // here.
                throw IllegalArgumentException("Unable to construct viewmodel")
            }
        }
    }
}
