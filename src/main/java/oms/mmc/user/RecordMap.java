/*
 * Groups several PersonMap objects under one record with its own ID, timestamps and sorted
 * key/value map. The persons live in an in-memory map keyed by ID, while personIds is the
 * persisted list. getData writes only the ID, the times, the ID list and the values, and setData
 * reads them back. After setData, addPersons must be called to attach the actual persons. Both the
 * ID list and the person map keep insertion order, and the fingerprint follows that order.
 */
package oms.mmc.user;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import oms.mmc.codec.ByteCodec;

/**
 * 一组人的记录（如合婚的男女双方）。保存时只存人的 ID，人本身存在 person 表里。
 */
public class RecordMap {

    private String recordId;
    private long createTime;
    private long updateTime;
    /**
     * Ordered IDs without duplicates; setData replaces this list as a whole.
     */
    private ArrayList<String> personIds = new ArrayList<String>();
    private TreeMap<String, Serializable> values = new TreeMap<String, Serializable>();
    /**
     * Filled only by addPersons and left untouched by setData.
     */
    private final LinkedHashMap<String, PersonMap> persons = new LinkedHashMap<String, PersonMap>();

    public RecordMap() {
    }

    /**
     * Creates a record with a fresh UUID and both times set to now. Members keep their argument
     * order, and a person repeated by ID is stored once, in its first position, holding the later
     * object.
     */
    public static RecordMap newInstance(PersonMap... members) {
        RecordMap r = new RecordMap();
        r.recordId = UUID.randomUUID().toString();
        r.createTime = System.currentTimeMillis();
        r.updateTime = r.createTime;
        List<PersonMap> list = new ArrayList<PersonMap>();
        Collections.addAll(list, members);
        r.addPersons(list);
        return r;
    }

    public String getRecordId() {
        return recordId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public Collection<PersonMap> getPersons() {
        // Live view of the map's values in insertion order; removing through it also removes from
        // the map.
        return persons.values();
    }

    public List<String> getPersonIDs() {
        // Returns a copy, so callers can change it without affecting the record.
        return new ArrayList<String>(personIds);
    }

    public void addPersons(List<PersonMap> list) {
        for (PersonMap p : list) {
            persons.put(p.getID(), p);
            // The contains check keeps the list free of duplicates; a person re-added with the
            // same ID replaces the map entry but keeps its list position.
            if (!personIds.contains(p.getID())) {
                personIds.add(p.getID());
            }
        }
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key, String def) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : def;
    }

    /** 同一组人（各自的 getFingerPrint2）得到相同的指纹 */
    public String getSimpleFingerPrint2() {
        // Each person's fingerprint is followed by '|', e.g. two persons give "fp1|fp2|", which is
        // then hashed again. Iteration follows insertion order, so the same persons added in a
        // different order give a different result.
        StringBuilder sb = new StringBuilder();
        for (PersonMap p : persons.values()) {
            sb.append(p.getFingerPrint2()).append('|');
        }
        return ByteCodec.toFingerprint(sb.toString());
    }

    /** 序列化：记录 ID、时间、人的 ID 列表和键值（不含人本身） */
    public byte[] getData() {
        // The order of writes is the stored format; setData reads the same fields in the same
        // order, so changing one requires changing the other.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(baos);
            out.writeUTF(recordId);
            out.writeLong(createTime);
            out.writeLong(updateTime);
            out.writeObject(personIds);
            out.writeObject(values);
            out.close();
            return baos.toByteArray();
        } catch (IOException e) {
            // An IOException here yields null rather than an exception.
            return null;
        }
    }

    /** getData 的逆操作；人需另外用 addPersons 放入 */
    @SuppressWarnings("unchecked")
    public void setData(byte[] data) {
        try {
            // Malformed data, or a stored class that cannot be loaded, surfaces as
            // IllegalArgumentException; fields read before the failure keep their new values.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            recordId = in.readUTF();
            createTime = in.readLong();
            updateTime = in.readLong();
            // The cast checks only the collection class; the element types are not checked here.
            personIds = (ArrayList<String>) in.readObject();
            values = (TreeMap<String, Serializable>) in.readObject();
            in.close();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
