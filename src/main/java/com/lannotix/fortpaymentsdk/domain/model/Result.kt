/*
 * Unlike ResponseState, Failure here keeps the Throwable rather than a response, and Loading is
 * one shared object.
 */
package com.lannotix.fortpaymentsdk.domain.model

/** What a use case emits: Loading, then the gateway's response or the error that stopped the call. */
sealed class Result {
    object Loading : Result()
    data class Success(val response: SdkResponse) : Result()
    data class Failure(val throwable: Throwable) : Result()
}
