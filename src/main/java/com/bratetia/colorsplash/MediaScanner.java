/*
 * Asks the media scanner to index one file. setConnection must be called before the connection
 * reaches onMediaScannerConnected, which then scans filePath. onScanCompleted disconnects only
 * when the reported path equals that same file.
 */
package com.bratetia.colorsplash;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    MediaScannerConnection connection;
    String filePath;
    public MediaScanner(String path){
        filePath = path;
    }
    public void setConnection(MediaScannerConnection conn){
        connection = conn;
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(filePath, null);
    }

    @Override
    public void onScanCompleted(String s, Uri uri) {
        if(s.equals(filePath)){
            // Service disconnect...
            connection.disconnect();
        }
    }
}
