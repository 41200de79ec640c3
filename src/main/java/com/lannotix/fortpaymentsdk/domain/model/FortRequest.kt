package com.lannotix.fortpaymentsdk.domain.model

import java.io.Serializable

/**
 * The merchant's request: the gateway parameters (amount, currency, merchant_reference, ...) by name.
 * It travels in the launching intent and as a navigation argument, hence Serializable.
 */
class FortRequest(var requestMap: Map<String, Any?> = emptyMap()) : Serializable
