/*
 * Stores the interstitial counter under "setAd" and the purchase flag under "purchase" in a
 * private preferences file named "filename". When nothing has been saved yet, reads return 0 and
 * false.
 */
package com.melvitra;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPreferences {
    SharedPreferences prefs ;

    public AdPreferences(Context context){
        prefs = context.getSharedPreferences("filename", Context.MODE_PRIVATE);
    }
    public void setAdCount(int count){
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("setAd", count);
        // commit writes synchronously, so a getAdCount call made right after this already sees the
        // new count.
        editor.commit();
    }
    public Boolean isPurchased(){
        return prefs.getBoolean("purchase", false);
    }

    public int getAdCount(){
        return prefs.getInt("setAd", 0);
    }

    public void setPurchased(Boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("purchase", value);
        editor.commit();
    }
}
