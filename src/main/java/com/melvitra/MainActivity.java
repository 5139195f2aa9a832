/*
 * Runs the main screen of a Wi-Fi signal meter. After the location-permission answer, it polls
 * WifiManager on a repeating CountDownTimer and writes SSID, RSSI, link speed, addresses, subnet
 * mask, frequency and channel into text views and a circular gauge. Start-up order matters:
 * onCreate reads the stored theme color and applies it before super.onCreate, then initViews binds
 * views, creates adPreferences and connects billing, and only then are ads loaded, unless a
 * purchase is recorded. The dialogs, back handling and onDestroy cancel and restart the shared
 * countDownTimer, countDownTimer5 and timer fields. A theme change is saved to preferences and
 * takes effect through a full restart.
 */
package com.melvitra;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.infideap.drawerbehavior.Advance3DDrawerLayout;
import com.suke.widget.SwitchButton;
import com.trueapps.wifistrenthchecker.R;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import petrov.kristiyan.colorpicker.ColorPicker;

/**
 * Main activity and Play Billing purchase listener. The UI, the refresh timers, the banner
 * slideshow, the ads and the billing client all live in this one instance. Every callback that
 * touches views either runs on the main thread or posts to it.
 */
@SuppressLint("ResourceType")
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    //********************************************* VARIABLES GLOBALES *******************************************************************************
    private WifiManager wifiManager;
    /**
     * Snapshots of the current connection and its DHCP lease, replaced on each refreshWifiInfo
     * call. getSubnetMask reads wifiInfo, so it only works after at least one refresh has assigned
     * it.
     */
    private WifiInfo wifiInfo;
    private DhcpInfo dhcpInfo;
    /**
     * Default shared preferences. They hold the theme key "opcionTema" and the GPS-dialog opt-out
     * flag "noGPS". Assigned at the top of onCreate, before any dialog can read them.
     */
    public SharedPreferences prefs;

    private AlertDialog.Builder alertBuilder;

    /**
     * Detail labels filled by refreshWifiInfo, blanked together by clearInfoTexts and recolored by
     * applyThemeColors. All three methods must be updated when a label is added.
     */
    private CustomFontview txtNombreRed, txtRssi, txtIntensidadSignal, txtVelocidad, txtDireccionIP,
            txtDireccionMAC, txtPuertoEnlace, txtMascaraSubred, txtBSSID, txtFrecuencia, txtCanal, txtDNS;

    // Medidor barra progreso actual
    private CircleProgress circleProgress;
    /**
     * porcentajeSignal is the RSSI mapped to 0..100 for the gauge and percentage text. nivelSignal
     * is the same RSSI mapped to 0..4 and fed to getSignalLabel.
     */
    private int porcentajeSignal, nivelSignal;
    private RelativeLayout layoutFrecuencia, layoutCanal;
    LinearLayout linearHead;
    /**
     * Theme color as an uppercase "#RRGGBB" string. It doubles as the switch key in applyTheme and
     * applyThemeColors, so it must match their case labels exactly.
     */
    private String themeColor;
    /**
     * countDownTimer drives the endless refresh loop. countDownTimer5 is the one-shot 10-second
     * check started from the Wi-Fi dialog. Both stay null until first started, which is why every
     * cancel is null-guarded.
     */
    public CountDownTimer countDownTimer, countDownTimer5;
    /**
     * Tick interval in milliseconds passed to startRefreshTimer, so the Wi-Fi details are re-read
     * roughly every 0.7 seconds.
     */
    public int tiempoActualizacion = 700;

    /**
     * Drawables for the slideshow pages. Its length sets BannerAdapter.getCount, and the
     * slideshow's wrap value of 3 matches the three entries.
     */
    public static int[] banners = {R.drawable.banner_wifi,
            R.drawable.banner_signalstrength,
            R.drawable.banner_bluelight};

    //********************************************* FIN VARIABLES GLOBALES *******************************************************************************

    CustomFontview wifinametxt, pertxt, txtDNS2;
    ImageView startimg;
    LinearLayout linearwifi, linearwifilist, linearrateus, lineartheme, linearshare,linearservice,linearremoveAds;
    Advance3DDrawerLayout drawerLayout;
    ViewPager viewPager;
    BannerAdapter bannerAdapter;
    SwitchButton serviceSwitch;

    /**
     * Created in initViews. It holds the purchase flag that gates ad loading and the counter that
     * spaces out interstitial displays.
     */
    AdPreferences adPreferences;
    private InterstitialAd interstitialAd;
    private AdView adView;

    /**
     * Next page the slideshow moves to. It is incremented after each move and reset to 0 when it
     * reaches 3.
     */
    int slideIndex=0;
    Timer timer;
    /**
     * Replaced by a new instance on every share click. The permission result with request code 10
     * is forwarded to whichever instance was created last.
     */
    PermissionHelper permissionHelper;

    //Method to check Internet connection
    private boolean isNetworkConnected() {
        // Connected only when an active network exists and reports itself connected. Any transport
        // counts, not just Wi-Fi.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    ///////////////////////////////////////////////////////////////////////////////////Billing//////////////////////////////////////////////////////

    BillingClient billingClient;
    /**
     * Product id queried when the user asks to remove ads. productIds is the list handed to the
     * SKU details query.
     */
    String ad_freeId = "wifi_checker_ad_free";
    List<String> productIds = new ArrayList<>();

    /**
     * Builds the billing client with this activity as the purchase listener and opens its service
     * connection. queryProducts checks isReady because the connection finishes asynchronously.
     */
    private void initBilling() {
        BillingClient.Builder builder = BillingClient.newBuilder(MainActivity.this);
        builder.setListener(MainActivity.this);
        // Pending purchases must be enabled before build() for the client to be constructed.
        builder.enablePendingPurchases();
        // The setup and disconnect callbacks below take no action, so readiness is only learned
        // later through billingClient.isReady().
        billingClient = builder.build();

        // Start billing client connection
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Billing client is disconnected
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
            }
        });
    }

    /**
     * Receives the outcome of launchBillingFlow. On OK with purchases, each PURCHASED item is
     * acknowledged if needed, the ad-free flag is stored, and the activity is recreated so
     * onCreate skips ad loading. ITEM_ALREADY_OWNED is treated as a purchase too. A cancel only
     * builds a message string.
     */
    @Override
    public void onPurchasesUpdated(BillingResult responseCode, @Nullable List<Purchase> purchases) {
        int code = responseCode.getResponseCode();
        // purchases may be null even with an OK code, so both are checked before iterating.
        if (purchases != null && code == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                // Pending or unspecified purchases are skipped, so the ad-free flag is set only
                // for completed payments.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                // Purchases that stay unacknowledged are refunded by Play, so new ones are
                // acknowledged with their token. The response callback takes no action.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            // Purchase acknowledged
                        }
                    });
                }
                // The flag is stored right away, without waiting for the acknowledgement result.
                adPreferences.setPurchased(true);
                Toast.makeText(MainActivity.this,"now you are premium member ",Toast.LENGTH_SHORT).show();
                restartActivity();
            }
        }
        else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            //Handle cancel
            String errorMessage = ": response code USER_CANCELED " + code;
        }
        else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Already owning the product means it was bought before, so the same ad-free flag is
            // stored and the activity restarted.
            adPreferences.setPurchased(true);
            Toast.makeText(getApplicationContext(),"response code ITEM_ALREADY_OWNED", Toast.LENGTH_SHORT).show();

            adPreferences.setPurchased(true);
            restartActivity();
            String errorMessage = ": response code ITEM_ALREADY_OWNED " + code;
        }


    }
    /**
     * Opens the Play purchase sheet for the first SKU in the list. The list must hold at least one
     * entry, because get(0) throws on an empty list.
     */
    public void launchBillingFlow(List<SkuDetails> skuDetailsList) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsList.get(0))
                .build();
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    //Method for puchasing product
    public void queryProducts() {
        // Queries the ad-free product and, on an OK response, goes straight into the purchase
        // flow. If the client has not finished connecting, only a toast is shown.
        if (billingClient.isReady()) {
            productIds.add(ad_freeId);
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(productIds)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();
            // The callback chains into launchBillingFlow, whose result comes back through
            // onPurchasesUpdated.
            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {

                @Override
                public void onSkuDetailsResponse(BillingResult result,
                        List<SkuDetails> skuDetailsList) {
                    // Process the result
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        launchBillingFlow(skuDetailsList);
                    } else {

                        Toast.makeText(MainActivity.this, "Cannot query product", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(this, "Billing client is not ready", Toast.LENGTH_SHORT).show();
        }
    }

    //********************************************* FIN BILLING  *************************************************************************************************

    //******************************************** Habilitar Wifi *******************************************************************************************

    private boolean isWifiEnabled() {
        // Reads the radio's on/off state through the application context. This differs from
        // isWifiConnected, which asks whether traffic actually uses Wi-Fi.
        WifiManager wifiManager = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        return wifiManager.isWifiEnabled();
    }

    /****************************************** EN ANDROID 10 LA ACCION NO ES PERMITIDA **********************************************************************************************************/
    public void enableWifi() {

        // Returns early when the radio is already on, so neither the settings screen nor the toast
        // appears needlessly.
        if (isWifiEnabled()) {
            // El wifi ya está encendido, no hacer nada
            return;
        }
        // Apps may toggle Wi-Fi directly only below Android 10. From Q on, the user is pointed to
        // the Wi-Fi settings screen instead. This relies on the wifiManager field set in
        // initViews.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            // Android version is lesser than 10 (Q)
            wifiManager.setWifiEnabled(true);
        } else {
            Toast.makeText(this, getResources().getString(R.string.active_wifi), Toast.LENGTH_LONG).show();
            openWifiSettings();
        }

    }
    //******************************************* Fin habilitar wifi *************************************************************************************************

    //************************************************* FORMATEAR IP *************************************************************************************************

    public String intToIp(int i) {
        // WifiInfo and DhcpInfo pack IPv4 addresses with the first octet in the lowest byte, so
        // bytes are printed low to high. For example, 0x0101A8C0 gives 192.168.1.1. Masking with
        // 0xff keeps the sign-extending shift from leaking into the octets.
        return String.format("%d.%d.%d.%d",
                (i & 0xff),
                (i >> 8 & 0xff),
                (i >> 16 & 0xff),
                (i >> 24 & 0xff));
    }

    //************************************************* FIN FORMATEAR IP *************************************************************************************************

    //*********************************************************** OBTENER INTENSIDAD WIFI *************************************************************************

    public int calculateSignalLevel(int rssi, int numLevels) {
        // Maps RSSI linearly onto 0..numLevels-1 between -100 dBm and -50 dBm, clamping outside
        // that span. With -75 dBm, 101 levels give 25*100/50 = 50 and 5 levels give 25*4/50 = 2.
        final int MIN_RSSI = -100;
        final int MAX_RSSI = -50;

        // At or below -100 dBm the level is 0. At or above -50 dBm it is numLevels - 1, so
        // refreshWifiInfo sees 100 percent and level 4.
        if (rssi <= MIN_RSSI) {
            return 0;
        } else if (rssi >= MAX_RSSI) {
            return numLevels - 1;
        } else {
            float inputRange = (MAX_RSSI - MIN_RSSI);
            float outputRange = (numLevels - 1);

            // The float product is truncated toward zero, so -51 dBm with 5 levels gives 49*4/50 =
            // 3.92, which becomes 3.
            return (int) ((float)(rssi - MIN_RSSI) * outputRange / inputRange);
        }
    }

    //*********************************************************** FIN OBTENER INTENSIDAD WIFI *************************************************************************

    public void closeDrawer()
    {
        // Only closes when the start drawer is open, so menu actions triggered while the drawer is
        // shut do nothing extra.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Supplies the slideshow pages. Each page is inflated from layoutId, shows one drawable from
     * banners, and opens a store listing by position when tapped. The inflated view itself serves
     * as the page key.
     */
    public class BannerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private MainActivity activity;
        private int layoutId;


        public BannerAdapter(MainActivity activity, int layoutID) {
            this.activity=activity;
            this.layoutId=layoutID;
            inflater = this.activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return banners.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view as the key, so identity comparison is enough.
            return (view == ((View) object));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // The layout must contain an ImageView with id image. Glide loads the drawable into it
            // asynchronously.
            View view = inflater.inflate(layoutId, container, false);

            ImageView imageView=(ImageView)view.findViewById(R.id.image);
            com.bumptech.glide.Glide.with(activity).load(banners[position]).into(imageView);

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Positions 0 to 2 each open a different store listing. Any further position would do
            // nothing on tap.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(position==0)openStorePage("com.example.signalapp");
                    else if(position==1)openStorePage("com.example.monitorapp");
                    else if(position==2)openStorePage("com.example.filterapp");

                }
            });

            return view;
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no page state across configuration changes.
            return null;
        }



        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

    }

    /**
     * Sets up the pager with the parallax transformer on the image view, then advances the page on
     * a timer. The schedule starts after 1.5 s and repeats every 3 s.
     */
    public void startBannerSlideshow(){

        bannerAdapter = new BannerAdapter(this, R.layout.slide_item);
        viewPager.setPageTransformer(false, new ParallaxPageTransformer(R.id.image));
        viewPager.setAdapter(bannerAdapter);
        viewPager.setCurrentItem(0);

        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {

                // The index wraps at 3, so the pages run 0, 1, 2, 0. Because the first tick moves
                // to page 0, the first visible change appears after 4.5 s.
                if (slideIndex == 3) {
                    slideIndex = 0;
                }

                viewPager.setCurrentItem(slideIndex++, true);

            }
        };

        // java.util.Timer runs its task on a background thread, and ViewPager must be changed on
        // the main thread. Each tick therefore posts Update to the Handler created here on the UI
        // thread. onDestroy cancels the timer.
        timer = new Timer(); // This will create a new Thread
        timer.schedule(new TimerTask() { // task to be scheduled

            @Override
            public void run() {
                handler.post(Update);
            }
        }, 1500, 3000);

    }

    //******************************************* EXIT DIALOG *******************************************************************************

    public void showExitDialog(){
        // Exit dialog opened from onBackPressed. Rate and share dismiss it and leave the activity
        // open, while exit finishes it. The transparent window background lets dialog_exit draw
        // its own shape.
        final Dialog dialog = new Dialog(this,R.style.WideDialog);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_exit);

        Button share=(Button)dialog.findViewById(R.id.dialog_ok);
        Button exit=(Button)dialog.findViewById(R.id.dialog_cancel);
        Button rateus=(Button)dialog.findViewById(R.id.dialog_rate);
        rateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
                dialog.dismiss();
                return;
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing writes an image to the media store, so the storage permission is checked
                // first. Only a granted result shares and closes the dialog; a denial leaves it
                // open.
                permissionHelper = new PermissionHelper(MainActivity.this);

                permissionHelper.checkPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Permission are granted
                        shareImage();
                        dialog.dismiss();
                    }

                    @Override
                    public void onDenied() {
                        // permission are denied
                        Toast.makeText(getApplicationContext(), "Please grant the Permission", Toast.LENGTH_SHORT).show();
                    }

                });
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                return;
            }
        });

        // Staying on the screen: the refresh that onBackPressed stopped goes on.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // isFinishing is checked so the exit button, which finishes the activity, does not
                // start refreshing again. The null guard covers the case where the refresh loop
                // was never started.
                if (!isFinishing() && countDownTimer != null) countDownTimer.start();
            }
        });

        dialog.show();


    }

    //******************************************* FIN EXIT DIALOG  ***************************************************************************

    public void showNoInternetDialog(){
        // Not cancellable, so back and outside taps are ignored. The only way out is OK, which
        // closes the app's screen because the displayed data needs a network.
        final Dialog dialog = new Dialog(this,R.style.WideDialog);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_nointernet);

        Button okbtn=(Button) dialog.findViewById(R.id.dialog_ok);
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                finish();
                return;
            }
        });

        dialog.show();


    }

    //******************************************* RESTART APP  ***************************************************************************

    public void restartActivity() {
        // recreate() rebuilds the activity in place on API 11 and later. Older versions finish and
        // relaunch with the same intent, with transitions suppressed on both sides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recreate();
        } else {
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    //******************************************* APP RATE  ***************************************************************************

    public void rateApp()
    {
        // Tries the store app through a market: URI first. If no app handles it, the catch falls
        // back to the web address prefix stored in the playstoreadd resource plus the package
        // name.
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY, NEW_DOCUMENT and MULTIPLE_TASK open the store in its own task. Going back
        // therefore returns to this app rather than leaving the store page on its back stack.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.playstoreadd) + getApplicationContext().getPackageName())));
        }

    }


    //******** Share image to social media ****************//
    public void shareImage() {
        // Decodes the launcher icon, inserts it into the MediaStore images collection, and shares
        // the resulting content URI together with a store link. Callers check
        // WRITE_EXTERNAL_STORAGE first because of the insert.
        Bitmap mBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.ic_launcher);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // insertImage returns the new row's content URI as a string, which is parsed back into a
        // Uri for EXTRA_STREAM.
        String path = MediaStore.Images.Media.insertImage(
                getContentResolver(), bitmap, null, null);
        Uri imageUri = Uri.parse(path);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.playstoreadd) + getPackageName());
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(share, "Share Image using"));
    }

    // Open the Wi-Fi settings
    public void openWifiSettings() {
        try {
            // Uses the public Wi-Fi settings action first, then the settings app's Wi-Fi screen by
            // explicit component. SecurityException is caught as well because that component may
            // not be exported. If both fail, a Snackbar tells the user.
            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        } catch (ActivityNotFoundException notFound) {
            try {
                Intent intent = new Intent();
                // Explicit component used only when the standard action has no handler.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings"));

                startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException e) {
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.no_configuracion_wifi), Snackbar.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Both timers stop while the exit dialog is up. The dialog's dismiss listener restarts the
        // refresh loop if the user stays.
        if(countDownTimer!=null)countDownTimer.cancel();
        if(countDownTimer5!=null)countDownTimer5.cancel();

        showExitDialog();

    }

    // Abre el dialog para activar el GPS
    public void openLocationSettings() {

        try {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (ActivityNotFoundException e) {
            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.no_configuracion_gps), Snackbar.LENGTH_LONG).show();

        }


    }

    //Verifica si el GPS está activo o inactivo
    public boolean isGpsEnabled() {
        // Checks the GPS provider specifically. Network-based location alone still counts as off
        // here.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

    }
    //******************************************** Mostrar dialogo para activar GPS **********************************************************************************
    public void showGpsDialog() {

        //el parametro noGPS es para almacenar en las preferencias del sistema, si el usuario selecciona no mostrar mas este dialogo.
        if (!prefs.getBoolean("noGPS", false)) {

            // Shown only while the "noGPS" preference is false. Yes opens location settings, No
            // just closes, and the neutral button records the opt-out so later calls return at
            // once.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this);

            // Inflate the custom layout/view
            View customView = LayoutInflater.from(MainActivity.this)
                    .inflate(R.layout.alerta, null);

            CustomFontview nombreApp = (CustomFontview) customView.findViewById(R.id.txtTituloAlerta);
            CustomFontview mensajeAlerta = (CustomFontview) customView.findViewById(R.id.txtResumenAlerta);
            LottieAnimationView animacionLottie = (LottieAnimationView) customView.findViewById(R.id.animacionLottie);

            animacionLottie.setAnimation("gps.json");
            nombreApp.setText(getResources().getString(R.string.app_name));
            mensajeAlerta.setText(getResources().getString(R.string.activar_gps));

            alertBuilder.setCancelable(false);

            alertBuilder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {


                public void onClick(DialogInterface dialog, int id) {
                    //Acción de activar el gps
                    openLocationSettings();

                }
            })

                    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }

                    })

                    .setNeutralButton(getResources().getString(R.string.no_mostrar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // commit writes synchronously, so the opt-out is stored before the
                            // dialog finishes closing.
                            prefs.edit().putBoolean("noGPS", true).commit();//no mostrar dialogo de gps

                        }

                    });


            alertBuilder.setView(customView);
            alertBuilder.show();
        }

    }

    // Destroy the interstitial ad instance
    public void destroyInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the ad objects and stops both refresh timers and the slideshow thread.
        // Otherwise their callbacks could keep touching views of a destroyed activity.
        destroyInterstitialAd();
        if(adView!=null)adView.destroy();
        super.onDestroy();
        if(countDownTimer!=null)countDownTimer.cancel();
        if(countDownTimer5!=null)countDownTimer5.cancel();
        if(timer!=null)timer.cancel();
    }

    // Pedir permiso acceso GPS
    private void requestLocationPermission() {
        // Request code 1 routes the answer to the first case of onRequestPermissionsResult, which
        // decides whether to show the Wi-Fi dialog and when the refresh loop starts.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
    }

    //Muestra ventana de configuración de wifi -> android 10 NO soporta activar/desactivar el wifi desde la app
    public void showWifiDialog() {

        // Asks the user to turn Wi-Fi on. Both buttons start the refresh loop, so the screen
        // updates either way. Yes also calls enableWifi and arms countDownTimer5 to check the
        // result.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this);

        //Inflate the custom layout/view
        View customView = LayoutInflater.from(MainActivity.this)
                .inflate(R.layout.alerta, null);

        CustomFontview nombreApp = (CustomFontview) customView.findViewById(R.id.txtTituloAlerta);
        CustomFontview mensajeAlerta = (CustomFontview) customView.findViewById(R.id.txtResumenAlerta);
        LottieAnimationView animacionLottie = (LottieAnimationView) customView.findViewById(R.id.animacionLottie);

        nombreApp.setText(getResources().getString(R.string.app_name));
        mensajeAlerta.setText(getResources().getString(R.string.conexion_wifi));

        alertBuilder.setCancelable(false);

        alertBuilder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                //configuracion conexion wifi:
                enableWifi();
                startRefreshTimer(tiempoActualizacion);// vuelve a actualizar la información mientras aún no ha encendido la conexión wifi.
                //instanciar espera
                countDownTimer5 = new CountDownTimer(10000, 5000) {

                    public void onTick(long millisUntilFinished) {


                    }

                    // Runs once 10 s after Yes; the 5 s ticks are ignored. If Wi-Fi still is not
                    // the active transport, a Snackbar says so. If it is but GPS is off, the GPS
                    // dialog follows.
                    public void onFinish() {
                        if (!isWifiConnected()) {

                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.no_conectado), Snackbar.LENGTH_LONG).show();

                        } else if (!isGpsEnabled()) {
                            showGpsDialog();
                        }
                    }

                };

                // countDownTimer5 is not restarted from onFinish, so this check happens once per
                // Yes press.
                countDownTimer5.start();



            }
        })

                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining still starts the refresh loop, which then shows whatever
                        // WifiManager reports for the current state.
                        startRefreshTimer(tiempoActualizacion);
                    }

                });
        alertBuilder.setView(customView);
        alertBuilder.show();

    }

    //******************************************* VERIFICAR SI EL WIFI ESTA ACTIVO O INACTIVO ******************************************************************************************

    public boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // From Android 10, asks whether the active network uses the Wi-Fi transport. A null active
        // network yields null capabilities and therefore false.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return true;
            }
        } else {
            // Below Android 10, the deprecated per-type NetworkInfo is read instead. This reports
            // Wi-Fi connected even when another network is the default.
            NetworkInfo activeWifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (activeWifiInfo.isConnected()) {
                return true;
            }
        }

        return false;
    }

    //******************************************* FIN VERIFICAR SI EL WIFI ESTA ACTIVO O INACTIVO **************************************************************************************************


    @Override
    protected void onResume() {
        super.onResume();


        // Runs on every return to the screen. Without a network, the non-cancellable dialog ends
        // the screen. Otherwise the switch is synced with whether the background service is
        // running, so it reflects a service stopped elsewhere.
        if(!isNetworkConnected()) //If Internet not Present Alert Dialog will display
        {
            showNoInternetDialog();
        } else if (isServiceRunning(BgServicesample.class)) {
            //service running..
            serviceSwitch.setChecked(true);
        } else {
            //service not running..
            serviceSwitch.setChecked(false);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Case 1 answers requestLocationPermission. Case 10 is handed to permissionHelper so its
        // callbacks for the share flow fire.
        switch (requestCode) {
            case 1: {
                // When granted, the branches run in order: Wi-Fi off shows the Wi-Fi dialog, which
                // starts the refresh itself. Wi-Fi on but unconnected shows a Snackbar. Connected
                // with GPS off shows the GPS dialog and starts the refresh. Connected with GPS on
                // just starts the refresh.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!isWifiEnabled()) { //si el wifi está apagado
                        showWifiDialog();
                    } else { //si wifi está prendido pero no ha conectado a la red
                        if (!isWifiConnected()) {
                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.no_conectado), Snackbar.LENGTH_LONG).show();
                        } else {//Si no tiene activado el GPS
                            if (!isGpsEnabled())
                            { showGpsDialog();
                                startRefreshTimer(tiempoActualizacion);}
                            else startRefreshTimer(tiempoActualizacion);

                        }
                    }

                } else {

                    startRefreshTimer(tiempoActualizacion);

                }
                return;

            }
            // Last case in the switch, so falling through is harmless.
            case 10:
                permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    //******************************************* METODO PARA OBTENER INFORMACION DE LA RED WIFI E IMPRIMIR EN LA INTERFAZ **********************************************************************************************************************

    public void refreshWifiInfo() {


        // Called on every refresh tick. It fetches a fresh WifiInfo and DhcpInfo and derives the
        // signal percent and level from the same RSSI. Converted addresses come from intToIp, and
        // each value is written to its label.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        // 101 levels give a 0..100 percentage for the gauge. 5 levels give 0..4, matching the
        // cases in getSignalLabel.
        porcentajeSignal = calculateSignalLevel(wifiInfo.getRssi(), 101);
        nivelSignal = calculateSignalLevel(wifiInfo.getRssi(), 5);
        dhcpInfo = wifiManager.getDhcpInfo();

        // IP , gateway
        String ipaddress = intToIp(wifiInfo.getIpAddress());
        String gatewayAddress = intToIp(dhcpInfo.gateway);
        String dns1 = intToIp(dhcpInfo.dns1);
        String dns2 = intToIp(dhcpInfo.dns2);
        //*********

        try {

            // The system reports SSIDs wrapped in double quotes. Stripping them turns "\"Home\""
            // into Home.
            txtNombreRed.setText(wifiInfo.getSSID().replace("\"", ""));
            txtRssi.setText(wifiInfo.getRssi() + " dBm");
            txtIntensidadSignal.setText(getSignalLabel(nivelSignal));
            txtVelocidad.setText(wifiInfo.getLinkSpeed() + " Mbps");
            txtDireccionIP.setText(ipaddress);
            txtDireccionMAC.setText(getMacAddress());
            txtPuertoEnlace.setText(gatewayAddress);
            txtMascaraSubred.setText(getSubnetMask());
            txtBSSID.setText(wifiInfo.getBSSID().toUpperCase());
            // Frequency needs API 21. initViews hides these rows below that level, so the labels
            // stay empty there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                txtFrecuencia.setText(wifiInfo.getFrequency() + " MHz");
                txtCanal.setText(String.valueOf(channelFromFrequency(wifiInfo.getFrequency())));
            }
            txtDNS.setText(dns1);
            txtDNS2.setText(dns2);

        } catch (NullPointerException npe) {
            // A NullPointerException partway through, such as a missing BSSID, blanks every detail
            // label. The screen then shows no mix of old and new values.
            clearInfoTexts();
        }


        // Header name, percentage and gauge are updated outside the try, so they still change when
        // the detail labels were cleared.
        wifinametxt.setText(wifiInfo.getSSID().replace("\"", ""));
        pertxt.setText(String.valueOf(porcentajeSignal) + " %");

        //Barra de progreso actualizada
        circleProgress.setCurrentValues(porcentajeSignal);


    }

    //******************************************* FIN METODO PARA OBTENER INFORMACION DE LA RED WIFI E IMPRIMIR EN LA INTERFAZ **********************************************************************************************************************

    //***************************************** Calcular el canal actual de wifi **********************************************************************************************************************

    public int channelFromFrequency(int freq) {
        // Converts a centre frequency in MHz to a channel number. 2484 is the special case for
        // channel 14. Below it, 2.4 GHz channels are 5 MHz apart from 2407, so 2437 gives 6. Above
        // it, 5 GHz channels follow freq/5 - 1000, so 5180 gives 36.
        if (freq == 2484) {
            return 14;
        } else if (freq < 2484) {
            return (freq - 2407) / 5;
        } else {
            return freq / 5 - 1000;
        }
    }

    //****************************************** Fin calcular canal actual de wifi **********************************************************************************************************************


    // limpiar las etiquetas de texto.
    public void clearInfoTexts() {
        // Blanks every detail label refreshWifiInfo fills, including the second DNS one. The
        // header name, percentage and gauge are left as they were.
        txtNombreRed.setText("");
        txtRssi.setText("");
        txtIntensidadSignal.setText("");
        txtVelocidad.setText("");
        txtDireccionIP.setText("");
        txtDireccionMAC.setText("");
        txtPuertoEnlace.setText("");
        txtMascaraSubred.setText("");
        txtBSSID.setText("");
        txtFrecuencia.setText("");
        txtCanal.setText("");
        txtDNS.setText("");
        txtDNS2.setText("");
    }

    //**************************************** OBTENER DIRECCION MAC **********************************************************************************************************************
    public String getMacAddress() {
        try {
            // Walks all network interfaces and formats the hardware address of the one named
            // wlan0, compared case-insensitively. A null address gives an empty string. A lookup
            // exception gives the unknown label. No wlan0 at all also ends in an empty string.
            List<NetworkInterface> all = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();

                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits plus a colon; negative bytes
                        // print as their unsigned value, so 0xA4 shows A4.
                        res1.append(String.format("%02X:", b));
                    }
                    // Removes the trailing colon, so A4:5E: becomes A4:5E. The length check
                    // protects a zero-length address.
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception ex) {
            return getResources().getString(R.string.desconocido);
        }
        return "";
    }
    //**************************************** FIN OBTENER DIRECCION MAC **********************************************************************************************************************

    //**************************************** OBTENER MASCARA DE SUBRED **********************************************************************************************************************

    //Convertir Prefijo a Mascara de subred
    public static String prefixToNetmask(int netPrefix) {
        // Builds a dotted netmask from a prefix length by shifting all-ones left. With 24, -1 << 8
        // is 0xFFFFFF00, which the loop splits into 255.255.255.0.
        String netmask = "";
        // The shifted int holds the mask bits in its high end; the host bits are zeros.
        int shiftby = -1 << (32 - netPrefix);

        int[] addrBytes = new int[4];

        for (int j = 0; j < addrBytes.length; j++) {
            // >>> avoids sign extension, and byte j counted from the low end fills slot 3 - j, so
            // the most significant byte prints first.
            addrBytes[addrBytes.length - 1 - j] = (shiftby >>> (j * 8)) & 255;
        }

        netmask += Integer.toString(addrBytes[0]);
        for (int k = 1; k < addrBytes.length; k++) {
            netmask += "." + Integer.toString(addrBytes[k]);
        }
        return netmask;
    }

    // Obtiene mascara de subred
    public String getSubnetMask() {
        // Finds the interface address whose IPv4 text equals the current Wi-Fi IP and converts its
        // prefix length to a mask. It keeps the unknown label when nothing matches or when the
        // interface scan throws.
        String addressMask = getResources().getString(R.string.desconocido);
        try {

            for (Enumeration<?> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = (NetworkInterface) en.nextElement();

                if (networkInterface.isUp()) {
                    for (InterfaceAddress interfaceAddress :
                            networkInterface.getInterfaceAddresses()) {
                        InetAddress ipAddress = interfaceAddress.getAddress();
                        if (!ipAddress.isLoopbackAddress()) {
                            String ip = ipAddress.getHostAddress();
                            // indexOf(":") <= 0 treats any address without a colon as IPv4; IPv6
                            // text always has a colon after its first group.
                            boolean isIPv4 = ip.indexOf(":") <= 0; // check if it's ipv4
                            // The Wi-Fi interface is identified by matching its address against
                            // WifiInfo's IP, not by interface name. This relies on wifiInfo having
                            // been assigned by refreshWifiInfo.
                            if (isIPv4 && ip.equals(intToIp(wifiInfo.getIpAddress()))) { // the Wi-Fi interface
                                addressMask = prefixToNetmask(interfaceAddress.getNetworkPrefixLength());
                            }
                        }
                    }
                }


            }
        } catch (Exception e) {
        }
        // Every matching address overwrites the result, so the last match in the interface scan
        // wins.
        return addressMask;


    }
    //**************************************** FIN OBTENER MASCARA DE SUBRED **********************************************************************************************************************

    //Etiqueta de intesidad de WIFI

    public String getSignalLabel(int nivelIntensidad) {
        // Maps levels 0 to 4 from calculateSignalLevel to the no-coverage through excellent
        // strings. Any other value gets the unknown label.
        String intensidad = "";
        switch (nivelIntensidad) {

            case 0:
                intensidad = getResources().getString(R.string.sin_cobertura);
                break;
            case 1:
                intensidad = getResources().getString(R.string.baja_cobertura);
                break;
            case 2:
                intensidad = getResources().getString(R.string.buena);
                break;
            case 3:
                intensidad = getResources().getString(R.string.muy_buena);
                break;
            case 4:
                intensidad = getResources().getString(R.string.excelente);
                break;
            default:
                intensidad = getResources().getString(R.string.desconocido);

        }

        return intensidad;
    }

    /************************************ AD VIEW *************************************/

    // Ver intersticial según el contador que registra el objeto adPreferences.
    public void showInterstitialAd(){
        // Only display interstitial ad if it's loaded and not invalidated
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {

            // Invalidated or unloaded ads are never shown. In that case the counter is left
            // untouched.
            if(!interstitialAd.isAdInvalidated()) {
                // The display counter in adPreferences spaces out displays. Starting from 0, the
                // first two loaded ads only raise it to 1 and 2, and the third is shown and resets
                // it, so one in three loads is displayed.
                if (adPreferences.getAdCount() >= 2) {
                    adPreferences.setAdCount(0);
                    interstitialAd.show();
                } else {
                    adPreferences.setAdCount(adPreferences.getAdCount() + 1);
                }
            }
        }
    }

    // Cargar el anuncio intersticial
    public void loadInterstitialAd(){
        // Creates the interstitial with the placement id from resources. The listener's onAdLoaded
        // calls showInterstitialAd, so display is decided as soon as loading ends.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.intertitial_ad_id));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Interstitial ad failed to load
                String errorMessage = "Interstitial ad failed to load: " + adError.getErrorMessage();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded: the count decides whether it is displayed
                showInterstitialAd();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        interstitialAd.setAdListener(interstitialAdListener);
        // Loading is asynchronous. Only onAdLoaded leads to a display, and a load error just
        // builds a message.
        interstitialAd.loadAd();
    }

    public void openStorePage(String packageId){
        // Opens the web store listing for the given package with a view intent. The flags launch
        // it as a new task without an animation.
        String url = "https://play.google.com/store/apps/details?id="+packageId;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // NEW_TASK puts the store page in its own task; CLEAR_TOP drops activities above an
        // existing instance of the target.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // setTheme only works before the content view is created, so the stored color is read and
        // applied ahead of super.onCreate. The default "#306693" selects the blue theme.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        themeColor = prefs.getString("opcionTema", "#306693");
        // An unrecognised color leaves the manifest theme in place, because applyTheme has no
        // default action.
        applyTheme(themeColor);

        super.onCreate(savedInstanceState);
        //Establece pantalla completa
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.main_container);

        // initViews must run before setupListeners, because listeners are attached to the views it
        // finds. It also creates adPreferences, which the purchase check just below reads.
        initViews();//inicialización de vistas
        setupListeners();// inicialización de listeneners

        configureDrawer();
        startBannerSlideshow();

        //Funcionalidad anuncios
        if (!adPreferences.isPurchased()){
            // The ad SDK is initialised and both ad formats load only when no purchase is
            // recorded. After this, the location permission request starts the chain that leads to
            // the refresh timer.
            AudienceNetworkAds.initialize(this);
            loadInterstitialAd();
            loadBannerAd();
        }

        //Solicitar permisos GPS
        requestLocationPermission();

    }


    //**************************************** FUNCION DE INICIALICACIÓN LISTENERS **********************************************************************************************************************

    public void setupListeners() {

        // Configuracion servicio para mostrar la potencia WIFI
        serviceSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {

                // Turning the switch on starts the background signal service and turning it off
                // stops it. onResume re-syncs the switch with the service's actual state.
                if(isChecked){
                    startService(new Intent(MainActivity.this, BgServicesample.class));
                }else{
                    stopService(new Intent(MainActivity.this, BgServicesample.class));
                }

            }
        });


        linearservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        //Action on circle progress bar
        circleProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the gauge opens the detailed meter screen.
                startActivity(new Intent(MainActivity.this, MedidorGeneral.class));
            }
        });

        // Abre el navigation drawer
        startimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Gravity.LEFT opens the same drawer that closeDrawer treats as START in
                // left-to-right layouts.
                drawerLayout.openDrawer(Gravity.LEFT);


            }
        });

        // Configuración navigation drawer

        //WIFI LIST
        linearwifilist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MedidorGeneral.class));
                closeDrawer();

            }
        });

        // WIFI
        linearwifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation layout wifi
                openWifiSettings();
                closeDrawer();
            }
        });

        lineartheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThemeDialog();
                closeDrawer();


            }
        });


        linearrateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rateApp();
                closeDrawer();

            }
        });

        linearshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same permission-gated share flow as the exit dialog, except success closes the
                // drawer instead of a dialog.
                permissionHelper = new PermissionHelper(MainActivity.this);

                permissionHelper.checkPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Permission are granted
                        shareImage();
                        closeDrawer();
                    }

                    @Override
                    public void onDenied() {
                        // permission are denied
                        Toast.makeText(getApplicationContext(), "Please grant the Permission", Toast.LENGTH_SHORT).show();
                    }

                });


            }
        });

        linearremoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Start product purchase
                queryProducts();

            }
        });
    }
    //************************************* DIALOGO SELECCION DE TEMA *******************************************************************************

    public void showThemeDialog() {

        // Offers the eight theme colors in a 3-column picker with the current one preselected.
        // Every entry matches a case in applyTheme and applyThemeColors.
        ColorPicker colorPickerDialog = new ColorPicker(MainActivity.this);
        ArrayList<String> colorList = new ArrayList<>();
        colorList.add("#FE991F");
        colorList.add("#306693");
        colorList.add("#007828");
        colorList.add("#0097A7");
        colorList.add("#C62828");
        colorList.add("#D81A61");
        colorList.add("#7B1FA2");
        colorList.add("#72490B");

        colorPickerDialog.setColors(colorList);

        colorPickerDialog.setRoundColorButton(true);
        colorPickerDialog.setTitle(getResources().getString(R.string.titulo_dialogo_temas));
        colorPickerDialog.setColorButtonSize(60, 60);
        colorPickerDialog.setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {

            @Override
            public void onChooseColor(int position, int color) {

                // Choosing the current color again does nothing. Any other choice is saved and
                // followed by the restart prompt.
                if (color != Color.parseColor(themeColor)) {
                    //Modificar las preferencias del sistema para almacenar el tema seleccionado
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                    // Drops the alpha byte and prints six uppercase hex digits, so 0xFF306693
                    // becomes "#306693". This matches the case labels exactly.
                    editor.putString("opcionTema", String.format("#%06X", 0xFFFFFF & color));
                    editor.apply();

                    // Re-reads the value just written. apply() updates the in-memory preferences
                    // at once, so the new string is returned here.
                    themeColor = prefs.getString("opcionTema", "#306693");

                    // Mostrar dialogo de alerta
                    showRestartDialog();

                }

            }

            @Override
            public void onCancel() {

            }


        });

        // Parses the stored string so the picker can mark the current color. A malformed stored
        // value would throw here.
        colorPickerDialog.setDefaultColorButton(Color.parseColor(themeColor));
        colorPickerDialog.setColumns(3);

        colorPickerDialog.show();
    }

    //************************************* DIALOGO SELECCION DE TEMA *******************************************************************************

    //************************************* APLICAR TEMA SELECCIONADO *******************************************************************************

    public void applyTheme(String color) {

        // Selects the style for a stored color string before the content view is inflated.
        // Matching is exact and case-sensitive, so "#306693" works but a lowercase form would fall
        // to default.
        switch (color) {
            case "#306693":
                setTheme(R.style.AppThemeBlue);
                break;
            case "#FE991F":
                setTheme(R.style.AppTheme);
                break;
            case "#C62828":
                setTheme(R.style.AppThemeRed);
                break;

            case "#007828":
                setTheme(R.style.AppThemeGreen);
                break;

            case "#D81A61":
                setTheme(R.style.AppThemePink);
                break;
            case "#7B1FA2":
                setTheme(R.style.AppThemePurple);
                break;

            case "#0097A7":
                setTheme(R.style.AppThemeWaterBlue);
                break;

            case "#72490B":
                setTheme(R.style.AppThemeBrown);
                break;

            // Unknown colors keep whatever theme the manifest declares.
            default:

        }

    }
    /***********************************************************************************************************/

    //************************************ APLICAR LOS COLORES DEL TEMA ALMACENADOS EN LAS PREFERENCIAS DEL SISTEMA ***************************************************

    public void applyThemeColors(String color) {

        //Nombre de Red :
        txtNombreRed.setTextColor(Color.parseColor("#000000"));
        //RSSI
        txtRssi.setTextColor(Color.parseColor("#000000"));
        //Intensidad :
        txtIntensidadSignal.setTextColor(Color.parseColor("#000000"));
        //Velocidad Enlace:
        txtVelocidad.setTextColor(Color.parseColor("#000000"));
        //Direccion IP:
        txtDireccionIP.setTextColor(Color.parseColor("#000000"));
        //Direccion MAC
        txtDireccionMAC.setTextColor(Color.parseColor("#000000"));
        //Puerto Enlace
        txtPuertoEnlace.setTextColor(Color.parseColor("#000000"));
        //Mascara de Subred
        txtMascaraSubred.setTextColor(Color.parseColor("#000000"));
        //BSSID
        txtBSSID.setTextColor(Color.parseColor("#000000"));
        //Frecuencia:
        txtFrecuencia.setTextColor(Color.parseColor("#000000"));
        //Canal:
        txtCanal.setTextColor(Color.parseColor("#000000"));
        //DNS
        txtDNS.setTextColor(Color.parseColor("#000000"));
        //DNS 2
        txtDNS2.setTextColor(Color.parseColor("#000000"));

        // All detail labels and the drawer header are first set to black. Then the switch picks
        // the gauge's three-stop gradient for the theme color. "#303030" additionally switches the
        // text to white.
        linearHead.setBackgroundColor(Color.parseColor("#000000"));

        // Each array is light, base and dark tints of one theme color, handed to
        // CircleProgress.setColorScheme together with the text and track colors.
        String[] grad_array = {"#FDDB45", "#FE991F", "#FF6000"};
        String[] grad_array2 = {"#95CBF7", "#306693", "#0E5590"};
        String[] grad_array3 = {"#5AD684", "#007828", "#0B4E21"};
        String[] grad_array4 = {"#70CED8", "#0097A7", "#00646E"};
        String[] grad_array5 = {"#F17474", "#C62828", "#8F1616"};
        String[] grad_array6 = {"#FCA4C5", "#D81A61", "#B81250"};
        String[] grad_array7 = {"#DBA0F4", "#7B1FA2", "#611980"};
        String[] grad_array8 = {"#B68E50", "#72490B", "#583602"};

        // Keys match applyTheme's cases. Unmatched colors keep the gauge's existing scheme.
        switch (color) {

            case "#306693":

                circleProgress.setColorScheme(
                        "#000000", "#DADADA"
                        , grad_array2);
                break;

            case "#FE991F":

                circleProgress.setColorScheme(
                        "#000000", "#DADADA"
                        , grad_array);

                break;

            case "#007828":

                circleProgress.setColorScheme(
                        "#000000", "#DADADA"
                        , grad_array3);
                break;

            case "#0097A7":

                circleProgress.setColorScheme(
                        "#000000", "#DADADA"
                        , grad_array4);

                break;

            case "#C62828":

                circleProgress.setColorScheme(
                        "#000000", "#DADADA"
                        , grad_array5);

                break;

            case "#D81A61":

                circleProgress.setColorScheme(
                        "#000000", "#DADADA"
                        , grad_array6);
                break;

            case "#7B1FA2":

                circleProgress.setColorScheme(
                        "#000000", "#DADADA"
                        , grad_array7);
                break;

            case "#72490B":

                circleProgress.setColorScheme(
                        "#000000", "#DADADA"
                        , grad_array8);
                break;

            // The "#303030" scheme uses white gauge text with the orange gradient and repaints the
            // detail labels white for a dark background.
            case "#303030":


                circleProgress.setColorScheme(
                        "#FFFFFF", "#DADADA"
                        , grad_array);

                //Nombre de Red :
                txtNombreRed.setTextColor(Color.parseColor("#FFFFFF"));
                txtRssi.setTextColor(Color.parseColor("#FFFFFF"));
                //Intensidad :
                txtIntensidadSignal.setTextColor(Color.parseColor("#FFFFFF"));
                //Velocidad Enlace:
                txtVelocidad.setTextColor(Color.parseColor("#FFFFFF"));
                //Direccion IP:
                txtDireccionIP.setTextColor(Color.parseColor("#FFFFFF"));
                //Direccion MAC
                txtDireccionMAC.setTextColor(Color.parseColor("#FFFFFF"));
                //Puerto Enlace
                txtPuertoEnlace.setTextColor(Color.parseColor("#FFFFFF"));
                //Mascara de Subred
                txtMascaraSubred.setTextColor(Color.parseColor("#FFFFFF"));
                //BSSID
                txtBSSID.setTextColor(Color.parseColor("#FFFFFF"));
                //Frecuencia:
                txtFrecuencia.setTextColor(Color.parseColor("#FFFFFF"));
                //Canal:
                txtCanal.setTextColor(Color.parseColor("#FFFFFF"));
                //DNS
                txtDNS.setTextColor(Color.parseColor("#FFFFFF"));

                break;
            default:

        }

    }

    //************************************* FUNCION ACTUALIZAR INFORMACIÓN WIFI *******************************************************************************
    public void startRefreshTimer(int delayTime) {

        // Each tick, every delayTime ms within a 60-second window, refreshes the Wi-Fi details.
        // The result is assigned to countDownTimer so onBackPressed, the exit dialog and onDestroy
        // can cancel or restart it.
        countDownTimer =
                new CountDownTimer(60000, delayTime) {

                    public void onTick(long millisUntilFinished) {
                        refreshWifiInfo();

                    }

                    public void onFinish() {

                        refreshWifiInfo();
                        // Restarting from onFinish makes the 60-second window repeat indefinitely
                        // until something cancels countDownTimer. onFinish refreshes once more so
                        // the display has no gap.
                        countDownTimer.start();
                    }

                }.start();


    }

    //==================================================================================================================================================================================================================

    private boolean isServiceRunning(Class<?> serviceClass) {
        // Compares the service class name against each running service's component. This is how
        // onResume decides the switch position.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }



    public void loadBannerAd(){

        // Creates a 50 dp banner with the placement id from resources and adds it to
        // banner_container before loading. onDestroy releases it.
        adView = new AdView(this, getResources().getString(R.string.banner_ad_id), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Set an ad listener to track ad events
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad was loaded
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        // The listener callbacks take no action, so a failed load just leaves the container empty.
        adView.setAdListener(adListener);

        // Request an ad
        adView.loadAd();
    }

    public void initViews() {

        // Binds the views, creates adPreferences, colors the views for the current theme and hides
        // the frequency and channel rows below API 21. It finishes by connecting billing. onCreate
        // calls it after setContentView.
        viewPager=(ViewPager)findViewById(R.id.viewpager);
        // Uses the application context, so the ad and purchase state outlives this activity
        // instance.
        adPreferences = new AdPreferences(getApplicationContext());

        // Create a Bundle object
        Bundle bundle = new Bundle();

        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "MainActivity");

        FirebaseAnalytics.getInstance(this);

        circleProgress = (CircleProgress) findViewById(R.id.circleProgress);

        txtNombreRed = (CustomFontview) findViewById(R.id.txtNombreRed);
        txtRssi = (CustomFontview) findViewById(R.id.txtRssi);
        pertxt = (CustomFontview) findViewById(R.id.pertxt);
        wifinametxt = (CustomFontview) findViewById(R.id.wifinametxt);
        txtDNS2 = (CustomFontview) findViewById(R.id.txtDNS2);
        txtIntensidadSignal = (CustomFontview) findViewById(R.id.txtIntensidadSignal);
        txtVelocidad = (CustomFontview) findViewById(R.id.txtVelocidad);
        txtDireccionIP = (CustomFontview) findViewById(R.id.txtDireccionIP);
        txtDireccionMAC = (CustomFontview) findViewById(R.id.txtDireccionMAC);
        txtPuertoEnlace = (CustomFontview) findViewById(R.id.txtPuertoEnlace);
        txtMascaraSubred = (CustomFontview) findViewById(R.id.txtMascaraSubred);
        txtBSSID = (CustomFontview) findViewById(R.id.txtBSSID);
        txtFrecuencia = (CustomFontview) findViewById(R.id.txtFrecuencia);
        txtCanal = (CustomFontview) findViewById(R.id.txtCanal);
        txtDNS = (CustomFontview) findViewById(R.id.txtDNS);


        // Assigned here as well as in refreshWifiInfo, so enableWifi can use it before the first
        // refresh tick.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // floating action button
        startimg = (ImageView) findViewById(R.id.startimg);

        // navigation drawer
        linearHead =(LinearLayout)findViewById(R.id.linearhead);
        lineartheme =(LinearLayout)findViewById(R.id.lineartheme);
        linearshare =(LinearLayout)findViewById(R.id.linearshare);
        linearrateus =(LinearLayout)findViewById(R.id.linearrateus);
        linearservice =(LinearLayout)findViewById(R.id.linearservice);
        serviceSwitch=(SwitchButton)findViewById(R.id.serviceSwitch);
        linearremoveAds=(LinearLayout)findViewById(R.id.linearremoveAds);

        // Aplica los colores del tema seleccionado actualmente.
        applyThemeColors(themeColor);

        //Layout Frecuencia y canal

        layoutFrecuencia =(RelativeLayout)findViewById(R.id.layoutFrecuencia);
        layoutCanal=(RelativeLayout)findViewById(R.id.layoutCanal);

        // Below API 21, WifiInfo has no frequency, so these rows are hidden to match the guard in
        // refreshWifiInfo.
        if(android.os.Build.VERSION.SDK_INT <  Build.VERSION_CODES.LOLLIPOP){

            layoutFrecuencia.setVisibility(View.GONE);
            layoutCanal.setVisibility(View.GONE);
        }

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawerLayout = (Advance3DDrawerLayout) findViewById(R.id.drawer_layout);

        // Wifi
        linearwifi =(LinearLayout)findViewById(R.id.linearwifi);
        // Wifilist
        linearwifilist =(LinearLayout)findViewById(R.id.linearwifilist);
        // Configuracion
        LinearLayout linearconfig=(LinearLayout)findViewById(R.id.linearconfig);

        // Billing connects last, once the views it may toast over exist. The connection finishes
        // asynchronously.
        initBilling();
    }

    public void configureDrawer() {


        // The content view shrinks to 96 percent with rounded corners, elevation and a 15-degree
        // rotation while the start drawer is open.
        float lastScale = 0.96f;
        drawerLayout.setViewScale(GravityCompat.START, lastScale);
        drawerLayout.setRadius(GravityCompat.START, 20);
        drawerLayout.setViewElevation(GravityCompat.START, 8);
        drawerLayout.setViewRotation(GravityCompat.START, 15);

    }
    //======================================= DIALOGOS ALERTA ==============================================================================================================

    public void showRestartDialog() {

        // Re-reads the preferences so the dialog works with the color just saved by the theme
        // picker.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        themeColor = prefs.getString("opcionTema", "#306693");
        alertBuilder = new AlertDialog.Builder(MainActivity.this);

        //Inflate the custom layout/view
        View customView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.alerta, null);

        CustomFontview nombreApp = (CustomFontview) customView.findViewById(R.id.txtTituloAlerta);
        CustomFontview mensajeAlerta = (CustomFontview) customView.findViewById(R.id.txtResumenAlerta);
        LottieAnimationView animacionLottie = (LottieAnimationView) customView.findViewById(R.id.animacionLottie);

        animacionLottie.setAnimation("ajustes.json");
        nombreApp.setText(getResources().getString(R.string.app_name));
        mensajeAlerta.setText(getResources().getString(R.string.reiniciar_app));

        alertBuilder.setCancelable(false);

        alertBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {


            public void onClick(DialogInterface dialog, int id) {

                // finishAffinity closes every activity in the task, and a fresh MainActivity is
                // started. Its onCreate applies the saved theme before super.onCreate, which the
                // running instance cannot do.
                finishAffinity();
                Intent i = new Intent(MainActivity.this, MainActivity.class);
                startActivity(i);
            }
        });

        alertBuilder.setView(customView);
        alertBuilder.show();
    }

    //======================================= FIN DIALOGOS ALERTA ==============================================================================================================

}
