/*
 * Turns a JSON fortune payload into public fields. The outer parse reads five category entries,
 * each holding nested JSON text, and hands each to a fresh FortuneItem for its own parse. It then
 * reads the summary text, the date, the day and the number list. Both parse methods log and
 * swallow errors and return this, so the result may be only partly filled.
 */
package com.velviria.mmconline.data.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FortuneAnalysis {

    /**
     * Non-static inner class, so each instance is tied to an enclosing FortuneAnalysis, which is
     * why the outer parse creates them itself.
     */
    public class FortuneItem {
        public String score;
        public String haul;

        public FortuneItem() {
        }

        /**
         * If "index" is read but "haul" is missing, score keeps its new value while haul stays as
         * it was.
         */
        public FortuneItem parse(String json) {
            try {
                JSONObject root = new JSONObject(json);
                score = root.getString("index");
                haul = root.getString("haul");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }
    }

    public FortuneItem love;
    public FortuneItem work;
    public FortuneItem money;
    public FortuneItem body;
    public FortuneItem complex;

    public String analysis;

    public long date;

    public String day;

    public String numbers[];

    public FortuneAnalysis() {
    }

    /**
     * getString and getLong throw on a missing key, so the first absent key skips every later
     * field; fields already set keep their values.
     */
    public FortuneAnalysis parse(String json) {
        try {
            JSONObject root = new JSONObject(json);

            // getString also turns a nested object into its JSON text, which FortuneItem.parse
            // then parses again.
            String item = root.getString("love");

            if (!TextUtils.isEmpty(item)) {
                love = new FortuneItem();
                love.parse(item);
            }

            item = root.getString("work");
            if (!TextUtils.isEmpty(item)) {
                work = new FortuneItem();
                work.parse(item);
            }

            item = root.getString("money");
            if (!TextUtils.isEmpty(item)) {
                money = new FortuneItem();
                money.parse(item);
            }

            item = root.getString("body");
            if (!TextUtils.isEmpty(item)) {
                body = new FortuneItem();
                body.parse(item);
            }

            item = root.getString("complex");
            if (!TextUtils.isEmpty(item)) {
                complex = new FortuneItem();
                complex.parse(item);
            }

            analysis = root.getString("analysis");
            date = root.getLong("date");
            day = root.getString("day");

            // A missing "number" array leaves numbers null; an element that fails to read leaves
            // only its own slot null.
            JSONArray numArray = root.getJSONArray("number");
            numbers = new String[numArray.length()];
            for (int i = 0; i < numArray.length(); i++) {
                try {
                    numbers[i] = numArray.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }
}
