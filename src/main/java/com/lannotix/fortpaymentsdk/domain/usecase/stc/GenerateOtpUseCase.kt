/*
 * Wraps the repository's OTP request in gatewayCall, so the blocking call runs only on
 * subscription, on whatever thread subscribes.
 */
package com.lannotix.fortpaymentsdk.domain.usecase.stc

import com.lannotix.fortpaymentsdk.domain.model.Result
import com.lannotix.fortpaymentsdk.domain.model.SdkRequest
import com.lannotix.fortpaymentsdk.domain.repository.StcRepository
import com.lannotix.fortpaymentsdk.domain.usecase.UseCase
import com.lannotix.fortpaymentsdk.domain.usecase.gatewayCall
import io.reactivex.Observable

class GenerateOtpUseCase(private val stcRepository: StcRepository) : UseCase<SdkRequest, Observable<Result>> {
    override fun execute(param: SdkRequest) = gatewayCall { stcRepository.generateOtp(param) }
}
