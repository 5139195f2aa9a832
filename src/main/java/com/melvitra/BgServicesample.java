/*
 * Runs as a started service that polls the Wi-Fi RSSI on a repeating CountDownTimer and turns it
 * into a 0-100 percentage. onCreate starts the timer. Every tick and every finish calls
 * refreshSignal, which reads the signal, speaks a warning through TextToSpeech when the percentage
 * is 1 to 30, and rebuilds an ongoing foreground notification. The timer restarts itself on
 * finish, so polling continues until onDestroy cancels it and shuts the speech engine down.
 * signalLevel is shared between refreshSignal and the asynchronous speech callback.
 */
package com.melvitra;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.trueapps.wifistrenthchecker.R;

import java.util.Locale;

public class BgServicesample extends Service {

    /**
     * Both Wi-Fi fields are reassigned on every refresh, so they hold only the manager and
     * connection snapshot from the latest reading.
     */
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;

    TextToSpeech tts;
    /**
     * Last computed percentage, from 0 to 100 because refreshSignal asks rssiToPercent for 101
     * levels; the speech callback also reads it later.
     */
    private int signalLevel;

    /**
     * Replaced by each startCountdown call; onFinish restarts whatever timer this field holds, and
     * onDestroy cancels it.
     */
    public CountDownTimer countDownTimer;

