/*
 * Turns scan batches into one located beacon. Each call adds the first beacon of the batch to a
 * window. Once the window holds five, it counts the major (or the minor, when isMinor is set) of
 * each entry. An id seen at least three times is returned with the average rssi and distance of
 * its entries; otherwise the result is empty. A hit then drops one entry and a miss drops two, so
 * the next result needs one or two more calls.
 */
package com.calvonex.smart.nhbwg.m.factory

import android.util.SparseArray

import com.calvonex.library.ble.calculate.BasicCalculateFactory
import com.calvonex.library.ble.calculate.CalculateResult
import com.skybeacon.sdk.locate.SKYBeacon

/**
 * 取最近5次扫描结果中出现次数最多（至少3次）的beacon作为定位结果
 */
class MyDefaultCalculateFactory(private val isMinor:Boolean = false) : BasicCalculateFactory{
    /**
     * State shared across calls; it grows by one per non-empty call and is trimmed once it reaches
     * five.
     */
    var operationBeacons = mutableListOf<SKYBeacon>()
    /**
     * Stays -1 until the first hit and keeps the last winner after misses.
     */
    var maxBeaconNum = -1

    override fun calculate(beacons:List<SKYBeacon>):CalculateResult{
        // An empty batch leaves the window unchanged.
        if (beacons.size < 1) {
            return CalculateResult()
        }
        // 1、加入最新的beacon
        operationBeacons.add(beacons[0])
        // 2、已经接受到了数据
        if (operationBeacons.size == 5) {
            val sparseArray = SparseArray<Int>(5)
            for (operationBeacon in operationBeacons) {
                val major = if (isMinor)operationBeacon.minor else operationBeacon.major
                if (sparseArray[major] != null) {
                    sparseArray.put(major, sparseArray[major] + 1)
                } else {
                    sparseArray.put(major, 1)
                }
            }
            val size = sparseArray.size()
            var max = 0
            for (i in 0 until size) {
                if (max <= sparseArray.valueAt(i)) {
                    max = sparseArray.valueAt(i)
                }
            }
            // 最少出现三次
            if (max >= 3) {
                // With five entries only one id can reach three, so indexOfValue finds the unique
                // winner.
                maxBeaconNum = sparseArray.keyAt(sparseArray.indexOfValue(max))
                var sumDistance = 0.0
                var sumRssi = 0
                for (operationBeacon in operationBeacons) {
                    val major = if (this.isMinor)operationBeacon.minor else operationBeacon.major
                    if (major == maxBeaconNum) {
                        sumDistance += operationBeacon.distance
                        sumRssi += operationBeacon.rssi
                    }
                }
                // Dropping only the oldest entry lets the next call test five entries again.
                operationBeacons.removeAt(0)
                // Rssi uses integer division: values -60, -62 and -64 sum to -186, and -186 / 3
                // gives -62.
                return CalculateResult(maxBeaconNum, sumRssi / max, sumDistance / max)
            } else {
                // 轮流值
                operationBeacons.removeAt(0)
                // This leaves three entries, so two more calls are needed before the next count.
                operationBeacons.removeAt(0)
                return CalculateResult()
            }
        } else {
            return CalculateResult()
        }
    }
}
