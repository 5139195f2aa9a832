/*
 * Robolectric tests of the background signal monitor and of its switch on the main screen. Each
 * test sets the reported connection through signalAt, builds the service or the activity, and runs
 * the paused main looper with idle so that posted refreshes happen. The tests check the ongoing
 * notification's texts, the spoken low-signal warning and its engine's lifecycle, the stop path
 * through servicestopActivity, and the percentage and speech boundaries.
 */
package com.melvitra;

import static com.melvitra.WifiFixtures.app;
import static com.melvitra.WifiFixtures.idle;
import static com.melvitra.WifiFixtures.launchMain;
import static com.melvitra.WifiFixtures.nextStarted;
import static com.melvitra.WifiFixtures.wifiManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.suke.widget.SwitchButton;
import com.trueapps.wifistrenthchecker.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BgServicesampleTest {

    /**
     * JUnit runs this after every test, failed ones included, so the shared fixture clean-up
     * happens each time.
     */
    @After
    public void stopTimers() {
        WifiFixtures.stopBannerTimers();
    }

    /**
     * Installs a fresh WifiInfo with the given RSSI as the WifiManager's connection info, so the
     * service's next read sees that reading.
     */
    private static void signalAt(int rssi) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf(wifiManager()).setConnectionInfo(info);
    }

    /** What Robolectric's ActivityManager reports as running. */
    private static void serviceRunning() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), BgServicesample.class);
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(Collections.singletonList(running));
    }

    /**
     * Besides returning the view, this asserts that the foreground notification is marked ongoing;
     * applying its RemoteViews into a FrameLayout parent gives a real view tree whose ids can be
     * looked up.
     */
    private static View notificationView(BgServicesample service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        return notification.contentView.apply(app(), new FrameLayout(app()));
    }

    private static String notificationText(BgServicesample service) {
        return ((TextView) notificationView(service).findViewById(R.id.notification_layout_tv_second)).getText().toString();
    }

    @Test
    public void serviceSwitchStartsAndStopsTheMonitor() {
        MainActivity activity = launchMain();
        SwitchButton serviceSwitch = activity.findViewById(R.id.serviceSwitch);
        idle(100);
        // Drains the stop records left by the launch, so the stopped-service assertion below sees
        // only the one caused by switching off.
        while (shadowOf(app()).getNextStoppedService() != null) {
            // the switch was set off on resume
        }
        serviceSwitch.setChecked(true);
        idle(500);
        assertEquals(BgServicesample.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        serviceSwitch.setChecked(false);
        idle(500);
        assertEquals(BgServicesample.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void onResumeTheSwitchShowsWhetherTheMonitorRuns() {
        // Each fresh launch reads the running services on resume: with none listed the switch is
        // unchecked, and after serviceRunning a second launch shows it checked.
        assertFalse(((SwitchButton) launchMain().findViewById(R.id.serviceSwitch)).isChecked());
        serviceRunning();
        assertTrue(((SwitchButton) launchMain().findViewById(R.id.serviceSwitch)).isChecked());
    }

    @Test
    public void monitorKeepsAnOngoingNotificationWithTheSignalAndStopsWithTheService() {
        signalAt(-75);
        ServiceController<BgServicesample> controller = Robolectric.buildService(BgServicesample.class).create();
        BgServicesample service = controller.get();
        idle(100);
        // At -75 dBm the service shows 50 %, the same value rssiToPercent gives for that reading.
        assertEquals(23, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(app().getString(R.string.app_name),
                ((TextView) notificationView(service).findViewById(R.id.notification_layout_tv_first)).getText().toString());
        assertEquals("Signal Strength : 50%", notificationText(service));

        signalAt(-65);
        // Five simulated seconds let a refresh read the new -65 dBm, which shows as 70 %.
        idle(5000);
        assertEquals("Signal Strength : 70%", notificationText(service));

        // Destroying the service clears its foreground notification, so the last one reads as
        // null.
        controller.destroy();
        idle(10000);
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void aLowSignalIsSpokenAsAWarning() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // -90 dBm is 20 %, inside the band that speaks; the number is written directly before the
        // warning text, with no space.
        signalAt(-90);
        ServiceController<BgServicesample> controller = Robolectric.buildService(BgServicesample.class).create();
        BgServicesample service = controller.get();
        idle(100);

        // The engine reports that it is ready, as the system's would.
        shadowOf(service.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Wifi Signal Strength is 20Signal Strength is low", shadowOf(service.tts).getLastSpokenText());

        // The next low reading's engine replaces this one, and stopping the monitor releases the last.
        TextToSpeech first = service.tts;
        // Five simulated seconds allow another refresh, which still reads -90 and so builds a new
        // engine.
        idle(5000);
        assertNotSame(first, service.tts);
        assertTrue(shadowOf(first).isShutdown());
        controller.destroy();
        assertTrue(shadowOf(service.tts).isShutdown());
    }

    @Test
    public void theNotificationsStopImageStopsTheRunningMonitorAndCloses() {
        signalAt(-75);
        BgServicesample service = Robolectric.buildService(BgServicesample.class).create().get();
        idle(100);
        // Clicking the stop image in the applied notification view starts servicestopActivity,
        // which is recorded as the next started intent.
        notificationView(service).findViewById(R.id.stpimg).performClick();
        Intent intent = nextStarted();
        assertEquals(servicestopActivity.class.getName(), intent.getComponent().getClassName());

        // The monitor is marked running before the activity starts, so the activity finds it and
        // stops it before finishing.
        serviceRunning();
        servicestopActivity stop = Robolectric.buildActivity(servicestopActivity.class, intent).setup().get();
        assertEquals(BgServicesample.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(stop.isFinishing());
    }

    @Test
    public void percentAndSpeechRules() {
        // Built without create, so onCreate does not run and the test drives refreshSignal itself.
        BgServicesample service = Robolectric.buildService(BgServicesample.class).get();
        assertEquals(0, service.rssiToPercent(-100, 101));
        assertEquals(0, service.rssiToPercent(-120, 101));
        // The expected values lie on a line from -100 (0) to -50 (100) and are clamped beyond both
        // ends: -67 gives 33 × 2 = 66.
        assertEquals(66, service.rssiToPercent(-67, 101));
        assertEquals(100, service.rssiToPercent(-50, 101));
        assertEquals(100, service.rssiToPercent(-10, 101));

        // Pairs of RSSI and whether speech is expected, one on each side of both edges: -100 (0 %)
        // and -84 (32 %) stay silent, while -99 (2 %) and -85 (30 %) speak.
        int[][] speaksAt = {{-100, 0}, {-99, 1}, {-85, 1}, {-84, 0}};
        for (int[] reading : speaksAt) {
            signalAt(reading[0]);
            // Clearing the engine first means a non-null value afterwards shows that this reading
            // alone created one.
            service.tts = null;
            service.refreshSignal();
            assertEquals("rssi " + reading[0], reading[1] == 1, service.tts != null);
        }
    }
}
