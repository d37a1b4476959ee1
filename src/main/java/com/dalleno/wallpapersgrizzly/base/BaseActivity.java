/*
 * Base for screens whose layout id comes in through the constructor. On every resume it opens the
 * welcome-back screen if the shared cached value asks for it, then clears that request.
 */
package com.dalleno.wallpapersgrizzly.base;

import android.annotation.SuppressLint;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.dalleno.wallpapersgrizzly.Delegate;
import com.dalleno.wallpapersgrizzly.ui.welcome_back.WelcomeBackActivity;

@SuppressLint("Registered")
public abstract class BaseActivity extends AppCompatActivity {
    public BaseActivity(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Delegate.CachedValue welcomeBack = Delegate.cachedValue;
        if (welcomeBack.shouldShowWelcomeBack()) {
            startActivity(new Intent(this, WelcomeBackActivity.class));
        }
        // This is cleared after each resume, whether or not the screen was started, so resuming
        // again on return from the welcome-back screen does not start it a second time.
        welcomeBack.setShowWelcomeBack(false);
    }
}
