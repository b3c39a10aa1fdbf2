/*
 * Holds four string fields, with the audio duration kept as text, not a number.
 */
package com.calvonex.smart.nhbwg.m.bean

data class TBAudioResult(
        var type: String,
        var send_type: String,
        var send_content: String,
        var audio_duration: String
)
