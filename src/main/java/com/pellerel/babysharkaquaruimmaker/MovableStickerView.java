/*
 * Base of every draggable sticker: it turns its own touch stream into select, drag and tap. On
 * touch down it calls the listener's onSelect, shows itself selected, and records where the finger
 * and the view started. Each move places the view at its start position plus the finger's raw
 * offset, but only once the offset passes the touch slop. On lift, a click is performed only if no
 * drag happened. select and deselect show the state by setting or clearing a yellow stroke as the
 * foreground, drawn over the content.
 */
package com.pellerel.babysharkaquaruimmaker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A sticker in rootLayout. A touch that begins on it calls its listener's onSelect and then shows
 * it selected; dragging moves it; lifting without having moved is a click.
 */
abstract class MovableStickerView extends FrameLayout {
    private final GradientDrawable selectedFrame = new GradientDrawable();
    private final int touchSlop;
    private StickerClickListener listener;
    /**
     * Raw screen position of the finger at ACTION_DOWN and the view's X and Y at that moment;
     * every move is measured from these, not from the previous event.
     */
    private float downRawX, downRawY, startX, startY;
    private boolean moved;

    MovableStickerView(Context context, int frameWidthDp) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // frameWidthDp is turned into pixels with the screen density and rounded, e.g. 1 dp at
        // density 2.75 gives a 3 px stroke.
        selectedFrame.setStroke(Math.round(frameWidthDp * getResources().getDisplayMetrics().density), Color.YELLOW);
    }

    /**
     * The listener is kept twice: the View click path reaches onClick through performClick, and
     * the typed field lets onTouchEvent call onSelect.
     */
    public void setOnClickListener(StickerClickListener listener) {
        super.setOnClickListener(listener);
        this.listener = listener;
    }

    public void select() {
        setSelected(true);
        setForeground(selectedFrame);
    }

    public void deselect() {
        setSelected(false);
        setForeground(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // onSelect runs before select(), so whatever the listener does to selection is
                // followed by this sticker ending up selected.
                if (listener != null)
                    listener.onSelect(this);
                select();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Once moved is set, the slop is no longer checked, so the sticker keeps following
                // the finger even back inside it. E.g. with a slop of 8, an offset of (60, 40) has
                // length 72 and starts the drag.
                if (moved || Math.hypot(dx, dy) > touchSlop) {
                    moved = true;
                    setX(startX + dx);
                    setY(startY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved)
                    performClick();
                break;
        }
        // Every event is consumed, so MOVE and UP keep arriving after DOWN.
        return true;
    }
}
