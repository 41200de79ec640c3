/*
 * Fetches customer accounts and requests an OTP through two Rx use cases, then republishes each
 * outcome as a ResponseState on its own shared flow for the UI to collect. Each call builds an SDK
 * request from the FortRequest via CreatorHandler, adds its own map entries, runs on the io
 * scheduler and delivers on the main thread. Every subscription is collected in one
 * CompositeDisposable, which is cleared when the ViewModel is cleared.
 */
package com.lannotix.fortpaymentsdk.presentation.stc.stc_token

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannotix.fortpaymentsdk.domain.model.FortRequest
import com.lannotix.fortpaymentsdk.domain.model.ResponseState
import com.lannotix.fortpaymentsdk.domain.model.Result
import com.lannotix.fortpaymentsdk.domain.model.SdkResponse
import com.lannotix.fortpaymentsdk.domain.usecase.stc.GenerateOtpUseCase
import com.lannotix.fortpaymentsdk.domain.usecase.stc.GetCustomerAccountUseCase
import com.lannotix.fortpaymentsdk.handlers.CreatorHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class RepeatStcViewModel(
    private val getCustomerAccountUseCase: GetCustomerAccountUseCase,
    private val generateOtpUseCase: GenerateOtpUseCase
) : ViewModel() {

    /**
     * Holds both use cases' subscriptions so onCleared can stop them together. clear() leaves the
     * container usable, unlike dispose().
     */
    private var disposable = CompositeDisposable()

    /**
     * With no replay, a value emitted while nothing is collecting is dropped, so the UI must
     * collect before calling getCustomerAccount.
     */
    private val _resultGetCustomer =
        MutableSharedFlow<ResponseState<SdkResponse>>()
    val resultGetCustomer = _resultGetCustomer.asSharedFlow()

    private val _generateOtpResult = MutableSharedFlow<ResponseState<SdkResponse>>()
    val generateOtpResult = _generateOtpResult.asSharedFlow()

    fun generateOtp(
        context: Context,
        fortRequest: FortRequest,
        mobileNumber: String
    ) {
        val request = CreatorHandler.createSdkRequest(context, fortRequest)
        // Written after createSdkRequest, so it replaces any phone_number entry already in the
        // built map.
        request.requestMap["phone_number"] = mobileNumber
        generateOtpUseCase.execute(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                viewModelScope.launch {
                    when (result) {
                        is Result.Failure -> {
                            // The throwable becomes an SdkResponse tied to the same fortRequest,
                            // so the UI receives one response type on both paths.
                            val sdkResponse = CreatorHandler.convertThrowableToSdkResponse(context, result.throwable, fortRequest)
                            _generateOtpResult.emit(ResponseState.Failure(sdkResponse))
                        }
                        Result.Loading -> {
                            _generateOtpResult.emit(ResponseState.Loading)
                        }
                        is Result.Success -> {
                            // A response that arrives but reports isSuccess false is still
                            // published as Failure, carrying the server's own response.
                            if (result.response.isSuccess) {
                                _generateOtpResult.emit(ResponseState.Success(result.response))
                            } else {
                                _generateOtpResult.emit(ResponseState.Failure(result.response))
                            }
                        }
                    }
                }
            }
            .addTo(disposable)

    }

    fun getCustomerAccount(
        context: Context,
        fortRequest: FortRequest
    ) {
        val request = CreatorHandler.createSdkRequest(context, fortRequest)
        // These entries are added after createSdkRequest, so they override any matching keys taken
        // from fortRequest.
        request.requestMap["service_command"] = "GET_CUSTOMER_ACCOUNTS"
        request.requestMap["digital_wallet"] = "STCPAY"
        getCustomerAccountUseCase.execute(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                viewModelScope.launch {
                    when (result) {
                        is Result.Failure -> {
                            val sdkResponse = CreatorHandler.convertThrowableToSdkResponse(context, result.throwable, fortRequest)
                            _resultGetCustomer.emit(ResponseState.Failure(sdkResponse))
                        }
                        Result.Loading -> {
                            _resultGetCustomer.emit(ResponseState.Loading)
                        }
                        is Result.Success -> {
                            if (result.response.isSuccess) {
                                _resultGetCustomer.emit(ResponseState.Success(result.response))
                            } else {
                                _resultGetCustomer.emit(ResponseState.Failure(result.response))
                            }
                        }
                    }
                }
            }
            .addTo(disposable)

    }

    override fun onCleared() {
        // Clearing before super.onCleared stops Rx callbacks from launching new work in a scope
        // that is being torn down.
        disposable.clear()
        super.onCleared()
    }
}
