/*
 * Pairs a TBGroupInfo with a TBMyInfo, the same as TBFriend without its user list.
 */
package com.calvonex.smart.nhbwg.m.bean

data class TBInfo(
        var group_info: TBGroupInfo,
        var my_info: TBMyInfo
)  {


}
