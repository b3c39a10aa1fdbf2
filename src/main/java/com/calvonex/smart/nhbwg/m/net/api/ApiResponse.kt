/*
 * Holds one server reply: a status code, a message and a payload of type T, with toString printing
 * them together.
 */
package com.calvonex.smart.nhbwg.m.net.api

/**
 * Data Encapsulation class
 */
class ApiResponse<T> {
    /**
     * code, msg and datas unwrap their nullable backing fields with !!, so reading one before it
     * is set throws NullPointerException.
     */
    var code: Int
        get() = status!!
        set(value) {
            this.status = value
        }

    private var status: Int? = null//响应码



    var msg: String
        get() = message!!
        set(value) {
            this.message = value
        }

    private var message: String? = null//响应消息

    var datas: T
        get() = data!!
        set(value) {
            this.data = value
        }

    var data: T? = null//响应数据

    override fun toString(): String {
        val buffer = StringBuffer()
        buffer.append("status=" + status + " reason=" + message)
        if (data != null) {
            buffer.append(" result:" + data)
        }
        return buffer.toString()
    }
}
