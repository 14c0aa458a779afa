/*
 * Image sticker: the bitmap sits in a single ImageView child of the movable frame, with the
 * description set as its content description. The frame takes the touches, while contentView is
 * the view whose rotation and image alpha change.
 */
package com.pellerel.babysharkaquaruimmaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A movable image sticker. contentView shows the bitmap, so the sticker panel's bars rotate it and
 * set its image alpha.
 */
public class StickerView extends MovableStickerView {
    public ImageView contentView;

    /**
     * description is read out for the image; frameWidthDp is the width of the selected frame.
     */
    public StickerView(Context context, Bitmap bitmap, CharSequence description, int frameWidthDp) {
        super(context, frameWidthDp);
        contentView = new ImageView(context);
        contentView.setImageBitmap(bitmap);
        contentView.setContentDescription(description);
        addView(contentView);
    }
}
