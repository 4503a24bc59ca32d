/*
 * Turns numbers into display strings: every formatter builds ASCII text first, then one pass swaps
 * the digits when Persian digits are asked for.
 */
package com.example.util

import com.example.data.local.AppLanguage
import java.util.Locale

/**
 * Numbers, times and percentages as the screens show them: in Western digits, or in Persian
 * digits (۰۱۲۳۴۵۶۷۸۹) when asked.
 */
object FormatUtils {

    /**
     * Persian digits are consecutive code points, so each ASCII digit maps by its offset from '0'.
     * Signs, colons, dots and percent signs pass through, so "-12" becomes "-۱۲".
     */
    private fun digits(text: String, persianDigits: Boolean): String =
        if (!persianDigits) text else text.map { if (it in '0'..'9') '۰' + (it - '0') else it }.joinToString("")

    fun formatNumber(value: Int, persianDigits: Boolean): String = digits(value.toString(), persianDigits)

    fun formatNumber(value: Long, persianDigits: Boolean): String = digits(value.toString(), persianDigits)

    /** 65430 ms is "01:05.43": minutes, seconds and hundredths. */
    fun formatTime(millis: Long, persianDigits: Boolean): String {
        val ms = millis.coerceAtLeast(0L)
        // Locale.US keeps the digits ASCII for the swap. Minutes are not capped, so 6000000 ms
        // reads "100:00.00", and negative input is clamped to "00:00.00".
        val text = String.format(Locale.US, "%02d:%02d.%02d", ms / 60_000, ms / 1000 % 60, ms % 1000 / 10)
        return digits(text, persianDigits)
    }

    /** 92.46 is "92.5%". */
    fun formatAccuracy(percent: Float, persianDigits: Boolean): String =
        digits(String.format(Locale.US, "%.1f%%", percent), persianDigits)

    /** The text of the chosen language; key names the piece of content. */
    fun getLocalizedContent(key: String, fa: String, en: String, language: AppLanguage): String =
        if (language == AppLanguage.FA) fa else en
}
