/*
 * Amount "10050" with 2 decimals moves to 100.50. A missing or non-numeric amount falls back to
 * zero, shown as 0.00, and a missing currency is trimmed away.
 */
package com.lannotix.fortpaymentsdk.utils

import java.math.BigDecimal
import java.math.RoundingMode

object Utils {
    /** The amount, which the gateway takes in minor units, with [decimals] places and the currency: "100.50 SAR". */
    fun formatAmount(requestMap: Map<String, Any?>, decimals: Int): String {
        val amount = requestMap["amount"].toString().toBigDecimalOrNull() ?: BigDecimal.ZERO
        val major = amount.movePointLeft(decimals).setScale(decimals, RoundingMode.HALF_UP)
        return "$major ${requestMap["currency"] ?: ""}".trim()
    }
}
