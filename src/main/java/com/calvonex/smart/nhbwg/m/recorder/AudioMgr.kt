/*
 * Plays one voice message at a time. Each start releases the previous player and prepares the URL
 * asynchronously, then calls success once playback starts and playover when it ends.
 */
package com.calvonex.smart.nhbwg.m.recorder

import android.media.MediaPlayer

/**
 * 语音消息播放（同一时刻只播一条）。
 */
object AudioMgr {
    private var player: MediaPlayer? = null

    fun startPlayVoice(url: String, listener: SuccessListener) {
        stopPlayVoice()
        val mp = MediaPlayer()
        player = mp
        mp.setOnPreparedListener {
            it.start()
            listener.success()
        }
        // 出错时（没有 OnErrorListener）同样回调这里
        mp.setOnCompletionListener {
            // Releases only if this player is still the current one, so a newer message keeps
            // playing.
            if (player === it) stopPlayVoice()
            listener.playover()
        }
        try {
            mp.setDataSource(url)
            mp.prepareAsync()
        } catch (e: Exception) {
            // A bad source only releases the player, and neither listener method is called.
            stopPlayVoice()
        }
    }

    fun stopPlayVoice() {
        player?.release()
        player = null
    }

    interface SuccessListener {
        fun playover()
        fun success()
    }
}
