/*
 * Holds non-null avatar and nickname strings, both reassignable after construction.
 */
package com.calvonex.smart.nhbwg.m.bean

data class TBMyInfo(
        var avatar: String,
        var nickname: String
)  {


}
