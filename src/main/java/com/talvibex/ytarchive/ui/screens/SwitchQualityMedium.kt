/*
 * Click callback that requests the "medium" quality level from switchQuality. It forwards the
 * video details, coroutine scope, controller holder, API, URL mapper and the quality, status and
 * polling states captured at construction.
 */
package com.talvibex.ytarchive.ui.screens

import androidx.compose.runtime.MutableState
import androidx.media3.session.MediaController
import com.talvibex.ytarchive.data.ApiService
import com.talvibex.ytarchive.data.models.VideoDetailResponse
import kotlinx.coroutines.CoroutineScope

internal class SwitchQualityMedium(private val data: VideoDetailResponse, private val scope: CoroutineScope, private val qualityLevel: MutableState<String>, private val pollJobActive: MutableState<Boolean>, private val qualityStatus: MutableState<String>, private val mediaUrl: (String) -> String, private val controller: MutableState<MediaController?>, private val api: ApiService) : () -> Unit {
        /**
         * Apart from the hard-coded "medium" level, the call matches the high and low callbacks
         * argument for argument.
         */
        override fun invoke() {
            switchQuality(
                data = data,
                scope = scope,
                qualityLevel = qualityLevel,
                pollJobActive = pollJobActive,
                qualityStatus = qualityStatus,
                mediaUrl = mediaUrl,
                controller = controller,
                api = api,
                newQualityLevel = "medium"
            )
        }
    }
