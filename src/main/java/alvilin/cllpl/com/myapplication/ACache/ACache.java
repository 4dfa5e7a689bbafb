/*
 * Keeps strings on disk, one file per key under the app cache directory's ACache folder, each file
 * named by the key's hash code. Each file holds the expiry time in milliseconds, a newline, then
 * the value, so a value may itself contain newlines. get hands out one shared instance. put writes
 * the expiry line and the value. getAsString reads them back and deletes the file once it has
 * expired or cannot be read.
 */
package alvilin.cllpl.com.myapplication.ACache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A string cache on disk with a lifetime per value: a value is returned until its time runs out,
 * then it is deleted and null is returned.
 */
public class ACache {
    private static ACache instance;
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        if (instance == null || !instance.dir.equals(dir)) {
            instance = new ACache(dir);
        }
        return instance;
    }

    /** saveTime is the lifetime in seconds. */
    public synchronized void put(String key, String value, int saveTime) {
        // The long multiplication keeps large lifetimes from overflowing int: 3,000,000 seconds is
        // 3,000,000,000 ms, which is past int's limit. A lifetime of 0 counts as expired on the
        // next read.
        long expiry = System.currentTimeMillis() + saveTime * 1000L;
        try {
            Files.write(file(key).toPath(), (expiry + "\n" + value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) return null;
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            int split = text.indexOf('\n');
            if (System.currentTimeMillis() >= Long.parseLong(text.substring(0, split))) {
                file.delete();
                return null;
            }
            return text.substring(split + 1);
        } catch (IOException | RuntimeException e) {
            file.delete();
            return null;
        }
    }

    private File file(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
