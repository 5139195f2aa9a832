/*
 * Scans nearby Wi-Fi access points again and again and shows them in a list with the strongest
 * signal first, with each row styled from a stored theme string. onCreate reads the theme
 * preference and applies the activity style, loads ads unless a purchase is recorded, wires up the
 * list, and starts a countdown timer. Each timer callback runs checarRedes, which clears the
 * shared networks list and refills it from WifiManager scan results. It then calls
 * actualizaListaDeRedes to sort the list and bind a new adapter. A row tap opens VistaRed with
 * that network's details, and back, up and destroy cancel the timer.
 */
package com.melvitra;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.trueapps.wifistrenthchecker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MedidorGeneral extends AppCompatActivity {

    /**
     * Inner, non-static adapter, so it can read the activity's resources, colorTheme and
     * noNetworksText. Every row view reports clicks to the adapter itself, which passes them on to
     * the one listener given through setOnItemClickListener.
     */
    public class NetworkAdapter extends RecyclerView.Adapter<NetworkAdapter.NetworkViewHolder> implements View.OnClickListener {
        private View.OnClickListener clickListener;
        /**
         * This is the same list object the constructor received, which is the activity's networks
         * list, so a rebuild in checarRedes changes what this adapter shows.
         */
        public ArrayList<WifiNetwork> items;

        public NetworkAdapter(ArrayList<WifiNetwork> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull NetworkViewHolder holder, int position) {
            // The text comes from the "ssid [MAC]" string built in checarRedes, for example "Home
            // [AA:BB:CC:DD:EE:FF]".
            holder.ssidText.setText(this.items.get(position).getNameAndMac());
            // Each detail line is a localized label, a space, then the value. Before Lollipop the
            // frequency and channel values stay empty strings, but the holder hides those views on
            // such devices.
            holder.frequencyText.setText(getResources().getString(R.string.frecuencia) + " " + this.items.get(position).getFrequency() + " MHz");
            holder.channelText.setText(getResources().getString(R.string.canal) + " " + this.items.get(position).getChannel());
            holder.securityText.setText(getResources().getString(R.string.seguridad) + " " + this.items.get(position).getSecurity());
            holder.percentText.setText(this.items.get(position).getPercentage() + "%");
            holder.rssiText.setText(this.items.get(position).getRssi() + " dBm");
            // The percentage comes from signalToPercent with intendedMax 101, so the bar gets a
            // value from 0 to 100.
            holder.signalBar.setProgress(this.items.get(position).getPercentage());
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }

        @NonNull
        @Override
        public NetworkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row to itself, and attaching
            // it here as well would fail.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.red_recycler_view, parent, false);
            NetworkViewHolder networkViewHolder = new NetworkViewHolder(view);
            // The adapter is the click target for every row, which lets one listener set later
            // serve all rows.
            view.setOnClickListener(this);
            return networkViewHolder;
        }

        public void setOnItemClickListener(View.OnClickListener listener) {
            clickListener = listener;
        }


        public class NetworkViewHolder extends RecyclerView.ViewHolder {
            ImageView wifiIcon;
            CustomFontview channelText;
            CustomFontview frequencyText;
            CustomFontview percentText;
            ProgressBar signalBar;
            CustomFontview rssiText;
            CustomFontview securityText;
            CustomFontview ssidText;

            public NetworkViewHolder(View itemView) {
                super(itemView);
                this.wifiIcon = itemView.findViewById(R.id.imgRed);
                this.ssidText = (CustomFontview) itemView.findViewById(R.id.txtNombreRedYDireccionMac);
                this.frequencyText = (CustomFontview) itemView.findViewById(R.id.txtFrecuencia);
                this.channelText = (CustomFontview) itemView.findViewById(R.id.txtCanal);
                this.securityText = (CustomFontview) itemView.findViewById(R.id.txtSeguridad);
                this.percentText = (CustomFontview) itemView.findViewById(R.id.txtPorcentaje);
                this.rssiText = (CustomFontview) itemView.findViewById(R.id.txtRssi);
                this.signalBar = (ProgressBar) itemView.findViewById(R.id.barraPorcentaje);
                // checarRedes fills frequency and channel only on Lollipop and above, so on older
                // versions these two rows would show a label with no value.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    this.frequencyText.setVisibility(View.GONE);
                    this.channelText.setVisibility(View.GONE);
                }
                // The theme is applied once, when the holder is created, from colorTheme as read
                // in onCreate; binding a row later does not apply it again.
                applyTheme(colorTheme);
            }

            /**
             * All text, including the activity's "no networks" label, is first reset to black so
             * that only the "#303030" case needs to override it. The switch then picks the icon
             * tint and the progress bar drawable.
             */
            public void applyTheme(String theme) {
                Drawable wifiDrawable = null;
                ssidText.setTextColor(Color.parseColor("#000000"));
                frequencyText.setTextColor(Color.parseColor("#000000"));
                channelText.setTextColor(Color.parseColor("#000000"));
                securityText.setTextColor(Color.parseColor("#000000"));
                percentText.setTextColor(Color.parseColor("#000000"));
                rssiText.setTextColor(Color.parseColor("#000000"));
                noNetworksText.setTextColor(Color.parseColor("#000000"));
                // Default icon tint, which the "#FE991F" case keeps. Other cases replace it, and
                // the replacement need not match the theme key: "#0097A7" tints the icon
                // "#00737F".
                String color = "#FE991F";
                // Only "#303030" switches row text to white. Every other theme keeps the
                // black set above. An unrecognised theme leaves the bar with no progress drawable.
                switch (theme) {
                    case "#FE991F":
                        wifiDrawable = AppCompatResources.getDrawable(MedidorGeneral.this, R.drawable.barra_gradiente_naranja);
                        break;
                    case "#306693":
                        color = "#306693";
                        wifiDrawable = AppCompatResources.getDrawable(MedidorGeneral.this, R.drawable.barra_gradiente_azul);
                        break;
                    case "#007828":
                        color = "#007828";
                        wifiDrawable = AppCompatResources.getDrawable(MedidorGeneral.this, R.drawable.barra_gradiente_verde);
                        break;
                    case "#0097A7":
                        color = "#00737F";
                        wifiDrawable = AppCompatResources.getDrawable(MedidorGeneral.this, R.drawable.barra_gradiente_azul_agua);
                        break;
                    case "#C62828":
                        color = "#C62828";
                        wifiDrawable = AppCompatResources.getDrawable(MedidorGeneral.this, R.drawable.barra_gradiente_rojo);
                        break;
                    case "#D81A61":
                        color = "#D81A61";
                        wifiDrawable = AppCompatResources.getDrawable(MedidorGeneral.this, R.drawable.barra_gradiente_rosa);
                        break;
                    case "#7B1FA2":
                        color = "#7B1FA2";
                        wifiDrawable = AppCompatResources.getDrawable(MedidorGeneral.this, R.drawable.barra_gradiente_morado);
                        break;
                    case "#72490B":
                        color = "#72490B";
                        wifiDrawable = AppCompatResources.getDrawable(MedidorGeneral.this, R.drawable.barra_gradiente_cafe);
                        break;
                    case "#303030":
                        color = "#D81A61";
                        wifiDrawable = AppCompatResources.getDrawable(MedidorGeneral.this, R.drawable.barra_gradiente_naranja);
                        ssidText.setTextColor(Color.parseColor("#FFFFFF"));
                        frequencyText.setTextColor(Color.parseColor("#FFFFFF"));
                        channelText.setTextColor(Color.parseColor("#FFFFFF"));
                        securityText.setTextColor(Color.parseColor("#FFFFFF"));
                        percentText.setTextColor(Color.parseColor("#FFFFFF"));
                        rssiText.setTextColor(Color.parseColor("#FFFFFF"));
                        noNetworksText.setTextColor(Color.parseColor("#FFFFFF"));
                        break;
                    default:
                        wifiDrawable = null;
                        color = "#FA9819";
                        break;
                }
                // The icon is wrapped so that DrawableCompat.setTint can tint it on every
                // supported API level.
                Drawable icon = DrawableCompat.wrap(AppCompatResources.getDrawable(MedidorGeneral.this, R.drawable.ic_wifi_icon));
                DrawableCompat.setTint(icon, Color.parseColor(color));
                this.wifiIcon.setImageDrawable(icon);
                this.signalBar.setProgressDrawable(wifiDrawable);
            }
        }
    }

    /**
     * A new adapter is built on every refresh by actualizaListaDeRedes.
     */
    private NetworkAdapter adapter;
    public String colorTheme;
    /**
     * The running refresh timer. It restarts itself in onFinish, so only cancel() in onBackPressed
     * or onDestroy stops it.
     */
    public CountDownTimer contadorRefrescar;
    public CustomFontview noNetworksText;
    public ArrayList<WifiNetwork> networks;
    public RecyclerView networkList;
    /**
     * Tick interval in milliseconds that is passed to the CountDownTimer.
     */
    private int refreshInterval = 1800;
    ImageView startImage;
    /**
     * Scroll state of the layout manager, saved before a refresh and restored after a refresh that
     * found networks.
     */
    private Parcelable listState;
    private SharedPreferences preferences;
    private WifiManager wifiManager;
    AdPreferences adCounter;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    private boolean adsEnabled = false;

    /**
     * The timer lasts 60000 ms and ticks every refreshInterval ms. With the 1800 ms default that
     * is roughly 33 scans a minute, after which onFinish scans once more and restarts the timer.
     */
    public void iniciarContadorRefrescar(int refreshInterval) {
        this.contadorRefrescar = new CountDownTimer(60000, refreshInterval) {

            public void onFinish() {
                try {
                    checarRedes();
                } catch (SecurityException ignored) {
                }
                // Restarting here turns the one-minute countdown into an endless refresh loop.
                contadorRefrescar.start();
            }

            // A SecurityException from scanning without location or Wi-Fi permission is swallowed
            // here and in onFinish so the timer keeps running.
            public void onTick(long millisUntilFinished) {
                try {
                    checarRedes();
                } catch (SecurityException ignored) {
                }
            }
        }.start();
    }

    /**
     * The loop walks the array from the end, so later, more specific entries are matched first.
     * For "[WPA2-PSK-CCMP][ESS]" it checks IEEE8021X, then WPA-EAP, then finds WPA2 and returns it
     * before the plain "WPA" entry is reached. If nothing matches, it returns the localized
     * open-network string.
     */
    public String checarClase(String capabilities) {
        String[] securityTypes = {"WEP", "WPA", "WPA2", "WPA-EAP", "IEEE8021X"};
        for (int i = securityTypes.length - 1; i >= 0; i--) {
            if (capabilities.contains(securityTypes[i])) {
                return securityTypes[i];
            }
        }
        return getResources().getString(R.string.red_abierta);
    }

    /**
     * A new interstitial is created on each call, and the listener does nothing except pass a
     * successful load on to showInterstitialIfReady, which decides whether to show it.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.intertitial_ad_id));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                String errorMessage = "Interstitial ad failed to load: " + adError.getErrorMessage();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                showInterstitialIfReady();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
    }
    /**
     * Called from onDestroy. Each ad is destroyed only if it was created, since neither is loaded
     * once a purchase is recorded.
     */
    public void destroyAds() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }
    public void actualizaListaDeRedes() {
        // Strongest signal first
        Collections.sort(networks, new Comparator<WifiNetwork>() {
            public int compare(WifiNetwork wifiNetwork, WifiNetwork wifiNetwork2) {
                // An element with lower RSSI sorts after the other one. For example, -40 against
                // -70 returns -1, so the -40 dBm network comes first. Equal values return 0.
                if (wifiNetwork.getRssi() < wifiNetwork2.getRssi()) {
                    return 1;
                }
                return wifiNetwork.getRssi() > wifiNetwork2.getRssi() ? -1 : 0;
            }
        });
        // Replacing the adapter instead of notifying the old one is why checarRedes saves and
        // restores the layout manager state around this call.
        adapter = new NetworkAdapter(networks);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The tapped view's adapter position indexes into networks, which is the same list
                // the adapter shows, so the extras match the tapped row.
                Intent intent = new Intent(getBaseContext(), VistaRed.class);
                intent.putExtra("nombreRed", networks.get(networkList.getChildAdapterPosition(view)).getSsid());
                intent.putExtra("mac", networks.get(networkList.getChildAdapterPosition(view)).getMacAddress());
                intent.putExtra("frecuencia", networks.get(networkList.getChildAdapterPosition(view)).getFrequency());
                intent.putExtra("seguridad", networks.get(networkList.getChildAdapterPosition(view)).getSecurity());
                intent.putExtra("canal", networks.get(networkList.getChildAdapterPosition(view)).getChannel());
                startActivity(intent);
            }
        });
        networkList.setAdapter(adapter);
    }

    public void checarRedes() {
        // The list is cleared first, so the list shown afterwards holds only the results of this
        // pass.
        this.networks.clear();
        try {
            // The state is captured before setAdapter replaces the adapter. Any failure, such as a
            // missing layout manager, is ignored, and the refresh still runs.
            this.listState = networkList.getLayoutManager().onSaveInstanceState();
        } catch (Exception ignored) {
        }
        this.wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        try {
            // startScan only asks for a new scan. getScanResults returns the latest results the
            // system has, which may come from an earlier scan.
            this.wifiManager.startScan();
        } catch (Exception ignored) {
        }
        try {
            List<ScanResult> scanResults = this.wifiManager.getScanResults();
            // These are declared outside the loop and set only on Lollipop and above, so on older
            // versions every network gets empty frequency and channel strings.
            String frequency = "";
            String channel = "";
            for (ScanResult result : scanResults) {
                // Double quotes are removed from the SSID and the BSSID is upper-cased before the
                // combined "ssid [MAC]" label is built.
                String ssid = result.SSID.replace("\"", "");
                String macAddress = result.BSSID.toUpperCase();
                String securityType = checarClase(result.capabilities);
                int rssi = result.level;
                // With intendedMax 101, -75 dBm becomes (25 * 100) / 50 = 50 percent.
                int percentage = signalToPercent(result.level, 101);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    frequency = String.valueOf(result.frequency);
                    channel = String.valueOf(frequencyToChannel(result.frequency));
                }
                WifiNetwork wifiNetwork = new WifiNetwork(ssid, macAddress, ssid + " [" + macAddress + "]", frequency, channel, securityType, rssi, percentage);
                networks.add(wifiNetwork);
            }
        } catch (NullPointerException ignored) {
        }
        // When the list is empty, the "no networks" label is shown and the empty list is still
        // bound, so old rows disappear. Scroll state is restored only when there are rows to
        // scroll.
        if (!networks.isEmpty()) {
            this.noNetworksText.setVisibility(View.GONE);
            actualizaListaDeRedes();
            try {
                this.networkList.getLayoutManager().onRestoreInstanceState(listState);
            } catch (Exception ignored) {
            }
        } else {
            this.noNetworksText.setVisibility(View.VISIBLE);
            actualizaListaDeRedes();
        }
    }

    /**
     * The start image and the up button also lead here, so every way out of the screen cancels the
     * timer.
     */
    public void onBackPressed() {
        super.onBackPressed();
        if (this.contadorRefrescar != null) {
            this.contadorRefrescar.cancel();
        }
    }

    /**
     * The style is set before super.onCreate because setTheme must come before the views are
     * created. A missing preference falls back to "#306693", which maps to AppThemeBlue.
     */
    public void onCreate(Bundle savedInstanceState) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.colorTheme = this.preferences.getString("opcionTema", "#306693");
        applyActivityTheme(this.colorTheme);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_medidor_general);
        adCounter = new AdPreferences(getApplicationContext());
        // Ads are loaded only when AdPreferences reports no purchase. The interstitial check runs
        // once the ad loaded on this creation of the screen.
        if (!adCounter.isPurchased()) {
            loadInterstitialAd();
            loadBannerAd();
        }
        // Tapping this image behaves like the back button.
        this.startImage = findViewById(R.id.startimg);
        this.startImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        this.adsEnabled = this.preferences.getBoolean("anuncios", false);
        this.networkList = findViewById(R.id.rvDispositivos);
        this.noNetworksText = findViewById(R.id.txtNoRedes);
        this.networkList.setLayoutManager(new LinearLayoutManager(this));
        // networks and networkList must exist before the timer starts, because every timer
        // callback uses both of them.
        this.networks = new ArrayList<>();
        iniciarContadorRefrescar(this.refreshInterval);
    }

    /**
     * Ads are destroyed before super.onDestroy, and the timer is cancelled so no scan runs after
     * the activity is gone.
     */
    public void onDestroy() {
        destroyAds();
        super.onDestroy();
        if (this.contadorRefrescar != null) {
            this.contadorRefrescar.cancel();
        }
    }

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * "#303030" has no case here. That value, and any unrecognised string,
     * calls no setTheme and keeps the current theme.
     */
    public void applyActivityTheme(String theme) {
        switch (theme) {
            case "#FE991F":
                setTheme(R.style.AppTheme);
                return;
            case "#007828":
                setTheme(R.style.AppThemeGreen);
                return;
            case "#7B1FA2":
                setTheme(R.style.AppThemePurple);
                return;
            case "#0097A7":
                setTheme(R.style.AppThemeWaterBlue);
                return;
            case "#C62828":
                setTheme(R.style.AppThemeRed);
                return;
            case "#72490B":
                setTheme(R.style.AppThemeBrown);
                return;
            case "#D81A61":
                setTheme(R.style.AppThemePink);
                return;
            case "#306693":
                setTheme(R.style.AppThemeBlue);
                return;
            default:
                return;
        }
    }

    // Maps dBm linearly from [-100, -50] onto [0, intendedMax - 1]
    public int signalToPercent(int dBm, int intendedMax) {
        int max = -50;
        int min = -100;
        // Integer result after float division. For example, -100 or lower gives 0, -50 or higher
        // gives intendedMax - 1 (100 for 101), and -60 gives (40 * 100) / 50 = 80.
        return dBm <= min ? 0 : dBm >= max ? intendedMax - 1 : (int) ((float) ((dBm - min) * (intendedMax - 1)) / (max - min));
    }

    // 2484 MHz is channel 14; other 2.4 GHz channels are 5 MHz apart from 2412, 5 GHz from 5000
    public int frequencyToChannel(int frequency) {
        // For example, 2412 gives (2412 - 2407) / 5 = 1, 2437 gives 6, and 5180 gives 1036 - 1000
        // = 36.
        return frequency == 2484 ? 14 : frequency < 2484 ? (frequency - 2407) / 5 : (frequency / 5) - 1000;
    }

    /**
     * Called from onAdLoaded. With the counter starting at 0, the first two loaded ads only raise
     * it, and the third is shown and resets the counter to 0.
     */
    public void showInterstitialIfReady() {
        if (interstitialAd != null) {
            if (interstitialAd.isAdLoaded()) {
                // An invalidated ad is skipped without changing the counter.
                if (interstitialAd.isAdInvalidated()) {
                    return;
                }

                if (adCounter.getAdCount() >= 2) {
                    adCounter.setAdCount(0);
                    interstitialAd.show();
                } else {
                    adCounter.setAdCount(adCounter.getAdCount() + 1);
                }
            }
        }
    }

    /**
     * The AdView is added to banner_container before loading, so this must run after
     * setContentView, as it does in onCreate. The listener callbacks are all empty.
     */
    public void loadBannerAd() {
        bannerAd = new AdView(this, getResources().getString(R.string.banner_ad_id), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);

        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        bannerAd.setAdListener(adListener);
        bannerAd.loadAd();
    }
}
