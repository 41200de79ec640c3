/*
 * Turns the merchant's FortRequest into the request that view models fill in, and into the
 * response used for a call that got no answer.
 */
package com.lannotix.fortpaymentsdk.handlers

import android.content.Context
import com.lannotix.fortpaymentsdk.domain.model.FortRequest
import com.lannotix.fortpaymentsdk.domain.model.SdkRequest
import com.lannotix.fortpaymentsdk.domain.model.SdkResponse

/**
 * A throwable without a message gives its toString, such as java.lang.IllegalStateException. The +
 * replaces any response_message the merchant map already held.
 */
object CreatorHandler {
    /** A mutable copy of the merchant's parameters, which each view model completes for its call. */
    fun createSdkRequest(context: Context, fortRequest: FortRequest) = SdkRequest(HashMap(fortRequest.requestMap))

    /** A failed response for a call that got no answer: the merchant's parameters and the error's message. */
    fun convertThrowableToSdkResponse(context: Context, throwable: Throwable, fortRequest: FortRequest) =
        SdkResponse(fortRequest.requestMap + ("response_message" to (throwable.message ?: throwable.toString())))
}
