// Stand-in for Tencent's MMKV (served only with Android-native libraries that no JVM loads):
// a key-value store kept as a properties file under getRootDir().
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MMKV {

    private static String rootDir;

    private final File file;

    private MMKV(File file) {
        this.file = file;
    }

    public static String initialize(Context context) {
        rootDir = new File(context.getFilesDir(), "mmkv").getAbsolutePath();
        return rootDir;
    }

    public static String getRootDir() {
        return rootDir;
    }

    /**
     * When initialize() has not run, rootDir is null and this stub quietly uses a file path
     * relative to the working directory, unlike MMKV, which throws IllegalStateException.
     */
    public static MMKV defaultMMKV() {
        return new MMKV(new File(rootDir, "mmkv.default"));
    }

    private Properties load() {
        Properties values = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    public String getString(String key, String defaultValue) {
        return load().getProperty(key, defaultValue);
    }

    public boolean encode(String key, String value) {
        Properties values = load();
        values.setProperty(key, value);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
