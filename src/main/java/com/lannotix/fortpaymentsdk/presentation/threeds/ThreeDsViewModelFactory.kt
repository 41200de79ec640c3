/*
 * Supplies ViewModelProvider with a ThreeDsViewModel built around the given
 * CompleteThreeDsUseCase.
 */
package com.lannotix.fortpaymentsdk.presentation.threeds

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.lannotix.fortpaymentsdk.domain.usecase.CompleteThreeDsUseCase

internal class ThreeDsViewModelFactory(private val completeThreeDsUseCase: CompleteThreeDsUseCase) :
    ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This passes for ThreeDsViewModel or a supertype such as ViewModel, and throws for any
        // other class.
        if (!modelClass.isAssignableFrom(ThreeDsViewModel::class.java))
            throw IllegalArgumentException("Unable to construct viewmodel")
        @Suppress("UNCHECKED_CAST") return ThreeDsViewModel(completeThreeDsUseCase) as T
    }
}
