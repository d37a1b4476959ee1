/*
 * Builds the whole switch in code: the FrameLayout's background is a rounded GradientDrawable
 * track, and a white oval child view is the thumb. The click listener set in the constructor flips
 * checked through setChecked. setChecked repaints through showChecked and then notifies the
 * listener. The thumb moves by a change of its layout gravity, with no animation.
 */
package com.dalleno.wallpapersgrizzly.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A plain on/off switch: a rounded track with a round thumb at its start (off) or end (on). A click
 * toggles it; setChecked tells the listener the new state.
 */
public class CustomSwitch extends FrameLayout {

    public interface onDraggableSwitchListener {
        void onCheckedChanged(boolean checked);
    }

    private final GradientDrawable track = new GradientDrawable();
    private final View thumb;
    private boolean checked;
    private onDraggableSwitchListener listener;

    public CustomSwitch(Context context) {
        this(context, null);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are in dp, turned into pixels: track radius 24 dp, thumb 36 dp with a 6 dp margin
        // on each side.
        float density = getResources().getDisplayMetrics().density;
        track.setCornerRadius(24 * density);
        setBackground(track);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(Color.WHITE);
        thumb = new View(context);
        thumb.setBackground(round);
        int size = (int) (36 * density);
        LayoutParams params = new LayoutParams(size, size);
        int margin = (int) (6 * density);
        params.setMargins(margin, margin, margin, margin);
        addView(thumb, params);
        // A click negates the current state; showChecked below draws the starting off state
        // without notifying anyone.
        setOnClickListener(v -> setChecked(!checked));
        showChecked();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        showChecked();
        // setChecked notifies even when the value is unchanged or set from code; with no listener
        // set, changes are silent.
        if (listener != null) {
            listener.onCheckedChanged(checked);
        }
    }

    public void setOnDraggableSwitchListener(onDraggableSwitchListener listener) {
        this.listener = listener;
    }

    private void showChecked() {
        // Opaque ARGB colours: green when on, grey when off.
        track.setColor(checked ? 0xFF4CAF50 : 0xFF9E9E9E);
        LayoutParams params = (LayoutParams) thumb.getLayoutParams();
        // Setting the layout params again requests a new layout, which moves the thumb to the end
        // when on and to the start when off.
        params.gravity = Gravity.CENTER_VERTICAL | (checked ? Gravity.END : Gravity.START);
        thumb.setLayoutParams(params);
    }
}
