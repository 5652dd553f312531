/*
 * Static helpers that pass person and record reads and writes straight through to DataStore, plus
 * the content URIs that observers can watch for changes.
 */
package com.velviria.mmconline.data;

import android.content.Context;
import android.net.Uri;

import com.velviria.mmconline.data.db.DataStore;

import java.util.List;

import oms.mmc.user.PersonMap;
import oms.mmc.user.RecordMap;

/**
 * 操作用户数据的类库
 */
public class UserData {

    /**
     * Both URIs are copied from DataStore when this class is first loaded.
     */
    public static Uri personUri = DataStore.userUri;
    public static Uri recordUri = DataStore.recordNotifyUri;

    public static List<PersonMap> getPersons(Context context) {
        return DataStore.getAllPersons(context);
    }

    public static PersonMap getPerson(Context context, String noteId) {
        return DataStore.getPersonById(context, noteId);
    }

    public static void savePerson(Context context, PersonMap person) {
        DataStore.insertPerson(context, person);
    }

    public static void saveRecord(Context context, RecordMap record) {
        DataStore.insertRecord(context, record);
    }

    public static List<RecordMap> getRecords(Context context) {
        return DataStore.getAllRecords(context);
    }

    public static void deleteRecordById(Context context, String userId) {
        // The id is passed to DataStore.deletePerson.
        DataStore.deletePerson(context, userId);
    }

    public static void deletePerson(Context context, PersonMap map) {
        // Writes the map back through DataStore.updatePerson. The order callbacks use this to save
        // the order id they have just put into the person map.
        DataStore.updatePerson(context, map);
    }

    public static void deleteRecord(Context context, RecordMap record) {
        // Writes the record back through DataStore.updateRecord. RecordOrderCallback uses this to
        // save a newly stored order id.
        DataStore.updateRecord(context, record);
    }
}
