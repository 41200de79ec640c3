/*
 * Completes an STC Pay purchase with the mobile number and the OTP the user entered. purchase
 * copies the FortRequest into an SDK request, adds the OTP and wallet fields, removes
 * "service_command" and runs StcPurchaseUseCase on the IO scheduler. Each Rx Result is mapped to a
 * ResponseState and emitted on a SharedFlow. The mapping is the same one the OTP generation step
 * uses.
 */
package com.lannotix.fortpaymentsdk.presentation.stc.pay

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lannotix.fortpaymentsdk.domain.model.FortRequest
import com.lannotix.fortpaymentsdk.domain.model.ResponseState
import com.lannotix.fortpaymentsdk.domain.model.Result
import com.lannotix.fortpaymentsdk.domain.model.SdkResponse
import com.lannotix.fortpaymentsdk.domain.usecase.stc.StcPurchaseUseCase
import com.lannotix.fortpaymentsdk.handlers.CreatorHandler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class StcPayViewModel(private val purchaseUseCase: StcPurchaseUseCase) : ViewModel() {
    private val disposable = CompositeDisposable()
    /**
     * Has no replay, so a purchase state emitted before the UI starts collecting is lost.
     */
    private val _purchaseResult = MutableSharedFlow<ResponseState<SdkResponse>>()
    val purchaseResult = _purchaseResult.asSharedFlow()

    /**
     * Only the character count is checked, so "12ab" passes and "12345" fails.
     */
    fun isOtpValid(otp: String) = otp.length == 4
    fun purchase(context: Context, fortRequest: FortRequest, mobileNumber: String, otp: String) {
        val sdkRequest = CreatorHandler.createSdkRequest(context, fortRequest)
        // These values overwrite any that createSdkRequest already put under the same keys.
        sdkRequest.requestMap.apply {
            put("phone_number", mobileNumber)
            put("otp", otp)
            put("command", "PURCHASE")
            put("digital_wallet", "STCPAY")
        }
        // The purchase request carries "command", so "service_command" is dropped
        val listKey = listOf("service_command")
        // minus returns a new map without the listed keys and leaves all other entries, so it must
        // be assigned back.
        sdkRequest.requestMap = sdkRequest.requestMap.minus(listKey)
        purchaseUseCase.execute(sdkRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                viewModelScope.launch {
                    if (result is Result.Failure) {
                        val sdkResponse =
                            CreatorHandler.convertThrowableToSdkResponse(context, result.throwable, fortRequest)
                        _purchaseResult.emit(ResponseState.Failure(sdkResponse))
                    } else if (result == Result.Loading) {
                        _purchaseResult.emit(ResponseState.Loading)
                    } else if (result is Result.Success) {
                        // A transport Success whose response fails isSuccess() is passed on as a
                        // Failure that keeps the server response.
                        if (result.response.isSuccess()) _purchaseResult.emit(ResponseState.Success(result.response))
                        else _purchaseResult.emit(ResponseState.Failure(result.response))
                    }
                }
            }
            .addTo(disposable)
    }

    /**
     * Clearing the disposable stops the purchase subscription, so no result callback runs after
     * the ViewModel is gone.
     */
    override fun onCleared() {
        disposable.clear()
        super.onCleared()
    }
}
