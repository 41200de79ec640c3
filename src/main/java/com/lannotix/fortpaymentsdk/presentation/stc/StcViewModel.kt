/*
 * Holds the STC flow's shared state: it checks the merchant request for a saved token and passes
 * transaction results to collectors through a shared flow.
 */
package com.lannotix.fortpaymentsdk.presentation.stc

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lannotix.fortpaymentsdk.domain.model.FortRequest
import com.lannotix.fortpaymentsdk.domain.model.ResponseState
import com.lannotix.fortpaymentsdk.domain.model.SdkResponse

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class StcViewModel : ViewModel() {

    /**
     * With no replay, a collector sees only results emitted after it subscribes.
     */
    private val _transactionResult = MutableSharedFlow<ResponseState<out SdkResponse>>()
    val transactionResult = _transactionResult.asSharedFlow()

    fun isMerchantRequestContainsTokenName(request: FortRequest?): Boolean {
        // A null request or null map gives false.
        return request?.requestMap?.containsKey("token_name") == true
    }

    fun setTransactionResult(it: ResponseState<out SdkResponse>) {
        // Emitting in viewModelScope lets non-suspending callers post results, and the scope
        // cancels pending emits when the model is cleared.
        viewModelScope.launch {
            _transactionResult.emit(it)
        }
    }
}
