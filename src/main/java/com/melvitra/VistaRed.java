/*
 * Shows the details of one network passed in through intent extras: name, MAC address, security
 * and, from Lollipop on, frequency and channel. onCreate reads the saved theme colour, applies the
 * theme before the views are inflated, then recolours the text views and tints the icon. Unless a
 * purchase is recorded in AdPreferences, it loads a banner and an interstitial. The interstitial's
 * load callback uses the saved counter to decide whether to show it. onDestroy releases both ads.
 */
package com.melvitra;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.trueapps.wifistrenthchecker.R;

public class VistaRed extends AppCompatActivity {

    /**
     * Hex colour string read from "opcionTema"; it is the key for both switch statements below.
     */
    private String colorTema;
    private SharedPreferences mPreferences;
    private CustomFontview tvSSID, tvBSSID, tvSeguridad, tvFrecuencia, tvCanal;
    private LinearLayout layoutFrecuenciaCanal ;
    private boolean adsActivos = false;

    /**
     * Created in onCreate; showInterstitialIfDue reads and updates its counter.
     */
    AdPreferences adPrefs;




    /**
     * Maps a saved colour to a style. A value with no case, such as "#303030", sets no theme, so
     * the activity keeps its default theme.
     */
    public void seleccionarTema(String colorTema) {
        switch (colorTema) {
            case "#0097A7":
                setTheme(R.style.AppThemeWaterBlue);
                break;
            case "#FE991F":
                setTheme(R.style.AppTheme);
                break;
            case "#306693":
                setTheme(R.style.AppThemeBlue);
                break;
            case "#C62828":
                setTheme(R.style.AppThemeRed);
                break;
            case "#D81A61":
                setTheme(R.style.AppThemePink);
                break;
            case "#007828":
                setTheme(R.style.AppThemeGreen);
                break;
            case "#72490B":
                setTheme(R.style.AppThemeBrown);
                break;
            case "#7B1FA2":
                setTheme(R.style.AppThemePurple);
                break;

        }
    }


