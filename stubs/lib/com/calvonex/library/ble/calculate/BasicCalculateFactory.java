// Stand-in for the maker's BLE library (com.calvonex.library.ble), written from this app's calls.
package com.calvonex.library.ble.calculate;

import com.skybeacon.sdk.locate.SKYBeacon;

import java.util.List;

public interface BasicCalculateFactory {
    CalculateResult calculate(List<SKYBeacon> beacons);
}
