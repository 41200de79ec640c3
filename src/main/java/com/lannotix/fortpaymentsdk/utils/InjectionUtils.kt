/*
 * Wires each factory to a fresh GatewayClient for the given environment. Nothing is shared between
 * factories, and the 3-D Secure factory is internal to this module.
 */
package com.lannotix.fortpaymentsdk.utils

import com.lannotix.fortpaymentsdk.data.GatewayClient
import com.lannotix.fortpaymentsdk.data.repository.StcRepositoryImpl
import com.lannotix.fortpaymentsdk.domain.usecase.CompleteThreeDsUseCase
import com.lannotix.fortpaymentsdk.presentation.stc.generate_otp.StcViewModelFactory
import com.lannotix.fortpaymentsdk.presentation.threeds.ThreeDsViewModelFactory

object InjectionUtils {
    fun provideStcViewModelFactory(environment: String) =
        StcViewModelFactory(StcRepositoryImpl(GatewayClient(environment)))

    internal fun provideThreeDsViewModelFactory(environment: String) =
        ThreeDsViewModelFactory(CompleteThreeDsUseCase(GatewayClient(environment)))
}
