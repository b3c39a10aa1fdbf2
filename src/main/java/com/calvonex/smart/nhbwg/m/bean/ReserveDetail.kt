/*
 * Holds one reservation record, with a numeric id and type and every other detail kept as text.
 */
package com.calvonex.smart.nhbwg.m.bean

/**
 * Only content is read-only, and equality compares all sixteen properties.
 */
data class ReserveDetail(
        var reserve_id: Int,
        var contacts: String,
        var phone: String,
        var visit_date: String,
        var language: String,
        var visit_time: String,
        var yzm: String,
        var star: String,
        val content: String,
        var guide: String,
        var reserve_unit: String,
        var reserve_cou: String,
        var manning: String,
        var reserve_type: Int,
        var reserve_status: String,
        var button_text: String
)
