// Stand-in for the maker's BLE library (com.calvonex.library.ble), written from this app's calls.
package com.calvonex.library.ble.observer;

import com.skybeacon.sdk.locate.SKYBeacon;

import java.util.ArrayList;
import java.util.List;

/** Global listener registry; BleManager notifies it on the main thread. */
public final class BleObserver {
    private static final List<OnBleChangeListener> listeners = new ArrayList<>();

    private BleObserver() {}

    public static void registerBleChangeListener(OnBleChangeListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static void unregisterBleChangeListener(OnBleChangeListener listener) {
        listeners.remove(listener);
    }

    public static void notifyChange(List<SKYBeacon> beacons, int num, int rssi, double distance) {
        for (OnBleChangeListener l : new ArrayList<>(listeners)) {
            l.onBeaconsChange(new ArrayList<>(beacons));
            l.onNumChange(num, rssi, distance);
        }
    }
}
