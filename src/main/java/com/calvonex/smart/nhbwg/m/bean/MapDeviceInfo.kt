/*
 * Mutable set of three integers that implements Serializable, so instances can be written with
 * Java object serialization.
 */
package com.calvonex.smart.nhbwg.m.bean

import java.io.Serializable

data class MapDeviceInfo (
        var autonum: Int,
        var mx_and: Int,
        var mx_ios: Int
): Serializable
