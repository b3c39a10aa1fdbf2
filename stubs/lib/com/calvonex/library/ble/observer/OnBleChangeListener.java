// Stand-in for the maker's BLE library (com.calvonex.library.ble), written from this app's calls.
package com.calvonex.library.ble.observer;

import com.skybeacon.sdk.locate.SKYBeacon;

import java.util.List;

public interface OnBleChangeListener {
    void onBeaconsChange(List<SKYBeacon> beacons);

    void onNumChange(int num, int rssi, double dis);
}
