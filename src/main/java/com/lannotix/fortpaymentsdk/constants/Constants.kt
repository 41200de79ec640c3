/*
 * Shared constants grouped in nested objects; the regex is compiled once, when EXTRAS is first
 * used.
 */
package com.lannotix.fortpaymentsdk.constants

object Constants {
    object EXTRAS {
        /** A Saudi mobile number: 5 and eight digits, after 05, 9665, +9665, 009665 or nothing. */
        val SAUDI_NUMBERS_REGEX = Regex("(05|5|9665|\\+9665|009665)[0-9]{8}")
    }
}
