/*
 * Base for maps of extra values. The typed put methods store boxed values in one sorted map, and
 * the typed getters read them back, falling back to a default when the key is absent or holds
 * another type.
 */
package oms.mmc.user;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * 任意键值（按键排序保存，序列化结果稳定）：档案 PersonMap 与订单 OrderMap 共用。
 */
public abstract class ValueMap implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Subclasses read this map directly (PersonMap prints it); keys are kept in natural String
     * order.
     */
    protected final TreeMap<String, Serializable> values = new TreeMap<String, Serializable>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /**
     * Any Number converts, so a value stored with putLong is truncated by intValue, e.g.
     * 4294967297L reads as 1; an absent or non-numeric value gives 0.
     */
    public int getInt(String key) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public long getLong(String key) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        Object v = values.get(key);
        // A type mismatch yields the default, e.g. a value stored with putString("x", "true")
        // reads as false here.
        return v instanceof Boolean ? (Boolean) v : def;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String def) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : def;
    }
}
