/*
 * Runs the first step of the STC Pay wallet flow by sending an OTP generation request for a mobile
 * number and reporting its progress to the UI. generateOtp builds a request from the FortRequest,
 * adds the wallet fields, trims it to an allowed key set and runs it through GenerateOtpUseCase on
 * the IO scheduler. Each Rx Result is mapped to a ResponseState and emitted on a SharedFlow from
 * viewModelScope. validateMobileNumber is a separate synchronous check whose outcome is also
 * pushed to a LiveData.
 */
package com.lannotix.fortpaymentsdk.presentation.stc.generate_otp

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lannotix.fortpaymentsdk.constants.Constants
import com.lannotix.fortpaymentsdk.domain.model.FortRequest
import com.lannotix.fortpaymentsdk.domain.model.ResponseState
import com.lannotix.fortpaymentsdk.domain.model.Result
import com.lannotix.fortpaymentsdk.domain.model.SdkResponse
import com.lannotix.fortpaymentsdk.domain.usecase.stc.GenerateOtpUseCase
import com.lannotix.fortpaymentsdk.handlers.CreatorHandler
import com.lannotix.fortpaymentsdk.utils.SingleLiveEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class StcGenerateOtpViewModel(
    private val generateOtpUseCase: GenerateOtpUseCase
) : ViewModel() {

    /**
     * Holds the subscription from each generateOtp call so that onCleared can dispose it.
     */
    private val disposable = CompositeDisposable()
    private val _validateMobileNumberResult = SingleLiveEvent<Boolean>()
    /**
     * Created with no replay or buffer, so states emitted while nothing is collecting are dropped;
     * the UI must be collecting before generateOtp is called.
     */
    private val _generateOtpResult = MutableSharedFlow<ResponseState<SdkResponse>>()
    val validateMobileNumberResult: LiveData<Boolean> = _validateMobileNumberResult
    val generateOtpResult: SharedFlow<ResponseState<SdkResponse>> = _generateOtpResult.asSharedFlow()

    fun generateOtp(context: Context, fortRequest: FortRequest, mobileNumber: String) {
        // The wallet fields are written after the base request is built, so put overwrites any
        // value createSdkRequest already set for the same key.
        val sdkRequest = CreatorHandler.createSdkRequest(context, fortRequest)
        sdkRequest.requestMap.apply {
            put("phone_number", mobileNumber)
            put("service_command", "GENERATE_OTP")
            put("digital_wallet", "STCPAY")
        }
        // Only these parameters are sent with the OTP request
        val keys = listOf(
            "service_command",
            "digital_wallet",
            "phone_number",
            "merchant_reference",
            "amount",
            "currency",
            "language",
            "sdk_token"
        )
        // filterKeys returns a new map, so it must be assigned back; any other key that
        // createSdkRequest added is removed here.
        sdkRequest.requestMap = sdkRequest.requestMap.filterKeys { it in keys }
        generateOtpUseCase.execute(sdkRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                viewModelScope.launch {
                    if (result is Result.Failure) {
                        val sdkResponse =
                            CreatorHandler.convertThrowableToSdkResponse(context, result.throwable, fortRequest)
                        _generateOtpResult.emit(ResponseState.Failure(sdkResponse))
                    } else if (result == Result.Loading) {
                        _generateOtpResult.emit(ResponseState.Loading)
                    } else if (result is Result.Success) {
                        // A Success Result can still carry a response whose isSuccess() is false;
                        // that response is then reported unchanged as a Failure.
                        if (result.response.isSuccess()) _generateOtpResult.emit(ResponseState.Success(result.response))
                        else _generateOtpResult.emit(ResponseState.Failure(result.response))
                    }
                }
            }
            .addTo(disposable)
    }

    fun validateMobileNumber(mobileNumber: String): Boolean {
        // The infix matches needs the whole string to fit the pattern, not just a substring of it.
        val isValid = Constants.EXTRAS.SAUDI_NUMBERS_REGEX matches mobileNumber
        // The value is posted to observers and also returned, so a caller can act on it right
        // away.
        _validateMobileNumberResult.postValue(isValid)
        return isValid
    }

    override fun onCleared() {
        disposable.clear()
        super.onCleared()
    }
}
