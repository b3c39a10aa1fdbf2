// Stand-in for the maker's BLE library (com.calvonex.library.ble), written from this app's calls.
package com.calvonex.library.ble.calculate;

/** The located beacon number (0: none), its averaged rssi and distance. */
public class CalculateResult {
    private final int num, rssi;
    private final double distance;

    public CalculateResult() {
        this(0, 0, 0.0);
    }

    public CalculateResult(int num, int rssi, double distance) {
        this.num = num;
        this.rssi = rssi;
        this.distance = distance;
    }

    public int getNum() { return num; }

    public int getRssi() { return rssi; }

    public double getDistance() { return distance; }
}
