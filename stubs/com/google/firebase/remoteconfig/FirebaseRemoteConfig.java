// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served here): it replaces the
// Remote Config server. Parameters come from the .properties file that the system property "remote.config" names.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Properties activated = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Void> reset() {
        activated.clear();
        return Tasks.forResult(null);
    }

    /**
     * Reads the file on every call and yields true on success, whereas Firebase yields false when
     * the fetched values were already activated.
     */
    public Task<Boolean> fetchAndActivate() {
        String path = System.getProperty("remote.config");
        if (path == null) {
            return Tasks.forException(new IOException("no remote.config file named"));
        }
        Properties fetched = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(path))) {
            fetched.load(reader);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        activated.clear();
        activated.putAll(fetched);
        return Tasks.forResult(true);
    }

    public String getString(String key) {
        return activated.getProperty(key, "");
    }
}
