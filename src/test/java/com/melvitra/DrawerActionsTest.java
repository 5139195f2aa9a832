/*
 * Robolectric tests of the main screen's drawer rows and the flows they open: the theme picker and
 * restart, Wi-Fi settings, rating, sharing with the storage permission, the ad-free purchase, the
 * banner and interstitial ads, the exit dialog and PermissionHelper. Each test launches screens
 * through WifiFixtures and clicks views. It then reads the next started intent, the latest dialog
 * or toast, or the default preferences. Several helpers reach private fields by reflection, both
 * in CircleProgress and in the ad SDK, so renaming those fields breaks the tests at run time
 * rather than at compile time.
 */
package com.melvitra;

import static com.melvitra.WifiFixtures.app;
import static com.melvitra.WifiFixtures.idle;
import static com.melvitra.WifiFixtures.launchMain;
import static com.melvitra.WifiFixtures.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.trueapps.wifistrenthchecker.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DrawerActionsTest {
    /**
     * Expected both as the shared text and as the web fallback when no market app takes the rating
     * intent.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.trueapps.wifistrenthchecker";

    @After
    public void stopTimers() {
        WifiFixtures.stopBannerTimers();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static int themeColor(Activity activity) {
        TypedValue value = new TypedValue();
        // Resolving with resolveRefs true follows references down to the final value, so data
        // holds the colour int itself.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    private static int[] gaugeColors(MainActivity activity) throws Exception {
        // Reads the gauge's private colors array; the theme tests compare index 1 against the
        // chosen colour.
        Field colors = CircleProgress.class.getDeclaredField("colors");
        colors.setAccessible(true);
        return (int[]) colors.get(activity.findViewById(R.id.circleProgress));
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Returns the first match in viewsIn's order, or null when the tree has none.
        for (View view : WifiFixtures.viewsIn(root)) {
            if (type.isInstance(view)) return type.cast(view);
        }
        return null;
    }

    private static int bannerCount(Activity activity) {
        // One child means the screen added its banner; zero means it added none.
        return ((LinearLayout) activity.findViewById(R.id.banner_container)).getChildCount();
    }

    private static void assertSharedTheStoreLink() {
        // Sharing goes through a chooser whose wrapped intent must carry the store link as text
        // and a non-null stream.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(STORE_LINK, share.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static void answerStorage(MainActivity activity, boolean granted) {
        // Code 10 must match the code MainActivity uses for its storage request, which the share
        // test asserts.
        WifiFixtures.answerPermission(activity, 10, Manifest.permission.WRITE_EXTERNAL_STORAGE, granted);
    }

    @Test
    public void themePickerStoresANewColourAndTheRestartAppliesIt() throws Exception {
        MainActivity activity = launchMain();
        activity.findViewById(R.id.lineartheme).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        GridLayout colours = find(picker.getWindow().getDecorView(), GridLayout.class);
        // Eight swatches in three columns; the one at index 1 is selected as the colour in use.
        assertEquals(8, colours.getChildCount());
        assertEquals(3, colours.getColumnCount());
        assertTrue(colours.getChildAt(1).isSelected());

        // The current colour changes nothing.
        colours.getChildAt(1).performClick();
        assertFalse(prefs().contains("opcionTema"));
        assertSame(picker, ShadowDialog.getLatestDialog());

        // Picking index 4 stores its hex text and shows the restart dialog, whose positive button
        // relaunches MainActivity.
        activity.findViewById(R.id.lineartheme).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridLayout.class).getChildAt(4).performClick();
        assertEquals("#C62828", prefs().getString("opcionTema", null));
        AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        Intent relaunch = nextStarted();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        // The relaunched screen resolves the stored #C62828 with full alpha, both as colorPrimary
        // and as the gauge's second colour.
        assertEquals(0xFFC62828, themeColor(restarted));
        assertEquals(0xFFC62828, gaugeColors(restarted)[1]);
    }

    @Test
    public void anUnknownSavedColourKeepsTheManifestThemeAndTheGaugeColours() throws Exception {
        // A saved value that matches no swatch is ignored, so the manifest's theme colour applies
        // to both the theme and the gauge.
        prefs().edit().putString("opcionTema", "#123456").commit();
        MainActivity activity = launchMain();
        assertEquals(0xFFFE991F, themeColor(activity));
        assertEquals(0xFFFE991F, gaugeColors(activity)[1]);
    }

    @Test
    public void wifiRowOpensTheWifiSettings() {
        launchMain().findViewById(R.id.linearwifi).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
        // Null here proves the click started exactly one activity.
        assertNull(nextStarted());
    }

    @Test
    public void rateRowOpensTheMarketOrElseTheStorePage() {
        MainActivity activity = launchMain();
        activity.findViewById(R.id.linearrateus).performClick();
        assertEquals("market://details?id=com.trueapps.wifistrenthchecker", nextStarted().getDataString());

        // From here, an intent that no activity resolves makes startActivity throw, as on a device
        // without a market app. Only the browser entry below resolves, and only for the web link,
        // so the row falls back to it.
        shadowOf(app()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_LINK)), browser);
        activity.findViewById(R.id.linearrateus).performClick();
        assertEquals(STORE_LINK, nextStarted().getDataString());
    }

    @Test
    public void shareRowSharesTheStoreLinkWithTheStoragePermissionHeld() {
        // Granted before launch, so the row shares at once without asking.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launchMain().findViewById(R.id.linearshare).performClick();
        assertSharedTheStoreLink();
    }

    @Test
    public void shareRowAsksForStorageWithCode10AndSharesOnceGrantedOrToastsWhenDenied() {
        MainActivity activity = launchMain();
        // Answers the location request raised at launch first, so the last requested permission
        // read below is the storage one.
        WifiFixtures.answerLocation(activity, false);
        activity.findViewById(R.id.linearshare).performClick();
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
        answerStorage(activity, false);
        assertEquals("Please grant the Permission", ShadowToast.getTextOfLatestToast());

        // A second click asks again, and granting then completes the same share.
        activity.findViewById(R.id.linearshare).performClick();
        answerStorage(activity, true);
        assertSharedTheStoreLink();
    }

    @Test
    public void removeAdsRowSaysTheBillingClientIsNotReady() {
        // No billing connection is completed here, so the row only reports that the client is not
        // ready.
        launchMain().findViewById(R.id.linearremoveAds).performClick();
        assertEquals("Billing client is not ready", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPurchaseIsStoredAndNoScreenLoadsAdsAfterIt() throws Exception {
        // The controller follows recreate, so controller.get() later returns the new instance.
        ActivityController<MainActivity> controller = WifiFixtures.launchMainController();
        MainActivity before = controller.get();
        WifiFixtures.answerLocation(before, true);
        assertEquals(1, bannerCount(before));
        // Robolectric's recreate waits for frames that run by themselves; not on Wi-Fi, no refresh runs.
        ShadowChoreographer.setPaused(false);
        // An acknowledged purchase of the ad-free product, given as the store's JSON together with
        // a signature.
        Purchase purchase = new Purchase("{\"productId\":\"wifi_checker_ad_free\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature");
        before.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        // Stops the old instance's slideshow timer so that it runs no ticks during the idle.
        before.timer.cancel();
        idle(100);

        assertTrue(new AdPreferences(app()).isPurchased());
        // A different instance shows that the purchase recreated the screen, and its banner
        // container stays empty.
        assertTrue(controller.get() != before);
        assertEquals(0, bannerCount(controller.get()));
        // Screens built after the purchase read the stored flag and add no banner either.
        assertEquals(0, bannerCount(Robolectric.buildActivity(MedidorGeneral.class).setup().get()));
        assertEquals(0, bannerCount(Robolectric.buildActivity(VistaRed.class).setup().get()));
    }

    @Test
    public void anItemAlreadyOwnedIsStoredToo() {
        MainActivity activity = launchMain();
        // ITEM_ALREADY_OWNED with no purchase list still marks the app as purchased.
        activity.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
        assertTrue(new AdPreferences(app()).isPurchased());

        // A later cancelled result does not clear the stored flag.
        activity.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        assertTrue(new AdPreferences(app()).isPurchased());
    }

    @Test
    public void withoutAPurchaseEachScreenAddsTheBanner() {
        assertEquals(1, bannerCount(launchMain()));
        assertEquals(1, bannerCount(Robolectric.buildActivity(MedidorGeneral.class).setup().get()));
        assertEquals(1, bannerCount(Robolectric.buildActivity(VistaRed.class).setup().get()));
    }

    /** An interstitial that reports itself loaded and counts how often it is shown. */
    private static class LoadedInterstitial extends InterstitialAd {
        boolean invalidated;
        int shown;

        LoadedInterstitial(Activity activity) {
            super(activity, "placement");
        }

        @Override
        public boolean isAdLoaded() {
            return true;
        }

        @Override
        public boolean isAdInvalidated() {
            return invalidated;
        }

        @Override
        public boolean show() {
            // Counts the call and reports success without the SDK doing anything.
            shown++;
            return true;
        }
    }

    /** The listener that a screen handed to its interstitial, as the ad network keeps it. */
    private static InterstitialAdListener listenerOf(InterstitialAd ad) throws Exception {
        // The SDK keeps each ad's listener in a static map keyed by the ad's internal api object;
        // looking it up gives the exact listener the screen registered.
        Field api = InterstitialAd.class.getDeclaredField("mInterstitialAdApi");
        api.setAccessible(true);
        Field listeners = Class.forName("com.facebook.ads.internal.dynamicloading.DynamicLoaderFallback")
                .getDeclaredField("sApiProxyToAdListenersMap");
        listeners.setAccessible(true);
        return (InterstitialAdListener) ((Map<?, ?>) listeners.get(null)).get(api.get(ad));
    }

    @Test
    public void everyThirdLoadedValidInterstitialIsShownOnEachScreen() throws Exception {
        Activity[] screens = {launchMain(), Robolectric.buildActivity(MedidorGeneral.class).setup().get(),
                Robolectric.buildActivity(VistaRed.class).setup().get()};
        AdPreferences counter = new AdPreferences(app());
        for (Activity screen : screens) {
            // The counter lives in AdPreferences, so it is reset before each screen.
            counter.setAdCount(0);
            Field field = screen.getClass().getDeclaredField("interstitialAd");
            field.setAccessible(true);
            // The listener is read before the fake replaces the field, because the map is keyed by
            // the screen's original ad.
            InterstitialAdListener listener = listenerOf((InterstitialAd) field.get(screen));
            LoadedInterstitial ad = new LoadedInterstitial(screen);
            field.set(screen, ad);

            // The ad network reports each load to the listener the screen gave it.
            ad.invalidated = true;
            // An invalidated load leaves the count at 0. Two valid loads raise it to 2 without
            // showing the ad, and the third valid load shows it once and resets the count to 0.
            listener.onAdLoaded(ad);
            assertEquals(0, counter.getAdCount());
            ad.invalidated = false;
            listener.onAdLoaded(ad);
            listener.onAdLoaded(ad);
            assertEquals(2, counter.getAdCount());
            assertEquals(0, ad.shown);
            listener.onAdLoaded(ad);
            assertEquals(0, counter.getAdCount());
            assertEquals(1, ad.shown);
        }
    }

    @Test
    public void backShowsTheExitDialogWhoseButtonsExitRateAndShare() throws Exception {
        // Granting storage first lets the exit dialog share directly, and answering location
        // clears the launch request.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launchMain();
        WifiFixtures.answerLocation(activity, false);
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // The rate button opens the market link and dismisses the dialog without leaving the
        // screen.
        exit.findViewById(R.id.dialog_rate).performClick();
        assertEquals("market://details?id=com.trueapps.wifistrenthchecker", nextStarted().getDataString());
        assertFalse(exit.isShowing());
        // Staying on the screen keeps its Wi-Fi info live.
        WifiFixtures.connectHomeNet("aa:bb:cc:dd:ee:ff");
        idle(1000);
        assertEquals("HomeNet", WifiFixtures.text(activity, R.id.txtNombreRed));

        activity.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        // In this dialog, dialog_ok shares the store link, and the dialog closes.
        exit.findViewById(R.id.dialog_ok).performClick();
        assertSharedTheStoreLink();
        assertFalse(exit.isShowing());

        activity.onBackPressed();
        // dialog_cancel exits, so the activity finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionHelperRules() {
        // servicestopActivity serves only as the host activity for the helper's checks and
        // requests.
        servicestopActivity activity = Robolectric.buildActivity(servicestopActivity.class).setup().get();
        // answers[0] counts grants and answers[1] counts denials; an array lets the anonymous
        // callback change them.
        final int[] answers = new int[2];
        PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                answers[0]++;
            }

            @Override
            public void onDenied() {
                answers[1]++;
            }
        };
        PermissionHelper helper = new PermissionHelper(activity);
        String[] both = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage already held, only the missing location permission is requested.
        helper.checkPermissions(both, callback);
        assertEquals(Collections.singletonList(Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // A denied result for request 10 calls onDenied once.
        helper.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, answers[1]);

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With both permissions held, checkPermissions calls onGranted at once, without a request.
        helper.checkPermissions(both, callback);
        assertEquals(1, answers[0]);
        // Nothing pending: an empty result counts as granted.
        helper.onRequestPermissionsResult(10, new String[0], new int[0]);
        assertEquals(2, answers[0]);
    }
}
