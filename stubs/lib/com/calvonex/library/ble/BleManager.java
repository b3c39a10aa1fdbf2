// Stand-in for the maker's BLE library (com.calvonex.library.ble), written from this app's calls.
package com.calvonex.library.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calvonex.library.ble.calculate.BasicCalculateFactory;
import com.calvonex.library.ble.calculate.CalculateResult;
import com.calvonex.library.ble.config.BasicConfigFactory;
import com.calvonex.library.ble.observer.BleObserver;
import com.skybeacon.sdk.locate.SKYBeacon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans iBeacons from construction until exit(): the scan is restarted every scanPeriodMs, and every intervalMs the
 * beacons seen since the last tick go through config, then calculate, then to BleObserver (main thread).
 */
public class BleManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, SKYBeacon> seen = new LinkedHashMap<>();
    private final BluetoothLeScanner scanner;
    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            SKYBeacon beacon = SKYBeacon.fromScanResult(result);
            if (beacon == null) return;
            synchronized (seen) {
                seen.put(beacon.getMajor() + "/" + beacon.getMinor(), beacon);
            }
        }
    };
    private final Runnable restart;
    private final Runnable tick;

    public BleManager(Context context, int scanPeriodMs, int intervalMs, boolean flag,
                      BasicConfigFactory config, BasicCalculateFactory calculate) {
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bm == null ? null : bm.getAdapter();
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        restart = new Runnable() {
            @Override
            public void run() {
                if (scanner != null) {
                    scanner.stopScan(callback);
                    scanner.startScan(callback);
                }
                handler.postDelayed(this, scanPeriodMs);
            }
        };
        tick = new Runnable() {
            @Override
            public void run() {
                List<SKYBeacon> beacons;
                synchronized (seen) {
                    beacons = new ArrayList<>(seen.values());
                    seen.clear();
                }
                List<SKYBeacon> filtered = config.getBeacons(beacons).getBeacons();
                CalculateResult result = calculate.calculate(filtered);
                BleObserver.notifyChange(filtered, result.getNum(), result.getRssi(), result.getDistance());
                handler.postDelayed(this, intervalMs);
            }
        };
        if (scanner != null) scanner.startScan(callback);
        handler.postDelayed(restart, scanPeriodMs);
        handler.postDelayed(tick, intervalMs);
    }

    public void exit() {
        handler.removeCallbacks(restart);
        handler.removeCallbacks(tick);
        if (scanner != null) scanner.stopScan(callback);
    }
}
