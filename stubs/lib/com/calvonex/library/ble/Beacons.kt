// Stand-in for the maker's BLE library (com.calvonex.library.ble), written from this app's calls.
package com.calvonex.library.ble

import com.skybeacon.sdk.locate.SKYBeacon

/** A beacon list; the filters below decorate another BasicBeacons. */
abstract class BasicBeacons {
    abstract val beacons: List<SKYBeacon>
}

class OriginBeacons(override val beacons: List<SKYBeacon>) : BasicBeacons()

class RssiFilter(private val source: BasicBeacons, private val minRssi: Int) : BasicBeacons() {
    override val beacons get() = source.beacons.filter { it.rssi >= minRssi }
}

class DistanceFilter(private val source: BasicBeacons, private val maxDistance: Double) : BasicBeacons() {
    override val beacons get() = source.beacons.filter { it.distance <= maxDistance }
}

/** Strongest signal first. */
class SortFilter(private val source: BasicBeacons) : BasicBeacons() {
    override val beacons get() = source.beacons.sortedByDescending { it.rssi }
}

/** Keeps beacons whose minor (isMinor) or major is within [min, max]. */
class RangeFilter(private val source: BasicBeacons, private val max: Int, private val min: Int, private val isMinor: Boolean) : BasicBeacons() {
    override val beacons get() = source.beacons.filter { (if (isMinor) it.minor else it.major) in min..max }
}
