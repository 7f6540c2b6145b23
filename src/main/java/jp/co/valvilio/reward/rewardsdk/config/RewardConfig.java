/*
 * Singleton over reward.properties, loaded lazily on the first getInstance call.
 */
package jp.co.valvilio.reward.rewardsdk.config;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read once from reward.properties beside this class on the classpath.
 */
public class RewardConfig {

    private static RewardConfig instance;
    private final Properties properties = new Properties();

    private RewardConfig() {
        // A missing file gives a null stream, and loading from it throws NullPointerException;
        // that is caught along with read errors, so the properties stay empty.
        try (InputStream stream = RewardConfig.class.getResourceAsStream("reward.properties")) {
            properties.load(stream);
        } catch (IOException | NullPointerException e) {
            Log.w("RewardConfig", "reward.properties could not be read");
        }
    }

    /**
     * synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized RewardConfig getInstance() {
        if (instance == null) {
            instance = new RewardConfig();
        }
        return instance;
    }

    public String getValue(String key) {
        return properties.getProperty(key);
    }

    public Environment getEnvironment() {
        // An absent key means PRD; a value that is not an exact constant name, such as "prd",
        // makes valueOf throw IllegalArgumentException.
        return Environment.valueOf(properties.getProperty("environment", Environment.PRD.name()));
    }
}
