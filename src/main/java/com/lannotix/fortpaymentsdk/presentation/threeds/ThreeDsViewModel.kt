/*
 * Drives the 3-D Secure WebView step by deciding when the page may be shown, turning the
 * completion redirect into a completion request, and reporting load errors. Page URLs feed
 * checkUrlNotContainsThreeDs and checkResponseIfExist. The latter reads response_token from the
 * URL, pairs it with sdkToken, runs the use case on an IO thread and posts the outcome to result
 * on the main thread. sdkToken should be set before the completion URL arrives, because a null
 * token is sent as an empty string. Subscriptions live in one CompositeDisposable that onCleared
 * clears.
 */
package com.lannotix.fortpaymentsdk.presentation.threeds

import android.net.Uri
import android.webkit.WebViewClient

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lannotix.fortpaymentsdk.domain.model.Result
import com.lannotix.fortpaymentsdk.domain.model.ThreeDsRequest
import com.lannotix.fortpaymentsdk.domain.usecase.UseCase

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

internal class ThreeDsViewModel(private val useCase: UseCase<ThreeDsRequest, Observable<Result>>) :
        ViewModel() {

    var sdkToken: String? = ""

    private val disposable = CompositeDisposable()

    private val _errorHappened = MutableLiveData<Unit>()
    val errorHappened:LiveData<Unit>
        get() = _errorHappened

    private val _showWebView = MutableLiveData<Unit>()
    val showWebView: LiveData<Unit>
        get() = _showWebView

    private val _result = MutableLiveData<Result>()
    val result: LiveData<Result>
        get() = _result


    /**
     * Stream errors become Result.Failure, so observers of result get both success and failure,
     * and errorHappened stays for WebView load errors only.
     */
    private fun callCompleteSdkFlow(request: ThreeDsRequest) {
        useCase.execute(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { _result.value = it },
                        { _result.value = Result.Failure(it) })
                .addTo(disposable)
    }

    /**
     * Any URL other than the completion path emits Unit again on every call, so observers should
     * tolerate repeats.
     */
    fun checkUrlNotContainsThreeDs(url: String) {
        if (!url.contains("/FortAPI/sdk/process3DsMobile")) {
            _showWebView.value = Unit
        }
    }

    fun checkResponseIfExist(url: String) {
        if (url.contains("/FortAPI/sdk/process3DsMobile")) {
            // A URL without the parameter yields null, which is sent as an empty token rather than
            // skipping the request.
            val responseToken = Uri.parse(url)
                    .getQueryParameter(RESPONSE_TOKEN)
            callCompleteSdkFlow(
                    ThreeDsRequest(
                            sdkToken.orEmpty(),
                            responseToken.orEmpty()
                    )
            )
        }
    }


    override fun onCleared() {
        // Clearing disposes pending subscriptions so a late result is not posted after the model
        // is gone.
        disposable.clear()
        super.onCleared()
    }

    // Only these WebView load errors are reported as a failure
    fun validateErrorCode(code: Int) {
        if (code == WebViewClient.ERROR_BAD_URL || code == WebViewClient.ERROR_HOST_LOOKUP
            || code == WebViewClient.ERROR_TIMEOUT || code == WebViewClient.ERROR_IO
            || code == WebViewClient.ERROR_CONNECT
        ) {
            _errorHappened.value = Unit
        }
    }

    companion object {
        private const val RESPONSE_TOKEN = "response_token"
    }
}
