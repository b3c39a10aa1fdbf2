// Stand-in for the SKYBeacon vendor SDK (com.skybeacon.sdk.locate), written from this app's calls.
package com.skybeacon.sdk.locate;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

/** An iBeacon advertisement: major, minor, rssi and a distance estimated from rssi and the measured power. */
public class SKYBeacon {
    private final int major, minor, rssi;
    private final double distance;

    public SKYBeacon(int major, int minor, int rssi, int txPower) {
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        // log-distance path loss, exponent 2: txPower is the rssi at 1 m
        this.distance = Math.pow(10, (txPower - rssi) / 20.0);
    }

    /** Apple manufacturer data (id 0x004C): 0x02 0x15, uuid[16], major[2], minor[2], txPower[1]; null if not an iBeacon. */
    public static SKYBeacon fromScanResult(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] d = record == null ? null : record.getManufacturerSpecificData(0x004C);
        if (d == null || d.length < 23 || d[0] != 0x02 || d[1] != 0x15) return null;
        int major = ((d[18] & 0xff) << 8) | (d[19] & 0xff);
        int minor = ((d[20] & 0xff) << 8) | (d[21] & 0xff);
        return new SKYBeacon(major, minor, result.getRssi(), d[22]);
    }

    public int getMajor() { return major; }

    public int getMinor() { return minor; }

    public int getRssi() { return rssi; }

    public double getDistance() { return distance; }
}
