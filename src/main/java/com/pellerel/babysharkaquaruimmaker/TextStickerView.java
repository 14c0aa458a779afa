/*
 * Text sticker: a single TextView child holding white, default-typeface text at size 30, centred
 * and padded on all sides, inside a movable frame whose selected stroke is 1 dp wide.
 */
package com.pellerel.babysharkaquaruimmaker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A movable text sticker. The text controls style textView, and the shadow bar redraws its shadow
 * from shadowRadius, shadowDx, shadowDy and shadowColor. The activity, the text panel and the Text
 * button are taken as the caller hands them; the sticker's own work needs none of them.
 */
public class TextStickerView extends MovableStickerView {
    public TextView textView;
    /**
     * The shadow values are kept apart from textView, so one control can change a single value and
     * redraw the shadow from all four; the radius starts at 0.
     */
    public float shadowRadius = 0;
    public float shadowDx = 2;
    public float shadowDy = 2;
    public int shadowColor = Color.BLACK;

    public TextStickerView(Context context, EditActivity activity, String text, View textDialog, ImageView textButton) {
        super(context, 1);
        textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(30);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(Typeface.DEFAULT);
        textView.setGravity(Gravity.CENTER);
        // The padding is 8 dp turned into pixels with the screen density and rounded, e.g. 22 px
        // at density 2.75.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        addView(textView);
    }
}
