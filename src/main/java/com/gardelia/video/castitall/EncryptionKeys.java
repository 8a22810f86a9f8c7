/*
 * Provides one secret key and one IV, kept as encoded strings in two AppPrefs entries so the same
 * values survive restarts. Both getters load them lazily through initKeys, using the host
 * application's context, and initKeys creates and stores new values when either entry is missing
 * or empty.
 */
package com.gardelia.video.castitall;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garvelin.android.utils.AppSupport;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

import unnamed.CryptoUtils;

public class EncryptionKeys {

    private static final String TAG = "q1";

    // Script tag that loads ibfunctions.js from the browser's script path
    public static final String injectScript = "<script src=\""+ WebBrowser.jsLibraryPath +"ibfunctions.js\"></script>";
    public static byte[] iv = null;
    public static SecretKey secretKey = null;

    /**
     * Returns null if initialization fails, so callers have to handle a null key.
     */
    public static SecretKey getSecretKey() {
        if(secretKey == null) {
            initKeys(AppSupport.getHost().getApplication());
        }
        return secretKey;
    }

    /**
     * Reuses stored values only when both entries are present and non-empty; otherwise it
     * generates both, overwriting any lone stored one. The key is saved before the IV is
     * generated, so a failure at that step leaves a saved key and a null iv.
     */
    static void initKeys(Context application) {
        if(AppPrefs.getPreferences(application).contains("webvideo.ek") && !TextUtils.isEmpty(AppPrefs.getPreferences(application).getString("webvideo.ek", null))
            && (AppPrefs.getPreferences(application).contains("webvideo.ei") && !TextUtils.isEmpty(AppPrefs.getPreferences(application).getString("webvideo.ei", null)))) {
            secretKey = CryptoUtils.decodeKey(AppPrefs.getPreferences(application).getString("webvideo.ek", null));
            iv = CryptoUtils.decodeBytes(AppPrefs.getPreferences(application).getString("webvideo.ei", null));
        } else {
            try {
                SecretKey createdSecretKey = CryptoUtils.generateKey();
                String encodedSecret = CryptoUtils.encodeKey(createdSecretKey);
                AppPrefs.edit2(application).putString("webvideo.ek", encodedSecret).apply();
                secretKey = createdSecretKey;

                byte[] ivB = CryptoUtils.generateIv();
                String encodedIV = CryptoUtils.encodeBytes(ivB);
                AppPrefs.edit2(application).putString("webvideo.ei", encodedIV).apply();
                iv = ivB;
            } catch(GeneralSecurityException e) {
                Log.w(TAG,"Error generating keys ", e);
                AppSupport.logException(e);
            }
        }


        // Only a missing key triggers the error toast; a null iv on its own is not reported here.
        if(secretKey == null) {
            AppSupport.logException(new Exception("Enc keys are null"));
            Log.w(TAG, "Showing unexpected error because enc keys are null");
            Toast.makeText(application, application.getString(R.string.generic_error_contact_support), Toast.LENGTH_LONG).show();
        }
    }

    public static byte[] getIv() {
        if(iv == null) {
            initKeys(AppSupport.getHost().getApplication());
        }
        return iv;
    }

}
