/*
 * Maps the three wallet calls onto POSTs to one payment API path. generateOtp adds two parameters
 * in a new map, where the right side of + wins over any values the caller set. The other calls
 * send the request's map as it stands.
 */
package com.lannotix.fortpaymentsdk.data.repository

import com.lannotix.fortpaymentsdk.data.GatewayClient
import com.lannotix.fortpaymentsdk.data.GatewayClient.Companion.PAYMENT_API
import com.lannotix.fortpaymentsdk.domain.model.SdkRequest
import com.lannotix.fortpaymentsdk.domain.repository.StcRepository

class StcRepositoryImpl(private val gateway: GatewayClient) : StcRepository {
    // The Repeat screen sends only the number, so the command is named here for both OTP screens.
    override fun generateOtp(request: SdkRequest) = gateway.post(
        PAYMENT_API,
        request.requestMap + mapOf("service_command" to "GENERATE_OTP", "digital_wallet" to "STCPAY")
    )

    override fun getCustomerAccounts(request: SdkRequest) = gateway.post(PAYMENT_API, request.requestMap)

    override fun purchase(request: SdkRequest) = gateway.post(PAYMENT_API, request.requestMap)
}
