/*
 * Checks what the application object does once AppTestBase has started it. It compares what
 * onCreate registers in the main process with what it registers in another process. It feeds
 * shadowed Bluetooth devices to onNonBeaconLeScan to cover sightings, saved MACs, OBD adapter
 * dialling and a per-device callback. It also covers the background-scan notification and the push
 * receiver. Tests set shared static state such as BluetoothLeService._tlescan and saved settings,
 * and several depend on real sleeps or the await loop to let timed work happen.
 */
package com.mivenex;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.mivenex.Utils.MyApplication;
import com.mivenex.Utils.SpUtil;
import com.mivenex.Utils.UtilsApp;
import com.mivenex.ble.BLESend;
import com.mivenex.ble.BluetoothControl;
import com.mivenex.ble.BluetoothLeService;
import com.mivenex.export.UtilsVar;
import com.mivenex.ismartcar.Manifest;
import com.mivenex.ismartcar.R;
import com.mivenex.push.PushUtils;

import org.altbeacon.beacon.BeaconManager;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The application's start, its worker, Bluetooth, beacons and push.
 */
public class AppStartTest extends AppTestBase {

    /**
     * The cast holds only while the test application is MyApplication; tests call onCreate and the
     * scan callback on it directly rather than through the system.
     */
    private MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Looks the device up by MAC on the default adapter and sets its name on the shadow, because
     * onNonBeaconLeScan picks its behaviour by device name (CAR001, CARSTON, HUHANG OBD,
     * OBDIICLOUD).
     */
    private BluetoothDevice device(String name, String mac) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * A count of receivers on the application shadow, compared before and after a second onCreate
     * to tell whether it registered anything.
     */
    private int receivers() {
        return shadowOf(app()).getRegisteredReceivers().size();
    }

    @Test
    public void mainProcessSetsUpBleAndBeaconsAndAnotherProcessNothing() {
        // Compares each receiver by reference with the one static mGattUpdateReceiver, so only
        // that exact instance counts as registered during startup.
        boolean gatt = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers())
            gatt |= wrapper.broadcastReceiver == BluetoothControl.mGattUpdateReceiver;
        assertTrue(gatt);
        // The first beacon parser must carry the configured iBeacon layout, and the application
        // itself must be the non-beacon scan callback, which is why later tests call
        // onNonBeaconLeScan on app().
        BeaconManager beacons = BeaconManager.getInstanceForApplication(app());
        assertEquals(UtilsApp.gsAppCfg().get("application.ble.ibeacon_layout"), beacons.getBeaconParsers().get(0).getLayout());
        assertEquals(app(), beacons.getNonBeaconLeScanCallback());

