package com.talvibex.ytarchive.ui.components

import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Turns an upload date into a rough age, e.g. "3 weeks ago". Only the first 10 characters are
 * read, so a full ISO date-time works too. Null, blank or unparseable input gives "".
 */
fun timeAgo(date: String?): String {
    if (date.isNullOrBlank()) return ""
    val day = runCatching { LocalDate.parse(date.take(10)) }.getOrNull() ?: return ""
    val days = ChronoUnit.DAYS.between(day, LocalDate.now())
    // Months and years are counted as 30 and 365 days. A date in the future also counts as today.
    return when {
        days < 1 -> "today"
        days < 7 -> ago(days, "day")
        days < 30 -> ago(days / 7, "week")
        days < 365 -> ago(days / 30, "month")
        else -> ago(days / 365, "year")
    }
}

private fun ago(n: Long, unit: String) = if (n == 1L) "1 $unit ago" else "$n ${unit}s ago"
