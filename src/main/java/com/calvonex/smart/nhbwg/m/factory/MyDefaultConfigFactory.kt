/*
 * Wraps each scan list in layered filters, each taking the previous one as input: rssi -80,
 * distance 3.0, sort, then range 10000 and 0. The range filter works on minor or major according
 * to isMinor.
 */
package com.calvonex.smart.nhbwg.m.factory

import com.calvonex.library.ble.BasicBeacons
import com.calvonex.library.ble.DistanceFilter
import com.calvonex.library.ble.OriginBeacons
import com.calvonex.library.ble.RangeFilter
import com.calvonex.library.ble.RssiFilter
import com.calvonex.library.ble.SortFilter
import com.calvonex.library.ble.config.BasicConfigFactory
import com.skybeacon.sdk.locate.SKYBeacon

class MyDefaultConfigFactory(private val isMinor:Boolean = false) : BasicConfigFactory{

    override fun getBeacons(list: List<SKYBeacon>):BasicBeacons{
        var beacons:BasicBeacons = OriginBeacons(list)
        beacons = RssiFilter(beacons, -80)
        beacons = DistanceFilter(beacons, 3.0)
        beacons = SortFilter(beacons)
        beacons = RangeFilter(beacons, 10000,0,this.isMinor)
        return beacons
    }
}
