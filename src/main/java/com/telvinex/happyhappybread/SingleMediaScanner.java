package com.telvinex.happyhappybread;

import android.media.MediaScannerConnection;

/**
 * Asks the media scanner to scan one file, so that it shows up in the gallery.
 */
public class SingleMediaScanner {

  /**
   * Returns true once the scan is handed to the media scanner, which runs it in the background.
   */
  public boolean scanFile(String path) {
    MediaScannerConnection.scanFile(HHBread.activity, new String[] { path }, null, null);
    return true;
  }
}
