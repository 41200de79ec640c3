/*
 * Sends one blocking JSON POST per call and returns the reply's top-level keys as an SdkResponse.
 * Each call opens and closes its own connection, so one client keeps no state between calls.
 */
package com.lannotix.fortpaymentsdk.data

import com.lannotix.fortpaymentsdk.domain.model.SdkResponse
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** Posts parameters as JSON to the payment gateway at [environment], a base URL ending in '/'. */
class GatewayClient(private val environment: String) {
    fun post(path: String, params: Map<String, Any?>): SdkResponse {
        val connection = URL(environment + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            // Headers and doOutput must be set before outputStream opens the connection, because
            // setting them afterwards throws.
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(JSONObject(params).toString().toByteArray()) }
            // A 4xx or 5xx reply is still parsed and returned as a response, not thrown.
            val body = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
            val json = JSONObject(body.bufferedReader().use { it.readText() })
            return SdkResponse(json.keys().asSequence().associateWith { json.get(it) })
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        const val PAYMENT_API = "FortAPI/paymentApi"
    }
}
