/*
 * Splits a sticker's input into two callbacks: a View click is forwarded to onTap, while
 * MovableStickerView calls onSelect directly on touch down.
 */
package com.pellerel.babysharkaquaruimmaker;

import android.view.View;

/**
 * Listener of a sticker view. A click is a tap. onSelect runs when a touch on the sticker begins,
 * before the sticker shows itself selected.
 */
public abstract class StickerClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onTap(v);
    }

    public abstract void onTap(View v);

    public abstract void onSelect(View v);
}
