package config;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import app.data.SerializableRecord;
import app.job.ResourceProperties;
import com.pelvazo.library.Randomizer;
import records.RecordManager;

/** Settings: defaults from a properties resource, overridden by values put (with persist: kept in RMS) */
public final class Config {

    private static final String STORE = "pz_config";

    private final ResourceProperties defaults;
    private final Hashtable values = new Hashtable();

    public Config(String defaultsResource) {
        defaults = new ResourceProperties(defaultsResource);

        SerializableRecord[] saved = RecordManager.loadAll(STORE, null);
        for (int i = 0; saved != null && i < saved.length; i++) {
            values.put(saved[i].getName(), fromUtf8(saved[i].getData()));
        }

        if (get("device.id") == null) {
            put("device.id", "pz" + Long.toString(System.currentTimeMillis(), 36)
                    + Integer.toString(Randomizer.getInstance().nextInt(1679616), 36), true);
        }
    }

    public String get(String key) {
        Object value = values.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return (String) value;
    }

    public String getString(String key) {
        return get(key);
    }

    /** 0 when absent or not a number */
    public int getInt(String key) {
        try {
            return Integer.parseInt(get(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        return "true".equals(get(key));
    }

    /** A null value removes the setting */
    public void put(String key, String value, boolean persist) {
        if (value == null) {
            values.remove(key);
            if (persist) {
                RecordManager.delete(STORE, key);
            }
            return;
        }
        values.put(key, value);
        if (persist) {
            try {
                RecordManager.save(STORE, key, value.getBytes("UTF-8"), true);
            } catch (UnsupportedEncodingException e) {
                RecordManager.save(STORE, key, value.getBytes(), true);
            }
        }
    }

    private static String fromUtf8(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }
}
