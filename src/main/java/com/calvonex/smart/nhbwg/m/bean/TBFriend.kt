/*
 * Groups a TBGroupInfo, a TBMyInfo and a list of TbUser into one mutable data value.
 */
package com.calvonex.smart.nhbwg.m.bean

data class TBFriend(
        var group_info: TBGroupInfo,
        var my_info: TBMyInfo,
        var user_list: List<TbUser>
)  {


}
