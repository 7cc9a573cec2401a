/*
 * Decodes a drawable resource on the calling thread and sets it as an ImageView's bitmap.
 */
package com.galvelio.diniya16;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads a screen's background image.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void loadBackground(ImageView view, Resources resources, int drawableId) {
        view.setImageBitmap(BitmapFactory.decodeResource(resources, drawableId));
    }

}
