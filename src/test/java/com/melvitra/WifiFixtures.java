package com.melvitra;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The input that Robolectric's shadows give the app, and the few steps every test repeats. */
final class WifiFixtures {
    private static final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    private WifiFixtures() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static WifiManager wifiManager() {
        return (WifiManager) app().getSystemService(Application.WIFI_SERVICE);
    }

    /** Connected to HomeNet (-60 dBm, 72 Mbps, 2437 MHz) at 192.168.1.23, gateway 192.168.1.1. */
    static void connectHomeNet(String bssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowInfo = shadowOf(info);
        shadowInfo.setSSID("HomeNet");
        shadowInfo.setBSSID(bssid);
        shadowInfo.setRssi(-60);
        shadowInfo.setLinkSpeed(72);
        shadowInfo.setFrequency(2437);
        shadowInfo.setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(wifiManager()).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101A8C0;
        dhcp.dns1 = 0x08080808;
        dhcp.dns2 = 0x04040808;
        shadowOf(wifiManager()).setDhcpInfo(dhcp);

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    static void setGps(boolean enabled) {
        LocationManager location = (LocationManager) app().getSystemService(Application.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
    }

    static MainActivity launchMain() {
        return launchMainController().get();
    }

    /**
     * Launches MainActivity and takes its location permission request off the started list. Android's
     * WifiManager always has DHCP info, Robolectric's only once it is given. The gauge animates while
     * the refresh runs, and Robolectric's running choreographer moves the clock on with each frame,
     * so idling would never end: the frames are tied to the clock instead.
     */
    static ActivityController<MainActivity> launchMainController() {
        ShadowChoreographer.setPaused(true);
        if (wifiManager().getDhcpInfo() == null) shadowOf(wifiManager()).setDhcpInfo(new DhcpInfo());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app()).clearNextStartedActivities();
        launched.add(controller);
        return controller;
    }

    /** The user's answer to the location permission request (request code 1). */
    static void answerLocation(MainActivity activity, boolean granted) {
        answerPermission(activity, 1, Manifest.permission.ACCESS_COARSE_LOCATION, granted);
    }

    /** Hands the user's answer to a permission request back to the activity as Android does. */
    static void answerPermission(Activity activity, int requestCode, String permission, boolean granted) {
        if (granted) shadowOf(app()).grantPermissions(permission);
        Intent answer = new Intent();
        answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission});
        answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode,
                Activity.RESULT_OK, answer);
    }

    /** Runs the main looper for that long, a frame at a time (see launchMainController). */
    static void idle(long millis) {
        Duration frame = ShadowChoreographer.getFrameDelay();
        for (long done = 0; done < millis; done += frame.toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(frame);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view and every view below it, depth first. */
    static List<View> viewsIn(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(viewsIn(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    static boolean showsText(View root, String text) {
        for (View view : viewsIn(root)) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Cancels the banner timers (java.util.Timer threads) of the activities the test launched. */
    static void stopBannerTimers() {
        for (ActivityController<MainActivity> controller : launched) {
            if (controller.get().timer != null) controller.get().timer.cancel();
        }
        launched.clear();
    }
}
