/*
 * Holds an integer group number and a name; data-class equality compares both.
 */
package com.calvonex.smart.nhbwg.m.bean

data class TBGroupInfo(
        var group_number: Int,
        var name: String
)  {


}
