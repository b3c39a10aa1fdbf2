// Stand-in for the maker's BLE library (com.calvonex.library.ble), written from this app's calls.
package com.calvonex.library.ble.config;

import com.calvonex.library.ble.BasicBeacons;
import com.skybeacon.sdk.locate.SKYBeacon;

import java.util.List;

public interface BasicConfigFactory {
    BasicBeacons getBeacons(List<SKYBeacon> list);
}
