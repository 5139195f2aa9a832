/*
 * Robolectric tests of MainActivity and its gauge view. They cover the bound views and the live
 * Wi-Fi details that a granted, denied or blocked location request leads to. They also cover the
 * Wi-Fi, GPS and no-internet dialogs, the banner slideshow and its timer, the drawer, the options
 * menu and the conversion helpers. Tests set up the connection through WifiFixtures before
 * launching, answer the location request, then advance the paused main looper with idle so the
 * repeating refresh runs. CircleProgress is checked through its public fields and, by reflection,
 * through its private animator, arcBounds and centerX.
 */
package com.melvitra;

import static com.melvitra.WifiFixtures.answerLocation;
import static com.melvitra.WifiFixtures.app;
import static com.melvitra.WifiFixtures.connectHomeNet;
import static com.melvitra.WifiFixtures.idle;
import static com.melvitra.WifiFixtures.launchMain;
import static com.melvitra.WifiFixtures.nextStarted;
import static com.melvitra.WifiFixtures.setGps;
import static com.melvitra.WifiFixtures.showsText;
import static com.melvitra.WifiFixtures.text;
import static com.melvitra.WifiFixtures.wifiManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.trueapps.wifistrenthchecker.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void stopTimers() {
        WifiFixtures.stopBannerTimers();
    }

    @Test
    public void theManifestsLauncherIsMainActivityWithTheViewsItBinds() {
        // The launcher is read from the manifest, so this fails if another activity is given the
        // launcher entry.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = launchMain();
        int[] bound = {R.id.viewpager, R.id.circleProgress, R.id.txtNombreRed, R.id.txtRssi, R.id.pertxt, R.id.wifinametxt,
                R.id.txtDNS2, R.id.txtIntensidadSignal, R.id.txtVelocidad, R.id.txtDireccionIP, R.id.txtDireccionMAC,
                R.id.txtPuertoEnlace, R.id.txtMascaraSubred, R.id.txtBSSID, R.id.txtFrecuencia, R.id.txtCanal, R.id.txtDNS,
                R.id.startimg, R.id.linearhead, R.id.lineartheme, R.id.linearshare, R.id.linearrateus, R.id.linearservice,
                R.id.serviceSwitch, R.id.linearremoveAds, R.id.layoutFrecuencia, R.id.layoutCanal, R.id.nav_view,
                R.id.drawer_layout, R.id.linearwifi, R.id.linearwifilist, R.id.linearconfig, R.id.banner_container};
        for (int id : bound) {
            // The resource entry name serves as the failure message, naming the id that found no
            // view.
            assertNotNull(activity.getResources().getResourceEntryName(id), activity.findViewById(id));
        }
    }

    @Test
    public void grantedLocationFillsTheLiveWifiInfoAndTheGauge() throws Exception {
        // The lower-case BSSID given here is shown upper-cased in txtBSSID.
        connectHomeNet("aa:bb:cc:dd:ee:ff");
        MainActivity activity = launchMain();
        answerLocation(activity, true);
        idle(2000);

        assertEquals("HomeNet", text(activity, R.id.txtNombreRed));
        assertEquals("HomeNet", text(activity, R.id.wifinametxt));
        // -60 dBm is 80 % on the -100 to -50 scale: (-60 + 100) × 2 = 80, which pertxt and the
        // gauge show below.
        assertEquals("-60 dBm", text(activity, R.id.txtRssi));
        assertEquals(activity.getString(R.string.muy_buena), text(activity, R.id.txtIntensidadSignal));
        assertEquals("72 Mbps", text(activity, R.id.txtVelocidad));
        assertEquals("192.168.1.23", text(activity, R.id.txtDireccionIP));
        assertEquals("192.168.1.1", text(activity, R.id.txtPuertoEnlace));
        assertEquals("AA:BB:CC:DD:EE:FF", text(activity, R.id.txtBSSID));
        // 2437 MHz is channel (2437 − 2407) / 5 = 6.
        assertEquals("2437 MHz", text(activity, R.id.txtFrecuencia));
        assertEquals("6", text(activity, R.id.txtCanal));
        assertEquals("8.8.8.8", text(activity, R.id.txtDNS));
        assertEquals("8.8.4.4", text(activity, R.id.txtDNS2));
        assertEquals("80 %", text(activity, R.id.pertxt));
        // The layout sets the gauge's maximum to 100 through the raw attribute ids: 80 % of 270 degrees.
        CircleProgress gauge = activity.findViewById(R.id.circleProgress);
        // Each refresh restarts the animation from where the arc stands, so it closes in on 80.
        assertEquals(80f, gauge.currentValue, 2f);
        assertEquals(216f, gauge.sweepAngle, 5f);
    }

    @Test
    public void aMissingBssidClearsTheTexts() throws Exception {
        // A connection with no BSSID blanks the name and RSSI texts, while the percentage is still
        // filled.
        connectHomeNet(null);
        MainActivity activity = launchMain();
        answerLocation(activity, true);
        idle(1000);

        assertEquals("", text(activity, R.id.txtNombreRed));
        assertEquals("", text(activity, R.id.txtRssi));
        assertEquals("80 %", text(activity, R.id.pertxt));
    }

    @Test
    public void grantedWithWifiOffShowsTheWifiDialogWhichOpensTheSettings() {
        // With Wi-Fi disabled, granting location shows the Wi-Fi dialog instead of filling the
        // details.
        wifiManager().setWifiEnabled(false);
        MainActivity activity = launchMain();
        answerLocation(activity, true);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.conexion_wifi),
                ((TextView) dialog.findViewById(R.id.txtResumenAlerta)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
        // Only the settings intent was started.
        assertNull(nextStarted());
    }

    @Test
    public void grantedButNotConnectedShowsTheSnackbar() {
        // No connection is set up, so the refresh reports not connected through a snackbar, found
        // by its text anywhere in the window.
        MainActivity activity = launchMain();
        answerLocation(activity, true);
        idle(500);

        assertTrue(showsText(activity.getWindow().getDecorView(), activity.getString(R.string.no_conectado)));
    }

    @Test
    public void connectedWithGpsOffAsksForGpsUntilToldNotTo() throws Exception {
        connectHomeNet("aa:bb:cc:dd:ee:ff");
        setGps(false);
        MainActivity activity = launchMain();
        answerLocation(activity, true);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.activar_gps),
                ((TextView) dialog.findViewById(R.id.txtResumenAlerta)).getText().toString());
        // The neutral button stores noGPS as true; a later grant then shows no new dialog and
        // fills the details.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(100);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("noGPS", false));

        answerLocation(activity, true);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        idle(1000);
        assertEquals("HomeNet", text(activity, R.id.txtNombreRed));
    }

    @Test
    public void deniedLocationStillStartsTheRefresh() throws Exception {
        connectHomeNet("aa:bb:cc:dd:ee:ff");
        MainActivity activity = launchMain();
        // Denial does not stop the refresh: the network name still appears.
        answerLocation(activity, false);
        idle(1000);

        assertEquals("HomeNet", text(activity, R.id.txtNombreRed));
    }

    @Test
    public void noActiveNetworkShowsTheNoInternetDialogWhoseOkClosesTheApp() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, the no-internet dialog shows during launch.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = launchMain();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        // Its OK button both dismisses the dialog and finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bannerSlideshowShowsTheThreeBannersTurnsOnItsTimerAndOpensTheStorePage() throws Exception {
        ActivityController<MainActivity> controller = WifiFixtures.launchMainController();
        MainActivity activity = controller.get();
        idle(100);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // The transformer sits in ViewPager's private field, so it is read by reflection.
        Field transformer = ViewPager.class.getDeclaredField("mPageTransformer");
        transformer.setAccessible(true);
        assertTrue(transformer.get(pager) instanceof ParallaxPageTransformer);

        // The slideshow's java.util.Timer turns to page 1 on its second tick, 4.5 s after the start.
        long deadline = System.currentTimeMillis() + 10000;
        while (pager.getCurrentItem() != 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            idle(100);
        }
        assertEquals(1, pager.getCurrentItem());
        // Glide has loaded each banner by now, off the main thread.
        ImageView firstPage = (ImageView) pager.getChildAt(0);
        // Pixel (0, 0) of the first page's bitmap is compared with the expected banner colour.
        assertEquals(0xFF1E88E5, ((BitmapDrawable) firstPage.getDrawable()).getBitmap().getPixel(0, 0));

        firstPage.performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The first banner opens the store page for its own package id.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.signalapp", store.getDataString());

        // Closing the screen ends the slideshow's timer thread.
        controller.pause().stop().destroy();
        // A cancelled java.util.Timer rejects new tasks with IllegalStateException, so this proves
        // destroy cancelled it.
        assertThrows(IllegalStateException.class, () -> activity.timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void startImageOpensTheDrawerAndADrawerItemClosesIt() {
        MainActivity activity = launchMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.startimg).performClick();
        // Clicking only starts the slide; settle runs it to the end before the state is checked.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        activity.findViewById(R.id.linearwifilist).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Robolectric draws no frames, so the drawer's slide is moved on as each frame's draw would. */
    private static void settle(DrawerLayout drawer) {
        // Sixty 16 ms frames, about one second, long enough for the slide to finish.
        for (int frame = 0; frame < 60; frame++) {
            idle(16);
            drawer.computeScroll();
        }
    }

    @Test
    public void optionsMenuHoldsItsThreeItems() {
        MainActivity activity = launchMain();
        // RoboMenu holds the inflated items in memory, so its size is the exact item count.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);

        assertEquals(3, menu.size());
        assertNotNull(menu.findItem(R.id.menu_configuracion_wifi));
        assertNotNull(menu.findItem(R.id.menu_medidor_general));
        assertNotNull(menu.findItem(R.id.menu_configuracion));
    }

    @Test
    public void signalRulesAtAndBeyondTheirEnds() {
        MainActivity activity = launchMain();
        // Levels follow a line from -100 (0) to -50 (the top level) and are clamped outside it:
        // -99 gives 1 × 2 = 2 and -75 gives 25 × 2 = 50 of 101 levels.
        assertEquals(0, activity.calculateSignalLevel(-100, 101));
        assertEquals(0, activity.calculateSignalLevel(-120, 101));
        assertEquals(2, activity.calculateSignalLevel(-99, 101));
        assertEquals(50, activity.calculateSignalLevel(-75, 101));
        assertEquals(100, activity.calculateSignalLevel(-50, 101));
        assertEquals(100, activity.calculateSignalLevel(-30, 101));
        // With 5 levels, the strongest reading gets level 4, one below the count.
        assertEquals(4, activity.calculateSignalLevel(-50, 5));

        String[] labels = {activity.getString(R.string.sin_cobertura), activity.getString(R.string.baja_cobertura),
                activity.getString(R.string.buena), activity.getString(R.string.muy_buena),
                activity.getString(R.string.excelente)};
        for (int level = 0; level < labels.length; level++) {
            assertEquals(labels[level], activity.getSignalLabel(level));
        }
        // Levels 0 to 4 map to the five labels in order; level 5 falls to the unknown label.
        assertEquals(activity.getString(R.string.desconocido), activity.getSignalLabel(5));
    }

    @Test
    public void addressAndChannelRules() {
        MainActivity activity = launchMain();
        // The lowest byte comes first: 0xC0 = 192, 0xA8 = 168, 0x01 = 1, 0x17 = 23.
        assertEquals("192.168.1.23", activity.intToIp(0x1701A8C0));
        assertEquals("255.255.255.0", MainActivity.prefixToNetmask(24));
        // A prefix of 20 leaves four one bits in the third octet: 11110000 = 240.
        assertEquals("255.255.240.0", MainActivity.prefixToNetmask(20));
        assertEquals("255.255.255.255", MainActivity.prefixToNetmask(32));
        assertEquals(1, activity.channelFromFrequency(2412));
        assertEquals(13, activity.channelFromFrequency(2472));
        // 2484 MHz sits off the 5 MHz step of channels 1 to 13, since (2484 − 2407) / 5 is not
        // whole, yet it maps to 14; 5180 MHz gives (5180 − 5000) / 5 = 36.
        assertEquals(14, activity.channelFromFrequency(2484));
        assertEquals(36, activity.channelFromFrequency(5180));
    }

    @Test
    public void gaugeClampsItsValueToZeroAndItsMaximum() {
        CircleProgress gauge = launchMain().findViewById(R.id.circleProgress);
        // Negative values clamp to a 0-degree sweep, and values above the maximum clamp to 100 and
        // the full 270 degrees; each 1.5 s idle lets the animation end.
        gauge.setCurrentValues(-5);
        idle(1500);
        assertEquals(0f, gauge.sweepAngle, 0f);
        gauge.setCurrentValues(150);
        idle(1500);
        assertEquals(100f, gauge.currentValue, 0.01f);
        assertEquals(270f, gauge.sweepAngle, 0.01f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gaugeStopsItsLastAnimationAndDrawsWhenBuiltInCodeTitledWithoutTextOrResized() throws Exception {
        MainActivity activity = launchMain();
        CircleProgress gauge = activity.findViewById(R.id.circleProgress);
        Field animator = CircleProgress.class.getDeclaredField("animator");
        animator.setAccessible(true);
        // A second call must cancel the animator still running from the first.
        gauge.setCurrentValues(100);
        ValueAnimator first = (ValueAnimator) animator.get(gauge);
        idle(300);
        gauge.setCurrentValues(20);
        assertFalse(first.isRunning());

        // Built in code, the gauge has no layout maximum: 30 sweeps 135 of 270 degrees, half the
        // arc.
        CircleProgress built = new CircleProgress(activity);
        built.setCurrentValues(30);
        idle(1500);
        assertEquals(30f, built.currentValue, 0.01f);
        assertEquals(135f, built.sweepAngle, 0.01f);

        CircleProgress titled = new CircleProgress(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.gaugeShowTitle, "true").build());
        // Drawing with the title flag set and no title text must not throw.
        titled.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));

        Field arcBounds = CircleProgress.class.getDeclaredField("arcBounds");
        arcBounds.setAccessible(true);
        Field centerX = CircleProgress.class.getDeclaredField("centerX");
        centerX.setAccessible(true);
        // 100 dp in pixels, rounded as the expected bounds are: density × 100 + 0.5, truncated.
        float diameter = (int) (100 * activity.getResources().getDisplayMetrics().density + 0.5f);
        built.setDiameter(100);
        // Measuring lays out the arc, so its bounds take the diameter's width and centerX sits at
        // half the measured width.
        built.measure(0, 0);
        assertEquals(diameter, ((RectF) arcBounds.get(built)).width(), 0.01f);
        assertEquals(built.getMeasuredWidth() / 2f, (float) centerX.get(built), 1f);
        built.setColors(new int[]{Color.RED, Color.GREEN, Color.BLUE});
        // Changing the colours leaves the arc bounds as they were.
        assertEquals(diameter, ((RectF) arcBounds.get(built)).width(), 0.01f);
    }
}
