package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Named values (the game's config, a page's or a switch's data) kept in a Bundle.
 */
public class DataBundle {

    private final Bundle data;

    public DataBundle() {
        this(new Bundle());
    }

    public DataBundle(Bundle data) {
        this.data = data == null ? new Bundle() : data;
    }

    public Bundle getData() {
        return data;
    }

    public void putStringData(String key, String value) {
        data.putString(key, value);
    }

    public String getStringData(String key) {
        Object value = data.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public boolean getBoolData(String key, boolean defValue) {
        Object value = data.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean(((String) value).trim());
        }
        return defValue;
    }

    public Serializable getSerializableData(String key) {
        return data.getSerializable(key);
    }
}
