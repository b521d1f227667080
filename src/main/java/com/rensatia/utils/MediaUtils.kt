/*
 * Holds one shared MediaPlayer. init prepares it asynchronously from a URI, and play restarts it
 * from the beginning only after the prepared callback has set isPrepared. release frees the player
 * and clears the flag.
 */
package com.rensatia.utils

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

/**
 * 音频播放工具类
 */
object MediaUtils {
    private var player: MediaPlayer? = null
    /**
     * Set only by the prepared listener, and it keeps play from calling start before preparation
     * finishes.
     */
    private var isPrepared: Boolean = false

    fun init(context: Context, uri: Uri) {
        try {
            player = MediaPlayer()
            player?.setDataSource(context, uri)
            player?.prepareAsync()
            player?.setOnPreparedListener {
                isPrepared = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 播放
     */
    fun play() {
        if (!isPrepared) {
            return
        }
        player?.apply {
            // Rewinds to 0 first, so every call replays the sound from the start, even one made
            // mid-playback.
            seekTo(0)
            start()
        }
    }

    /**
     * 释放
     */
    fun release() {
        player?.let {
            it.release()
            // Clearing the flag makes play do nothing until init prepares a player again.
            isPrepared = false
        }
    }

}
