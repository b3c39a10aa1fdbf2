/*
 * Data holder pairing an exhibition name and remark with a learning URL.
 */
package com.calvonex.smart.nhbwg.m.bean

data class StudyBean(
        var exhibition_name: String,
        var remark: String,
        var learn_url: String
)