    /**
     * Needs the five text views already looked up. It sets them all to black first, so only the
     * "#303030" case changes them to white.
     */
    public void cambiarTema(String colorTema) {
        tvSSID.setTextColor(Color.parseColor("#000000"));
        tvBSSID.setTextColor(Color.parseColor("#000000"));
        tvSeguridad.setTextColor(Color.parseColor("#000000"));
        tvFrecuencia.setTextColor(Color.parseColor("#000000"));
        tvCanal.setTextColor(Color.parseColor("#000000"));
        String ncolor = "#FE991F";
        switch (colorTema) {
            case "#0097A7":
                ncolor = "#00737F";
                break;
            case "#FE991F":
                break;
            case "#306693":
                ncolor = "#306693";
                break;
            case "#C62828":
                ncolor = "#C62828";
                break;
            case "#007828":
                ncolor = "#007828";
                break;
            case "#303030":
                tvSSID.setTextColor(Color.parseColor("#FFFFFF"));
                tvBSSID.setTextColor(Color.parseColor("#FFFFFF"));
                tvSeguridad.setTextColor(Color.parseColor("#FFFFFF"));
                tvFrecuencia.setTextColor(Color.parseColor("#FFFFFF"));
                tvCanal.setTextColor(Color.parseColor("#FFFFFF"));
                // dark theme: white text, then falls through to the pink icon tint
            case "#D81A61":
                ncolor = "#D81A61";
                break;
            case "#7B1FA2":
                ncolor = "#7B1FA2";
                break;
            case "#72490B":
                ncolor = "#72490B";
                break;
            // Any colour with no case, such as "#000000", tints the icon "#FA9819".
            default:
                ncolor = "#FA9819";
                break;
        }
        // Wraps the wifi icon drawable with DrawableCompat and sets its tint to the chosen colour.
        Drawable unwrappedDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_wifi_icon);
        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
        DrawableCompat.setTint(wrappedDrawable, Color.parseColor(ncolor));

    }



    //ADS

    private InterstitialAd interstitialAd;
    /**
     * Creates the interstitial and starts loading it. Once it has loaded, the listener hands it to
     * showInterstitialIfDue.
     */
    public void cargardanuncioInterstitial() {
        // The placement id comes from the string resource intertitial_ad_id.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.intertitial_ad_id));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                String s = "Interstitial ad failed to load: " + adError.getErrorMessage();

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded: the count decides whether it shows
                showInterstitialIfDue();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        interstitialAd.setAdListener(interstitialAdListener);

        interstitialAd.loadAd();
    }

    /**
     * Releases the interstitial if one was created; it is null when the user has purchased.
     */
    public void destruirdanuncioInterstitial() {
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    ImageView startImage;
    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView, or the layout is
        // inflated with the previous theme.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With no saved value, "#306693" is used, which selects AppThemeBlue.
        colorTema = mPreferences.getString("opcionTema", "#306693");
        seleccionarTema(colorTema);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_vista_red);

        setTitle(getResources().getString(R.string.vista_red));

        tvSSID = (CustomFontview) findViewById(R.id.txtNombreRed);
        tvBSSID = (CustomFontview) findViewById(R.id.txtDireccionMAC);
        tvSeguridad = (CustomFontview) findViewById(R.id.txtSeguridad);
        tvFrecuencia = (CustomFontview) findViewById(R.id.txtFrecuencia);
        tvCanal = (CustomFontview) findViewById(R.id.txtCanal);
        layoutFrecuenciaCanal = (LinearLayout) findViewById(R.id.layoutFrecuenciaCanal);

        // Runs only after findViewById, because cambiarTema writes to the text views.
        cambiarTema(colorTema);

        // Before Lollipop, the frequency and channel row is hidden and its text is never set.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            layoutFrecuenciaCanal.setVisibility(View.GONE);

         adPrefs = new AdPreferences(this);



        // Both ad types are skipped once a purchase has been recorded.
        if(adPrefs.isPurchased()==false)
              {
                cargardanuncioInterstitial();
                loadBannerAd();
            }


        Bundle extras = getIntent().getExtras();
 
        // Without extras, the text views keep their layout text.
        if (extras != null)
        {
            String nombreRed = extras.getString("nombreRed");
            String macAddress = extras.getString("mac");
            String frecuencia = extras.getString("frecuencia");
            String seguridad = extras.getString("seguridad");
            String canal = extras.getString("canal");
           

            tvSSID.setText(nombreRed);
            tvBSSID.setText(macAddress);
            tvSeguridad.setText(seguridad);
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The frequency string gets the unit appended, so "2437" is shown as "2437MHz".
                tvFrecuencia.setText(frecuencia + "MHz");
                tvCanal.setText(canal);
            }
        }

        adsActivos = mPreferences.getBoolean("anuncios", false);

        // The start image acts as a back button.
        startImage=(ImageView)findViewById(R.id.startimg);
        startImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }


        });
    }

    @Override
    protected void onDestroy() {
        // Releases the interstitial and the banner before the activity is torn down.
        destruirdanuncioInterstitial();
        // bannerAd is null when no banner was loaded, because the user had purchased.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }


    private AdView bannerAd;

    public void loadBannerAd(){
        // The AdView is 50 high and is added to the banner_container layout before it loads, so
        // that layout must be in activity_vista_red.
        bannerAd = new AdView(this, getResources().getString(R.string.banner_ad_id), AdSize.BANNER_HEIGHT_50);
        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adContainer.addView(bannerAd);

        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        // Request an ad
        bannerAd.loadAd();
    }

    /**
     * Called from the interstitial's onAdLoaded. The saved count goes 0 to 1 to 2 without showing,
     * and at 2 it resets to 0 and shows the ad, so the ad appears on every third load.
     */
    public void showInterstitialIfDue() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            // An invalidated ad returns here without changing the count.
            if(interstitialAd.isAdInvalidated() == true)
            {
                return;
            }
            if (adPrefs.getAdCount() >= 2) {
                adPrefs.setAdCount(0);
                interstitialAd.show();
            } else {
                adPrefs.setAdCount(adPrefs.getAdCount() + 1);
            }
        }

    }

}
