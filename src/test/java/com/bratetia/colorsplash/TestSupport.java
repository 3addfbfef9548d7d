package com.bratetia.colorsplash;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * What the tests share: clearing the state that outlives a test in one Robolectric sandbox, and
 * a test photo as a file of the app.
 */
final class TestSupport {

    /**
     * Resets the purchase flags, the billing stand-in's test state and FileProvider's roots,
     * which name the previous test's own folders.
     */
    static void reset() throws Exception {
        LandingActivity.adRemoved = false;
        LandingActivity.hdUnlocked = false;
        SplashActivity.isAdRemoved = false;
        BillingClient.resetTest();
        // getDeclaredField throws NoSuchFieldException if an androidx version names this private
        // field otherwise.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Writes the photo as a PNG in the app's cache folder. */
    static Uri savePhoto(Bitmap photo) throws Exception {
        // The name is fixed, so each call overwrites the last photo and returns the same Uri.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
