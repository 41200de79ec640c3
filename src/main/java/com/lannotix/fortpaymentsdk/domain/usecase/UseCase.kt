/*
 * Gives every use case one execute step. gatewayCall runs its call only when subscribed, and again
 * for each subscriber. It emits Loading first, then a Success, or the Failure that onErrorReturn
 * makes of a thrown exception.
 */
package com.lannotix.fortpaymentsdk.domain.usecase

import com.lannotix.fortpaymentsdk.domain.model.Result
import com.lannotix.fortpaymentsdk.domain.model.SdkResponse
import io.reactivex.Observable

interface UseCase<P, R> {
    fun execute(param: P): R
}

/** Emits Loading, then Success with the gateway's response, or Failure with the error that stopped the call. */
internal fun gatewayCall(call: () -> SdkResponse): Observable<Result> =
    Observable.fromCallable<Result> { Result.Success(call()) }
        .onErrorReturn { Result.Failure(it) }
        .startWith(Result.Loading)
