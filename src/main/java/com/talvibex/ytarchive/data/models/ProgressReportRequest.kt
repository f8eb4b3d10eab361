/*
 * Carries a position and a duration, both required Double values whose names mark them as seconds.
 */
package com.talvibex.ytarchive.data.models

data class ProgressReportRequest(
    val position_sec: Double,
    val duration_sec: Double
)
