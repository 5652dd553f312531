/*
 * Helpers for the chosen person and record, whose ids are kept in default SharedPreferences under
 * two fixed keys. They also provide lookups in in-memory lists by id or by fingerprint, and a
 * check on name input. Each lookup returns the first match or null.
 */
package com.velviria.mmconline.data.selection;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.List;
import java.util.regex.Pattern;

import oms.mmc.user.PersonMap;
import oms.mmc.user.RecordMap;

public class PersonSelection {
    public static String getSelectedPersonId(Context context) {
        // Returns null when nothing has been saved yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("online_user_select_person", null);
    }

    public static PersonMap findPersonById(String id, List<PersonMap> persons) {
        for (PersonMap p : persons) {
            // Compares from the stored person's side, so a null id simply never matches.
            if (p.getID().equals(id)) {
                return p;
            }
        }

        return null;
    }

    public static PersonMap findPersonByFingerPrint(List<PersonMap> persons, PersonMap person) {
        // A null or empty list returns null before the given person is used at all.
        if (persons == null || persons.size() <= 0) {
            return null;
        }
        for (PersonMap per : persons) {
            if (person.getFingerPrint().equals(per.getFingerPrint())) {
                return per;
            }
        }

        return null;
    }

    public static RecordMap findRecordByFingerPrint(List<RecordMap> records, RecordMap record) {
        if (records == null || records.size() <= 0) {
            return null;
        }
        for (RecordMap rec : records) {
            // Records are matched on getSimpleFingerPrint2, not on their record ids.
            if (record.getSimpleFingerPrint2().equals(rec.getSimpleFingerPrint2())) {
                return rec;
            }
        }

        return null;
    }

    public static void saveSelectedPersonId(Context context, String personId) {
        // commit writes synchronously on the calling thread and blocks until the write finishes.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("online_user_select_person", personId).commit();
    }

    public static boolean isInvalidName(String name) {
        // A name is invalid if it is empty, longer than 4 characters, or has any character outside
        // U+4E00 to U+9FA5. So a two-character Chinese name passes, while one containing a Latin
        // letter or a space, or with five characters, fails.
        return TextUtils.isEmpty(name) || name.length() > 4 || Pattern.compile("[^\\u4e00-\\u9fa5]").matcher(name).find();
    }

    public static String getSelectedRecordId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("online_user_select_record", null);
    }

    public static RecordMap findRecordById(String id, List<RecordMap> records) {
        for (RecordMap r : records) {
            // Uses the same first-match rule as findPersonById, but keyed on getRecordId.
            if (r.getRecordId().equals(id)) {
                return r;
            }
        }

        return null;
    }

    public static void saveSelectedRecordId(Context context, String s) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString("online_user_select_record", s).commit();
    }
}
