// Stand-in for Firebase Remote Config: values come from a local properties file (system property
// remote.config.file, default stubs/remote-config.properties); a missing or unreadable file fails the fetch.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private volatile Properties activated = new Properties();

    private FirebaseRemoteConfig() {}

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Listeners added without an executor run on the main thread (play-services-tasks does that). */
    public Task<Boolean> fetchAndActivate() {
        String path = System.getProperty("remote.config.file", "stubs/remote-config.properties");
        Properties fetched = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            fetched.load(in);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        activated = fetched;
        // Always true here; Firebase gives false when the fetched values were already activated.
        return Tasks.forResult(true);
    }

    /** Settings change nothing here: every fetch reads the file. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** "" when the key is absent. */
    public String getString(String key) {
        return activated.getProperty(key, "");
    }

    /** 0 when the key is absent or not a number. */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
