/*
 * Screen that waits for a tap on its root layout and then moves on to a screen chosen by the type
 * string in its intent. createIntent stores that string under the key "type", and onCreate reads
 * it back. For "fast_closer" the screen finishes at once; for any other type it installs a click
 * listener that maps the type to a target activity, starts it and finishes. Back presses are
 * routed into that same click, so leaving by back also opens the target. A small map caches view
 * lookups by id.
 */
package com.dalleno.wallpapersgrizzly.ui.inter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalleno.wallpapersgrizzly.R;
import com.dalleno.wallpapersgrizzly.ViewIds;
import com.dalleno.wallpapersgrizzly.ui.congratulations.CongratulationsActivity;
import com.dalleno.wallpapersgrizzly.ui.main.MainActivity;
import com.dalleno.wallpapersgrizzly.ui.splash.SplashActivity;
import com.dalleno.wallpapersgrizzly.ui.welcome_back.WelcomeBackActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class InterNoClickActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Created on first use in findCachedViewById; maps view ids to the views found for them.
     */
    private HashMap viewCache;

    public static final class Companion {

        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Writes the type under the same "type" key that onCreate reads.
         */
        public static final Intent createIntent(Context context, String type) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(type, "type");
            Intent intent = new Intent(context, InterNoClickActivity.class);
            intent.putExtra("type", type);
            return intent;
        }
    }

    public InterNoClickActivity() {
        // The layout id goes to the superclass constructor, so onCreate needs no setContentView
        // call.
        super(R.layout.activity_transparent);
    }

    /**
     * Each id is looked up once and stored; a null lookup is stored too, but because a miss is
     * detected by a null check, that id is looked up again on the next call.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Super is not called, so back does not just close this screen: it performs the root click,
     * which starts the target and finishes. For "fast_closer" no listener is set, so the click
     * does nothing.
     */
    @Override
    public void onBackPressed() {
        ((ConstraintLayout) findCachedViewById(ViewIds.rootLayout)).callOnClick();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A missing extra makes checkNotNull throw, so every launch must set "type", as
        // createIntent does.
        final String type = getIntent().getStringExtra("type");
        Intrinsics.checkNotNull(type);
        Intrinsics.checkNotNullExpressionValue(type, "intent.getStringExtra(KEY_TYPE)!!");
        // No listener is installed in this case, and finish() closes the screen right away.
        if (Intrinsics.areEqual(type, "fast_closer")) {
            finish();
        } else {
            ((ConstraintLayout) findCachedViewById(ViewIds.rootLayout)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent;
                    // Any type not listed, such as an empty string, falls to the default and opens
                    // MainActivity.
                    switch (type) {
                        case "congratulations":
                            intent = new Intent(InterNoClickActivity.this, CongratulationsActivity.class);
                            break;
                        case "splash":
                            intent = new Intent(InterNoClickActivity.this, SplashActivity.class);
                            break;
                        case "inter_launcher":
                            intent = new Intent(InterNoClickActivity.this, InterLauncherActivity.class);
                            break;
                        case "welcome_back":
                            intent = new Intent(InterNoClickActivity.this, WelcomeBackActivity.class);
                            break;
                        default:
                            intent = new Intent(InterNoClickActivity.this, MainActivity.class);
                            break;
                    }
                    // An existing copy of the target screen is reused rather than stacked again.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The target is started before this screen finishes, so closing here hands
                    // over to it rather than back to whatever screen lies below.
                    InterNoClickActivity.this.startActivity(intent);
                    InterNoClickActivity.this.finish();
                }
            });
        }
    }
}
