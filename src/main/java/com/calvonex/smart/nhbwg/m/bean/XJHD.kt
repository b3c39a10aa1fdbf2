/*
 * Mutable data class holding one record: integer id, show flag and order number, and strings for
 * title, image, place, start and end dates, price, time, text and HTML content.
 */
package com.calvonex.smart.nhbwg.m.bean

data class XJHD(var id: Int,
                var title: String,
                var img: String,
                var active_place: String,
                var active_start_date: String,
                var active_end_date: String,
                var active_price: String,
                var active_time: String,
                var content: String,
                var is_show: Int,
                var order_no: Int,
                var title_1: String,
                var active_date: String,
                var active_content_html: String)
