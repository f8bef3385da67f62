/*
 * Thin static wrapper over Bitmap.createBitmap, giving a new mutable bitmap of the given size and
 * pixel config.
 */
package com.talmeria.videouget.video;

import android.graphics.Bitmap;

/**
 * Allocates the bitmaps that VideoPreviewView scales its frames into.
 */
public class BitmapCreator {

    public static Bitmap create(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }
}
