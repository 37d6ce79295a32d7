/*
 * Keeps each value as Java-serialized bytes, both in a map and in one file per key under
 * files/task_cache. Both public methods are synchronized on the instance, so two instances over
 * the same folder share the files but not their maps.
 */
package app.task;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The library's store. Each value is kept serialized, in memory and in a file of its key in the
 * app's files dir, so it survives a restart; get returns a new copy, which changes only through
 * put.
 */
public class CacheHelper {
    private final File dir;
    private final Map<String, byte[]> values = new HashMap<>();

    public CacheHelper(Context context) {
        dir = new File(context.getFilesDir(), "task_cache");
        // Created at once so that put can write its file without checking.
        dir.mkdirs();
    }

    public synchronized void put(String key, Object value) {
        File file = new File(dir, key);
        // A null value deletes the file and records null in the map, so get answers null without
        // reading the disk again.
        if (value == null) {
            values.put(key, null);
            file.delete();
            return;
        }
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
            out.flush();
            // The map changes before the file is written: if only the file write fails, this
            // process sees the new value but a restart does not. A value that cannot be serialized
            // leaves both unchanged.
            values.put(key, bytes.toByteArray());
            try (FileOutputStream stream = new FileOutputStream(file)) {
                stream.write(values.get(key));
            }
        } catch (Exception e) {
            Logger.error("CacheHelper put " + key + " error:" + e.getMessage());
        }
    }

    public synchronized Object get(String key) {
        try {
            // The first get of a key reads its file, or records null when there is no file.
            if (!values.containsKey(key)) {
                File file = new File(dir, key);
                values.put(key, file.exists() ? read(file) : null);
            }
            byte[] data = values.get(key);
            if (data == null) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
                // Deserializing on every call is what makes each returned object a fresh copy.
                return in.readObject();
            }
        } catch (Exception e) {
            Logger.error("CacheHelper get " + key + " error:" + e.getMessage());
            return null;
        }
    }

    private static byte[] read(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        return data;
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }
}