        // Reports as the only running process one with the ":push" suffix under this pid, so
        // onCreate finds itself outside the main process and must register no receivers.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.mivenex.ismartcar:push", Process.myPid(), null);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));
        int before = receivers();
        app().onCreate();
        assertEquals(before, receivers());
    }

    @Test
    public void workerRestartsAStalledScanAndRefreshesTheViews() throws Exception {
        // Moves the last-scan time 30 s into the past; the final await passes only once the
        // timestamp is within 20 s of now, so the worker must have restarted the scan.
        BluetoothLeService._tlescan = System.currentTimeMillis() - 30000;
        // air.temp is changed in the device tree without any tap, so the temp view can only show
        // "20" if the worker refreshes the views.
        dev().set("air.temp", "20");
        await(() -> text("temp").equals("20"));
        await(() -> System.currentTimeMillis() - BluetoothLeService._tlescan < 20000);
    }

    @Test
    public void secondSightingOfTheCarConnectsAndSavesItsMacAndALaterOneKeepsTheLink() throws Exception {
        BluetoothDevice car = device("CAR001", "00:11:22:33:44:55");
        // Wall-clock time passes before the first sighting here and before the last one below;
        // these gaps are part of the scenario, so shortening them may change what a sighting does.
        Thread.sleep(1400);
        byte[] record = {2, 1, 6};
        // After one sighting no MAC is saved for CAR001; only the second saves it, so a single
        // sighting never connects.
        app().onNonBeaconLeScan(car, -60, record);
        assertEquals("", UtilsVar.getBTMac("CAR001"));
        app().onNonBeaconLeScan(car, -60, record);
        assertEquals("00:11:22:33:44:55", UtilsVar.getBTMac("CAR001"));
        // assertEquals on arrays compares references, so BLESend must keep the very array passed
        // in, not a copy.
        assertEquals(record, BLESend.scanRecord);
        // The ACL_CONNECTED broadcast carries the car as its extra; idle delivers it, after which
        // BluetoothControl reports a link and checkThread writes "1" to bt.st.
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        idle();
        assertTrue(BluetoothControl.isConnected());
        BLESend.checkThread();
        assertEquals("1", dev().get("bt.st"));
        Thread.sleep(1500);
        // A sighting after the link is up must not open another GATT: the shadow still holds
        // exactly one and the status stays "1".
        app().onNonBeaconLeScan(car, -60, record);
        BLESend.checkThread();
        assertEquals(1, shadowOf(car).getBluetoothGatts().size());
        assertTrue(BluetoothControl.isConnected());
        assertEquals("1", dev().get("bt.st"));
    }

    /** Robolectric hands out one socket until ShadowBluetoothDevice.reset(), which stands for a fresh one. */
    private BluetoothSocket socket(BluetoothDevice device) throws Exception {
        // Each call asks for an RFCOMM socket with one fixed UUID, so between resets the test
        // reads the same socket the app dialled.
        return device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    @Test
    public void obdAdaptersAreDialledAgainAfterTheirLinkDropsOrTheirDialFails() throws Exception {
        // A CARSTON sighting dials the socket; after it is closed and reset, the next sighting
        // must dial a fresh one.
        BluetoothDevice carston = device("CARSTON", "00:00:00:00:00:03");
        app().onNonBeaconLeScan(carston, -60, null);
        assertTrue(socket(carston).isConnected());
        socket(carston).close();
        ShadowBluetoothDevice.reset();
        app().onNonBeaconLeScan(carston, -60, null);
        assertTrue(socket(carston).isConnected());

        BluetoothDevice huhang = device("HUHANG OBD", "00:00:00:00:00:01");
        // Closing the socket before the app gets it makes HUHANG's dial fail; after a reset, the
        // next sighting must dial again and succeed.
        ShadowBluetoothDevice.reset();
        socket(huhang).close();
        app().onNonBeaconLeScan(huhang, -60, null);
        assertFalse(socket(huhang).isConnected());
        ShadowBluetoothDevice.reset();
        app().onNonBeaconLeScan(huhang, -60, null);
        assertTrue(socket(huhang).isConnected());

        // OBDIICLOUD goes over GATT, so a simulated disconnect on state 0 must lead to a second
        // connectGatt, seen as two GATTs on the shadow.
        BluetoothDevice ble = device("OBDIICLOUD", "00:00:00:00:00:02");
        app().onNonBeaconLeScan(ble, -60, null);
        shadowOf(ble).simulateGattConnectionChange(0, BluetoothProfile.STATE_DISCONNECTED);
        await(() -> shadowOf(ble).getBluetoothGatts().size() == 2);
    }

    @Test
    public void obdNamesReachTheirAdaptersAndACallbackTakesEveryDevice() {
        // The device name decides the holder: HUHANG OBD lands in getObdble and OBDIICLOUD in
        // getObdble4.
        app().onNonBeaconLeScan(device("HUHANG OBD", "00:00:00:00:00:01"), -60, null);
        assertEquals("00:00:00:00:00:01", MyApplication.getObdble().getMac());
        app().onNonBeaconLeScan(device("OBDIICLOUD", "00:00:00:00:00:02"), -60, null);
        assertEquals("00:00:00:00:00:02", MyApplication.getObdble4().getMac());
        List<String> seen = new ArrayList<String>();
        // With a callback set, a CARSTON sighting reaches it once as name and MAC, and getObdble
        // still holds the earlier HUHANG device.
        app().setBleCallback((name, mac) -> seen.add(name + "=" + mac));
        app().onNonBeaconLeScan(device("CARSTON", "00:00:00:00:00:03"), -60, null);
        assertEquals(Collections.singletonList("CARSTON=00:00:00:00:00:03"), seen);
        assertEquals("00:00:00:00:00:01", MyApplication.getObdble().getMac());
        app().setBleCallback(null);
    }

    @Test
    public void backgroundScanningPostsItsNotificationOnlyWithBothSettings() {
        BeaconManager beacons = BeaconManager.getInstanceForApplication(app());
        // With ble.foreground alone set, startBleBgForce posts no foreground notification; both
        // settings at "1" give one with the app icon, and setting foreground back to "0" removes
        // it, so each call re-evaluates both settings.
        SpUtil.getInstance().set("ble.foreground", "1");
        MyApplication.startBleBgForce();
        assertNull(beacons.getForegroundServiceNotification());
        SpUtil.getInstance().set("ble.pke", "1");
        MyApplication.startBleBgForce();
        Notification notification = beacons.getForegroundServiceNotification();
        assertNotNull(notification);
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        SpUtil.getInstance().set("ble.foreground", "0");
        MyApplication.startBleBgForce();
        assertNull(beacons.getForegroundServiceNotification());
    }

    @Test
    public void pushMessageSentUnderThePermissionShowsAsANotification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent push = new Intent(PushUtils.ACTION_MESSAGE).putExtra("title", "Door").putExtra("content", "Left door open");
        boolean guarded = false;
        // Startup must have registered a receiver for ACTION_MESSAGE that requires the
        // MIPUSH_RECEIVE permission.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers())
            guarded |= wrapper.intentFilter.hasAction(PushUtils.ACTION_MESSAGE) && Manifest.permission.MIPUSH_RECEIVE.equals(wrapper.broadcastPermission);
        assertTrue(guarded);
        // idle delivers the broadcast; the first posted notification must take its title and text
        // from the intent's extras.
        app().sendBroadcast(push);
        idle();
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Door", shadowOf(shown).getContentTitle());
        assertEquals("Left door open", shadowOf(shown).getContentText());
    }
}
