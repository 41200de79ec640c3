/*
 * Both tokens are non-null, and data class equality compares both of them.
 */
package com.lannotix.fortpaymentsdk.domain.model

data class ThreeDsRequest(val sdkToken: String, val responseToken: String)
