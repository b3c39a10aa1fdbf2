/*
 * Holds avatar, nickname and user_number strings plus an integer is_read, all reassignable.
 */
package com.calvonex.smart.nhbwg.m.bean

data class TbUser(
        var avatar: String,
        var is_read: Int,
        var nickname: String,
        var user_number: String
)  {


}