    /**
     * Tick period passed to the timer. It is read only when startMonitoring runs from onCreate, so
     * a later change needs a new startCountdown call.
     */
    public int refreshIntervalMs = 5000;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registers the channel that buildNotification names on Android O and later. Any exception is
     * swallowed, so the notification is still built with the channel id even when registration
     * fails.
     */
    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        try {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The id of the channel.
            String id = "wsr_channal";
            // The user-visible name of the channel.
            CharSequence name = "Booster";
            // The user-visible description of the channel.
            String description = "Device optimizer";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mChannel);
        } catch (Exception ignored) {

        }
    }

    public static boolean supportsChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    @SuppressLint("WrongConstant")
    public void refreshSignal() {

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        // With 101 levels the result runs from 0 to 100; for example, an RSSI of -75 dBm gives 50.
        signalLevel = rssiToPercent(wifiInfo.getRssi(), 101);

        // Speaks only for readings from 1 to 30, which rssiToPercent produces for RSSI from -99 to
        // -85 dBm; a reading of 0, meaning -100 dBm or weaker, stays silent.
        if (signalLevel <= 30 && signalLevel != 0) {

            // A new engine is created on every low reading, and the previous one is shut down.
            // Speech happens only in the asynchronous onInit, which reads signalLevel then, so a
            // later refresh can change the spoken number.
            if (tts != null) {
                tts.shutdown();
            }
            tts = new TextToSpeech(BgServicesample.this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        int result = tts.setLanguage(Locale.US);

                        if (result != TextToSpeech.LANG_MISSING_DATA
                                && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                            speak("Wifi Signal Strength is " + signalLevel + "Signal Strength is low");
                        }
                    }
                }
            });
        }
        // Keeps the service in the foreground with an ongoing notification, when one could be built.
        NotificationCompat.Builder notification = buildNotification("Signal Strength : " + signalLevel + "%");
        if (notification != null) {
            // Calling startForeground again with the same id replaces the notification shown, so
            // the percentage text updates on each refresh.
            startForeground(23, notification.build());
        }
    }

    /**
     * Polling starts as soon as the service is created. onStartCommand adds nothing, so repeated
     * start requests do not create extra timers.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Toast.makeText(this, "Background service is started App will warn you when signal is low", Toast.LENGTH_SHORT).show();
        startMonitoring();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(this, "Background Service Stopped", Toast.LENGTH_SHORT).show();
        // Cancelling stops further ticks and the self-restart in onFinish; without it,
        // refreshSignal would keep running after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (tts != null) {
            tts.shutdown();
        }
    }

    @SuppressLint("WrongConstant")
    public void startMonitoring() {
        startCountdown(refreshIntervalMs);
    }

    /**
     * Creates and starts a one-minute timer that ticks every millisInFuture milliseconds, so the
     * parameter is the tick interval, not the duration; the default 5000 ms gives about twelve
     * ticks a minute.
     */
    public void startCountdown(int millisInFuture) {
        countDownTimer = new CountDownTimer(1 * 60 * 1000,  // 1 minute, restarted on finish
                millisInFuture) {  // refresh interval

            @Override
            public void onFinish() {

                refreshSignal();
                // Restarts the same timer instance, so the one-minute cycle repeats until
                // onDestroy cancels it; the field has been assigned by the time the first minute
                // ends.
                countDownTimer.start();
            }

            @Override
            public void onTick(long millisUntilFinished) {

                refreshSignal();

            }
        }.start();
    }

    /**
     * QUEUE_FLUSH drops anything still queued on the engine, so only the latest message is spoken;
     * a null or empty message is replaced by a fixed fallback text.
     */
    private void speak(String message) {
        if (message == null || "".equals(message)) {
            message = "Content not available";
            tts.speak(message, TextToSpeech.QUEUE_FLUSH, null);
        } else {
            tts.speak(message, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Builds an ongoing notification with a custom layout whose stop image opens
     * servicestopActivity with the extra stopservice set to true. Both branches build the same
     * notification; only the API 26+ branch registers and names the channel, and it returns null
     * if anything throws.
     */
    @SuppressLint("WrongConstant")
    private NotificationCompat.Builder buildNotification(String remoteViewsText) {

        if (supportsChannels() == true) {
            try {
                Intent notificationIntent = new Intent(this, servicestopActivity.class);
                notificationIntent.putExtra("stopservice", "true");
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and refreshes
                // its extras on each rebuild instead of stacking new ones.
                PendingIntent stop = PendingIntent.getActivity(this, 23,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setSmallIcon(R.drawable.notification);
                builder.setPriority(-3);
                builder.setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.notification), 52, 52, false));
                builder.setOngoing(true);
                builder.setContentTitle("Booster").setTicker("Device optimizer");

                RemoteViews mContentView = new RemoteViews(this.getPackageName(), R.layout.custom_notification_sr);
                mContentView.setOnClickPendingIntent(R.id.stpimg, stop);
                mContentView.setTextViewText(R.id.notification_layout_tv_first, getResources().getString(R.string.app_name));
                mContentView.setTextViewText(R.id.notification_layout_tv_second, remoteViewsText);

                // The channel is created before its id is set, so on API 26+ the notification
                // posted by startForeground refers to a registered channel.
                createNotificationChannel();
                builder.setChannelId("wsr_channal");
                builder.setCustomContentView(mContentView);
                return builder;
            } catch (Exception ignored) {
                return null;
            }

        } else {
            Intent notificationIntent = new Intent(this, servicestopActivity.class);

            notificationIntent.putExtra("stopservice", "true");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent stop = PendingIntent.getActivity(this, 23,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(R.drawable.notification);
            builder.setPriority(-3);
            builder.setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.notification), 52, 52, false));
            builder.setOngoing(true);
            builder.setContentTitle("Booster").setTicker("Device optimizer");

            RemoteViews mContentView = new RemoteViews(this.getPackageName(), R.layout.custom_notification_sr);
            mContentView.setOnClickPendingIntent(R.id.stpimg, stop);
            mContentView.setTextViewText(R.id.notification_layout_tv_first, getResources().getString(R.string.app_name));
            mContentView.setTextViewText(R.id.notification_layout_tv_second, remoteViewsText);
            builder.setCustomContentView(mContentView);
            return builder;
        }
    }


    /**
     * START_NOT_STICKY lets the system leave the service stopped if it kills the process. The
     * intent itself is ignored because onCreate has already started polling.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    /**
     * Maps RSSI linearly from -100 dBm (0) to -50 dBm (levels - 1) and clamps values outside that
     * range.
     */
    public int rssiToPercent(int rssi, int levels) {
        if (rssi <= -100)
            return 0;
        else if (rssi >= -50)
            return levels - 1;
        else {
            // The integer product is divided by 50.0 and truncated: with rssi -51 and 101 levels,
            // 49 * 100 / 50 = 98; with -99 the result is 2.
            return (int) ((rssi - -100) * (levels - 1) / (float) (-50 - -100));
        }
    }

}
