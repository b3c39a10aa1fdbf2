/*
 * Settings holder for HDAudioRecorder, built through Builder. Both listener and handler are
 * optional. Failures reach the listener only when a handler is also given, because the recorder
 * posts them through it.
 */
package com.calvonex.smart.nhbwg.m.recorder

import android.os.Handler

/**
 * 录音配置：失败通过 handler 回调 recorderListener。
 */
class AuditRecorderConfiguration private constructor(
        val recorderListener: HDAudioRecorder.RecorderListener?,
        val handler: Handler?
) {
    class Builder {
        private var listener: HDAudioRecorder.RecorderListener? = null
        private var handler: Handler? = null

        fun recorderListener(listener: HDAudioRecorder.RecorderListener) = apply { this.listener = listener }

        fun handler(handler: Handler) = apply { this.handler = handler }

        // MediaRecorder 没有 PCM 输出，此项只为兼容调用，录音总是 AAC
        fun uncompressed(uncompressed: Boolean) = this

        fun builder() = AuditRecorderConfiguration(listener, handler)
    }
}
