/*
 * Builds the completion request from just the two tokens, without the merchant's parameters, and
 * runs it through gatewayCall. Subscribers therefore see Loading first, and a Failure instead of
 * an exception.
 */
package com.lannotix.fortpaymentsdk.domain.usecase

import com.lannotix.fortpaymentsdk.data.GatewayClient
import com.lannotix.fortpaymentsdk.domain.model.Result
import com.lannotix.fortpaymentsdk.domain.model.ThreeDsRequest
import io.reactivex.Observable

/** Asks the gateway for the outcome of a 3-D Secure check that ended with [ThreeDsRequest.responseToken]. */
class CompleteThreeDsUseCase(private val gateway: GatewayClient) : UseCase<ThreeDsRequest, Observable<Result>> {
    override fun execute(param: ThreeDsRequest) = gatewayCall {
        gateway.post(COMPLETE_THREE_DS, mapOf("sdk_token" to param.sdkToken, "response_token" to param.responseToken))
    }

    companion object {
        const val COMPLETE_THREE_DS = "FortAPI/sdk/complete3DsMobile"
    }
}
