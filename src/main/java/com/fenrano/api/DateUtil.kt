package com.fenrano.api

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date texts for lists and cards.
 */
object DateUtil {

    /** "HH:mm" for today, "MM-dd HH:mm" for another day this year, else "yyyy-MM-dd HH:mm". */
    @JvmStatic
    fun formatTime(millis: Long): String {
        val then = Calendar.getInstance().apply { timeInMillis = millis }
        val now = Calendar.getInstance()
        val pattern = when {
            // The year is compared first, so the same day of year in another year is not taken as
            // today.
            then.get(Calendar.YEAR) != now.get(Calendar.YEAR) -> "yyyy-MM-dd HH:mm"
            then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) -> "HH:mm"
            else -> "MM-dd HH:mm"
        }
        // Uses the default time zone and locale, with a new formatter per call because
        // SimpleDateFormat isn't thread-safe. Example: another day this year gives "03-14 09:05".
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }
}
