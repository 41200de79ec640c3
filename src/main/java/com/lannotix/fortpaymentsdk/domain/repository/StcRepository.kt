/*
 * The use cases wrap each call in gatewayCall, which turns a thrown exception into a Failure
 * result rather than a crash.
 */
package com.lannotix.fortpaymentsdk.domain.repository

import com.lannotix.fortpaymentsdk.domain.model.SdkRequest
import com.lannotix.fortpaymentsdk.domain.model.SdkResponse

/** The gateway's STC Pay calls; each blocks until the gateway answers. */
interface StcRepository {
    fun generateOtp(request: SdkRequest): SdkResponse
    fun getCustomerAccounts(request: SdkRequest): SdkResponse
    fun purchase(request: SdkRequest): SdkResponse
}
