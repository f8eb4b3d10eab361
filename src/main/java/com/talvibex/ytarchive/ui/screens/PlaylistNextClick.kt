/*
 * Queue-row click that asks onPlaylistNext to play the tapped video, passing queue.playlist.id
 * with it. Nothing happens if that video is already the one shown in data.
 */
package com.talvibex.ytarchive.ui.screens

import com.talvibex.ytarchive.data.models.PlaylistDetailResponse
import com.talvibex.ytarchive.data.models.Video
import com.talvibex.ytarchive.data.models.VideoDetailResponse

internal class PlaylistNextClick(private val qv: Video, private val data: VideoDetailResponse, private val onPlaylistNext: (Video, Int) -> Unit, private val queue: PlaylistDetailResponse) : () -> Unit {
                override fun invoke() {
                    if (qv.id != data.video.id) onPlaylistNext(qv, queue.playlist.id)
                }
            }
