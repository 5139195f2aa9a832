/*
 * Robolectric tests of the network list activity MedidorGeneral, reached by tapping the gauge on
 * MainActivity. Fake scan results go into the shadow WifiManager, the list is opened from the
 * recorded start intent, and each test checks one area: the rows, the empty text, the timed
 * rescan, the row tap into VistaRed, theme colours, or the security, percentage and channel
 * helpers. Tests that open the list also launch a MainActivity whose banner timer the @After
 * method cancels.
 */
package com.melvitra;

import static com.melvitra.WifiFixtures.idle;
import static com.melvitra.WifiFixtures.launchMain;
import static com.melvitra.WifiFixtures.nextStarted;
import static com.melvitra.WifiFixtures.text;
import static com.melvitra.WifiFixtures.wifiManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.trueapps.wifistrenthchecker.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MedidorGeneralTest {

    /**
     * Runs after every test so the java.util.Timer threads of MainActivity instances launched
     * through openList do not outlive it.
     */
    @After
    public void stopTimers() {
        WifiFixtures.stopBannerTimers();
    }

    private static void scanFinds(android.net.wifi.ScanResult... results) {
        // Replaces the shadow's whole scan list; the 104-107 check shows the list's timed rescan
        // picks up whatever is set here between idles.
        shadowOf(wifiManager()).setScanResults(Arrays.asList(results));
    }

    private static void scanFindsCafeAndHomeNet() {
        // Cafe (-80 dBm, 5 GHz, open) comes before the stronger HomeNet (-55 dBm, 2.4 GHz, WPA2),
        // so HomeNet landing in row 0 shows the list reorders by signal.
        scanFinds(ShadowScanResult.newInstance("Cafe", "11:22:33:44:55:66", "[ESS]", -80, 5180),
                ShadowScanResult.newInstance("HomeNet", "aa:bb:cc:dd:ee:ff", "[WPA2-PSK-CCMP][ESS]", -55, 2437));
    }

    /** Opens the list the way the gauge tap on the main screen does. */
    private static MedidorGeneral openList() {
        // Robolectric records the activity that the gauge click starts instead of launching it, so
        // the recorded intent is taken and built into a real MedidorGeneral below.
        launchMain().findViewById(R.id.circleProgress).performClick();
        Intent intent = nextStarted();
        assertEquals(MedidorGeneral.class.getName(), intent.getComponent().getClassName());
        MedidorGeneral list = Robolectric.buildActivity(MedidorGeneral.class, intent).setup().get();
        // Idles a frame at a time, as WifiFixtures.idle requires once launchMain has paused the
        // choreographer, so the list's first scan and layout can run.
        idle(100);
        return list;
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int progressColor(ProgressBar bar) {
        // The casts require the bar's drawable to be a LayerDrawable whose progress layer is a
        // ClipDrawable around a GradientDrawable; any other shape throws ClassCastException.
        ClipDrawable clip = (ClipDrawable) ((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress);
        return ((GradientDrawable) clip.getDrawable()).getColor().getDefaultColor();
    }

    private static int themeColor(android.app.Activity activity) {
        TypedValue value = new TypedValue();
        // Passing true resolves references, so data ends as the ARGB colour that colorPrimary has
        // in whichever theme the activity applied.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void listsTheScanResultsStrongestFirstAndRescansOnItsTimer() {
        scanFindsCafeAndHomeNet();
        MedidorGeneral list = openList();
        RecyclerView rows = list.findViewById(R.id.rvDispositivos);

        View home = rows.getChildAt(0);
        // The BSSID is shown upper-cased in brackets after the SSID.
        assertEquals("HomeNet [AA:BB:CC:DD:EE:FF]", rowText(home, R.id.txtNombreRedYDireccionMac));
        assertEquals(list.getString(R.string.frecuencia) + " 2437 MHz", rowText(home, R.id.txtFrecuencia));
        // On the 2.4 GHz band 2437 MHz is channel (2437 - 2407) / 5 = 6.
        assertEquals(list.getString(R.string.canal) + " 6", rowText(home, R.id.txtCanal));
        assertEquals(list.getString(R.string.seguridad) + " WPA2", rowText(home, R.id.txtSeguridad));
        // Per the signalToPercent rules below, -100 dBm is 0% and -50 dBm is 100%, so -55 dBm lies
        // 45 of 50 steps up, which is 90.
        assertEquals("90%", rowText(home, R.id.txtPorcentaje));
        assertEquals("-55 dBm", rowText(home, R.id.txtRssi));
        ProgressBar bar = home.findViewById(R.id.barraPorcentaje);
        assertEquals(90, bar.getProgress());
        // No colour saved: the default blue theme's bar.
        assertEquals(0xFF306693, progressColor(bar));

        View cafe = rows.getChildAt(1);
        // 5180 MHz is the 5 GHz channel (5180 - 5000) / 5 = 36.
        assertEquals(list.getString(R.string.canal) + " 36", rowText(cafe, R.id.txtCanal));
        assertEquals(list.getString(R.string.seguridad) + " " + list.getString(R.string.red_abierta),
                rowText(cafe, R.id.txtSeguridad));
        assertEquals(View.GONE, list.findViewById(R.id.txtNoRedes).getVisibility());

        // One new result replaces both earlier ones; 2000 ms of idling lets the list's rescan
        // timer fire and redraw, so the adapter drops to a single row.
        scanFinds(ShadowScanResult.newInstance("Office", "22:33:44:55:66:77", "[WEP]", -70, 2412));
        idle(2000);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Office [22:33:44:55:66:77]", rowText(rows.getChildAt(0), R.id.txtNombreRedYDireccionMac));
    }

    @Test
    public void noResultsShowTheNoNetworksText() {
        shadowOf(wifiManager()).setScanResults(Collections.emptyList());
        MedidorGeneral list = openList();

        assertEquals(View.VISIBLE, list.findViewById(R.id.txtNoRedes).getVisibility());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rvDispositivos)).getAdapter().getItemCount());
    }

    @Test
    public void aTapOnARowOpensItsDetailsThemedFromTheSavedColour() {
        // The theme colour is saved as a hex string under opcionTema, and both the list and the
        // details should resolve colorPrimary to it.
        PreferenceManager.getDefaultSharedPreferences(WifiFixtures.app()).edit().putString("opcionTema", "#C62828").commit();
        scanFindsCafeAndHomeNet();
        MedidorGeneral list = openList();
        ((RecyclerView) list.findViewById(R.id.rvDispositivos)).getChildAt(1).performClick();

        // After sorting, row 1 is Cafe; the details show its fields without the list's labels, for
        // example 5180MHz with no space.
        Intent intent = nextStarted();
        assertEquals(VistaRed.class.getName(), intent.getComponent().getClassName());
        VistaRed details = Robolectric.buildActivity(VistaRed.class, intent).setup().get();
        assertEquals("Cafe", text(details, R.id.txtNombreRed));
        assertEquals("11:22:33:44:55:66", text(details, R.id.txtDireccionMAC));
        assertEquals(details.getString(R.string.red_abierta), text(details, R.id.txtSeguridad));
        assertEquals("5180MHz", text(details, R.id.txtFrecuencia));
        assertEquals("36", text(details, R.id.txtCanal));
        assertEquals(0xFFC62828, themeColor(details));
        assertEquals(0xFFC62828, themeColor(list));
    }

    @Test
    public void startImageClosesTheListAndStopsItsScansAndClosesTheDetails() {
        scanFindsCafeAndHomeNet();
        MedidorGeneral list = openList();
        // Once the start image has finished the list, emptying the scan results and idling 4 s
        // still leaves the two networks already in networks, so its scans have stopped.
        list.findViewById(R.id.startimg).performClick();
        assertTrue(list.isFinishing());
        shadowOf(wifiManager()).setScanResults(Collections.emptyList());
        idle(4000);
        assertEquals(2, list.networks.size());

        // VistaRed is built with no intent, since only its start image is checked here.
        VistaRed details = Robolectric.buildActivity(VistaRed.class).setup().get();
        details.findViewById(R.id.startimg).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void rowThemeSwitchForAListedColourTheDarkOneAndAnUnknownOne() {
        scanFindsCafeAndHomeNet();
        MedidorGeneral list = openList();
        RecyclerView rows = list.findViewById(R.id.rvDispositivos);
        // Position 0 is HomeNet; applyTheme is called directly on its holder, so colour switches
        // are tested without reopening the list.
        MedidorGeneral.NetworkAdapter.NetworkViewHolder holder =
                (MedidorGeneral.NetworkAdapter.NetworkViewHolder) rows.findViewHolderForAdapterPosition(0);
        View row = holder.itemView;
        ProgressBar bar = row.findViewById(R.id.barraPorcentaje);
        TextView name = row.findViewById(R.id.txtNombreRedYDireccionMac);

        // A colour from the known list tints the bar with that colour and keeps the text black.
        holder.applyTheme("#7B1FA2");
        assertEquals(0xFF7B1FA2, progressColor(bar));
        assertEquals(0xFF000000, name.getCurrentTextColor());

        // #303030 gives an orange bar and white text, and also turns the list's own no-networks
        // text white, though that text is outside the row.
        holder.applyTheme("#303030");
        assertEquals(0xFFFE991F, progressColor(bar));
        assertEquals(0xFFFFFFFF, name.getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((TextView) list.findViewById(R.id.txtNoRedes)).getCurrentTextColor());

        // An unlisted colour leaves the bar with no progress drawable at all and returns the text
        // to black.
        holder.applyTheme("#123456");
        assertNull(bar.getProgressDrawable());
        assertEquals(0xFF000000, name.getCurrentTextColor());
    }

    @Test
    public void securitySignalAndChannelRules() {
        // Built with no scan setup, since only the helper methods are exercised.
        MedidorGeneral list = Robolectric.buildActivity(MedidorGeneral.class).setup().get();
        assertEquals("WEP", list.checarClase("[WEP][ESS]"));
        assertEquals("WPA", list.checarClase("[WPA-PSK-TKIP][ESS]"));
        assertEquals("WPA2", list.checarClase("[WPA2-PSK-CCMP][ESS]"));
        // [WPA-EAP-CCMP] must give WPA-EAP rather than WPA, and a string with no scheme tag gives
        // the open-network text.
        assertEquals("WPA-EAP", list.checarClase("[WPA-EAP-CCMP][ESS]"));
        assertEquals("IEEE8021X", list.checarClase("[IEEE8021X][ESS]"));
        assertEquals(list.getString(R.string.red_abierta), list.checarClase("[ESS]"));

        // With 101 levels, the scale runs linearly from -100 dBm (0) to -50 dBm (100) and is
        // clamped outside that range: -99 gives 100 / 50 = 2, -110 gives 0 and -20 gives 100.
        assertEquals(0, list.signalToPercent(-100, 101));
        assertEquals(0, list.signalToPercent(-110, 101));
        assertEquals(2, list.signalToPercent(-99, 101));
        assertEquals(100, list.signalToPercent(-50, 101));
        assertEquals(100, list.signalToPercent(-20, 101));

        assertEquals(1, list.frequencyToChannel(2412));
        // A plain 5 MHz step from 2407 would give 15.4 for 2484, yet it must be 14; 5825 is (5825
        // - 5000) / 5 = 165.
        assertEquals(14, list.frequencyToChannel(2484));
        assertEquals(165, list.frequencyToChannel(5825));
    }
}
