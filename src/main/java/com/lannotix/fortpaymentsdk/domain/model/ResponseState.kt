/*
 * Because T is out, Loading and Failure, typed Nothing, fit any ResponseState<T>.
 */
package com.lannotix.fortpaymentsdk.domain.model

/** What a screen shows of one gateway call. */
sealed class ResponseState<out T> {
    object Loading : ResponseState<Nothing>()
    data class Success<T>(val item: T) : ResponseState<T>()
    data class Failure(val response: SdkResponse) : ResponseState<Nothing>()
}
