package com.elvovia.ad.internal.omid;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The OMID JS libraries kept on disk, one file per key.
 */
public final class OmidJsStore {
    public final File directory;

    public OmidJsStore(File directory) {
        this.directory = directory;
    }

    /**
     * The library stored under the key, or null when there is none.
     */
    public String load(String key) {
        // Any read failure, including a missing file, comes back as null, so callers cannot tell
        // an absent library from an unreadable one.
        try {
            return new String(Files.readAllBytes(new File(directory, key).toPath()), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            return null;
        }
    }
}
