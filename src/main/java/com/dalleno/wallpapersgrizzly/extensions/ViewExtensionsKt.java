/*
 * Static helpers for views. One sets a CustomSwitch's checked state while its listener is
 * detached, then reattaches it. The other starts an endlessly repeating rotation loaded from the
 * rotation animation resource.
 */
package com.dalleno.wallpapersgrizzly.extensions;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dalleno.wallpapersgrizzly.R;
import com.dalleno.wallpapersgrizzly.view.CustomSwitch;

import kotlin.jvm.internal.Intrinsics;

public final class ViewExtensionsKt {
    // Sets the checked state without notifying the listener
    public static final void changeState(CustomSwitch customSwitch, boolean z, CustomSwitch.onDraggableSwitchListener switchlistener) {
        Intrinsics.checkNotNullParameter(customSwitch, "$this$changeState");
        Intrinsics.checkNotNullParameter(switchlistener, "listener");
        customSwitch.setOnDraggableSwitchListener(null);
        customSwitch.setChecked(z);
        // The listener given here is installed afterwards, so it replaces whatever listener the
        // switch had before; it must be non-null.
        customSwitch.setOnDraggableSwitchListener(switchlistener);
    }

    public static final void rotate(View view) {
        Intrinsics.checkNotNullParameter(view, "$this$rotate");
        Animation loadAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.rotation);
        Intrinsics.checkNotNullExpressionValue(loadAnimation, "animation");
        // With Integer.MAX_VALUE repeats the rotation runs on until the view's animation is
        // cleared or replaced.
        loadAnimation.setRepeatCount(Integer.MAX_VALUE);
        view.startAnimation(loadAnimation);
    }
}
