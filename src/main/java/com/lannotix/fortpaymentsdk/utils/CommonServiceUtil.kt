/*
 * An absent extra gives an empty string, and java.net.URL rejects the resulting gateway address as
 * having no protocol.
 */
package com.lannotix.fortpaymentsdk.utils

import android.content.Intent

object CommonServiceUtil {
    /** The gateway's base URL that the host passed to start(). */
    fun getEnvironment(intent: Intent): String = intent.getStringExtra("environment").orEmpty()
}
