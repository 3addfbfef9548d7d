/*
 * Reads the whole stream and decodes the image at full resolution, then rescales it with
 * filtering. A stream that cannot be decoded becomes an IOException.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an image Uri so that its longer side is the given size.
 */
public class BitmapLoader {

    public static Bitmap loadScaledBitmap(Uri uri, int size, Context context) throws IOException {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        // For example, a 1200x900 image with size 512 gets scale 512/1200 and becomes 512x384. A
        // size larger than the longer side enlarges the image.
        float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
