package app.task;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The library's store: values are kept in memory and each is written, by Java serialization, to a
 * file of its key in the app's files dir, so they survive a restart.
 */
public class CacheHelper {
    private final File dir;
    private final Map<String, Object> values = new HashMap<>();

    public CacheHelper(Context context) {
        dir = new File(context.getFilesDir(), "task_cache");
        dir.mkdirs();
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
        File file = new File(dir, key);
        if (value == null) {
            file.delete();
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject((Serializable) value);
        } catch (Exception e) {
            Logger.error("CacheHelper put " + key + " error:" + e.getMessage());
        }
    }

    public synchronized Object get(String key) {
        if (!values.containsKey(key)) {
            File file = new File(dir, key);
            Object value = null;
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    value = in.readObject();
                } catch (Exception e) {
                    Logger.error("CacheHelper get " + key + " error:" + e.getMessage());
                }
            }
            values.put(key, value);
        }
        return values.get(key);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }
}
