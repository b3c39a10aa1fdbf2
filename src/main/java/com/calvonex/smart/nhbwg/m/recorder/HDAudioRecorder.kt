/*
 * Records microphone audio to the path set by setOutputFile, with calls in the order
 * setOutputFile, prepare, start, release. Failures in prepare or start are caught and posted as
 * recordFailed(0) on the configured handler. start does nothing unless prepare succeeded.
 */
package com.calvonex.smart.nhbwg.m.recorder

import android.media.MediaRecorder

/**
 * 麦克风录音（MediaRecorder，AAC）。prepare/start 失败时回调 recordFailed(0)。
 */
class HDAudioRecorder(private val configuration: AuditRecorderConfiguration) {
    private val recorder = MediaRecorder()
    private var path: String? = null
    private var prepared = false
    private var recording = false

    fun setOutputFile(path: String) {
        this.path = path
    }

    /**
     * MediaRecorder requires the source, then the format, then the encoder, then the output file
     * before prepare.
     */
    fun prepare() = attempt {
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder.setOutputFile(path)
        recorder.prepare()
        prepared = true
    }

    fun start() {
        if (prepared) attempt {
            recorder.start()
            recording = true
        }
    }

    // stop 在录音过短时会抛异常，由调用方处理；无论如何都释放
    fun release() {
        try {
            // stop is called only after a successful start. The recorder cannot be used after
            // release, so each instance records once.
            if (recording) recorder.stop()
        } finally {
            recording = false
            recorder.release()
        }
    }

    private inline fun attempt(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            configuration.handler?.post { configuration.recorderListener?.recordFailed(0) }
        }
    }

    interface RecorderListener {
        fun recordFailed(errorCode: Int)
    }
}
