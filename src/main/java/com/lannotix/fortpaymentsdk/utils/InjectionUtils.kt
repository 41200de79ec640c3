package com.lannotix.fortpaymentsdk.utils

import com.lannotix.fortpaymentsdk.data.GatewayClient
import com.lannotix.fortpaymentsdk.data.repository.StcRepositoryImpl
import com.lannotix.fortpaymentsdk.presentation.stc.generate_otp.StcViewModelFactory

object InjectionUtils {
    fun provideStcViewModelFactory(environment: String) =
        StcViewModelFactory(StcRepositoryImpl(GatewayClient(environment)))
}
