/*
 * Opens a screen that stops BgServicesample if it is running, then closes itself. If the service
 * is not running, the activity stays open showing its layout.
 */
package com.melvitra;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.trueapps.wifistrenthchecker.R;

public class servicestopActivity extends AppCompatActivity {

    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Looks for a running service whose class name matches the given class exactly.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicestop);

        if(isServiceRunning(BgServicesample.class)){
            Intent i = new Intent(this, BgServicesample.class);
            stopService(i);
            finish();
        }
    }
}
