/*
 * Checks FormatUtils turning counts, millisecond times and accuracy into text with Western or
 * Persian digits.
 */
package com.example.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormatUtilsTest {

    @Test
    fun digitsTimeAndAccuracyInWesternAndPersianDigits() {
        assertEquals("1250", FormatUtils.formatNumber(1250, false))
        assertEquals("۱۲۵۰", FormatUtils.formatNumber(1250L, true))
        // 65_430 ms is 1 min 5.43 s. 3_720_050 ms is 62 min 0.05 s, so minutes never roll over
        // into hours, and a negative time shows as zero.
        assertEquals("01:05.43", FormatUtils.formatTime(65_430, false))
        assertEquals("۶۲:۰۰.۰۵", FormatUtils.formatTime(3_720_050, true))
        assertEquals("00:00.00", FormatUtils.formatTime(-5, false))
        // One decimal is kept, so 92.46 rounds to 92.5.
        assertEquals("92.5%", FormatUtils.formatAccuracy(92.46f, false))
        assertEquals("۱۰۰.۰%", FormatUtils.formatAccuracy(100f, true))
    }
}
