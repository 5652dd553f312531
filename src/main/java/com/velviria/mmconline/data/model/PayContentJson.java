/*
 * Packs order details into a JSON payload for the pay controller and later turns that payload back
 * into stored people or couple records. The two build methods write the keys that handlePayResult
 * reads back, so key names must stay identical on both sides. Type 6 marks a couple payload and
 * any other type a single person. In every method, exceptions are swallowed and whatever was built
 * so far is used.
 */
package com.velviria.mmconline.data.model;

import android.content.Context;

import com.velviria.mmconline.data.UserData;
import com.velviria.mmconline.data.selection.PersonSelection;

import java.util.List;

import oms.mmc.pay.MMCPayController;
import oms.mmc.user.PersonMap;
import oms.mmc.user.RecordMap;
import oms.mmc.web.WebIntentParams;

import org.json.JSONObject;

public class PayContentJson {
    /**
     * Any person with a nonzero gender is taken as the man and gender 0 as the woman; if several
     * share a gender, the last one in the list wins.
     */
    public static MMCPayController.ServiceContent buildCoupleContent(RecordMap map, WebIntentParams intentParams, String orderId) {
        JSONObject json = new JSONObject();
        try {
            PersonMap male = null;
            PersonMap female = null;
            for (PersonMap p : map.getPersons()) {
                if (p.getGender() != 0) {
                    male = p;
                } else {
                    female = p;
                }
            }
            // Without both partners the names and births are left out, and handlePayResult will
            // later fail on getString("man_name") and return null.
            if (male != null && female != null) {
                json.put("man_name", male.getName());
                json.put("woman_name", female.getName());
                json.put("maleIsWeiZhi", male.getBoolean("isWeiZhi"));
                json.put("femaleIsWeiZhi", female.getBoolean("isWeiZhi"));
                json.put("man_bir", male.getDateTime());
                json.put("woman_bir", female.getDateTime());
            }

            json.put("pay_point", intentParams.getPayPoint());
            // Only the first local pay point is sent; an empty array throws here, so type and the
            // order keys are never written.
            json.put("local_pay_point", intentParams.getLocalPayPoints()[0]);
            json.put("type", intentParams.getType());
            json.put("order_id", orderId);
            json.put("order_id_key", intentParams.getOrderIdKey());
        } catch (Exception e) {
        }

        // The JSON is wrapped even when a put failed, so the payload can be missing later keys.
        return new MMCPayController.ServiceContent(1, json.toString());
    }

    public static MMCPayController.ServiceContent buildPersonContent(WebIntentParams intentParams, String orderId, boolean isWeiZhi) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", intentParams.getUserName());
            json.put("gender", intentParams.getGender());
            json.put("birthday", intentParams.getBirthday());
            json.put("pay_point", intentParams.getPayPoint());
            json.put("local_pay_point", intentParams.getLocalPayPoints()[0]);
            json.put("type", intentParams.getType());
            json.put("order_id", orderId);
            json.put("order_id_key", intentParams.getOrderIdKey());
            json.put("isWeiZhi", isWeiZhi);
        } catch (Exception e) {
        }
        return new MMCPayController.ServiceContent(1, json.toString());
    }

    /**
     * Rebuilds people from the payload, reuses stored matches by fingerprint, and attaches the
     * order id under the key named by order_id_key. It returns a person id only for non-couple
     * types, and null for couples or on any parse error.
     */
    public static String handlePayResult(Context context, MMCPayController.ServiceContent content, List<PersonMap> persons, List<RecordMap> records) {
        String id = null;
        try {
            JSONObject contentJson = new JSONObject(content.getContent());
            int type = contentJson.optInt("type");
            String orderId = contentJson.getString("order_id");
            String orderIdKey = contentJson.getString("order_id_key");
            if (type == 6) {
                String manName = contentJson.getString("man_name");
                long manBirth = contentJson.getLong("man_bir");
                boolean manIsWeiZhi = contentJson.getBoolean("maleIsWeiZhi");
                String womanName = contentJson.getString("woman_name");
                boolean womanIsWeiZhi = contentJson.getBoolean("femaleIsWeiZhi");
                long womanBirth = contentJson.getLong("woman_bir");

                // The man is built with gender 1 and the woman with 0, matching the split used in
                // buildCoupleContent.
                PersonMap manPerson = PersonMap.newInstance(manName, 1, manBirth, 0, "SDK");
                manPerson.putBoolean("isWeiZhi", manIsWeiZhi);
                PersonMap womanPerson = PersonMap.newInstance(womanName, 0, womanBirth, 0, "SDK");
                womanPerson.putBoolean("isWeiZhi", womanIsWeiZhi);

                // Existing stored people are preferred so the record links to the saved instances
                // rather than to fresh duplicates.
                PersonMap loadManPerson = PersonSelection.findPersonByFingerPrint(persons, manPerson);
                PersonMap loadWomanPerson = PersonSelection.findPersonByFingerPrint(persons, womanPerson);
                RecordMap recordMap =
                        RecordMap.newInstance(loadManPerson == null ? manPerson : loadManPerson,
                                loadWomanPerson == null ? womanPerson : loadWomanPerson);
                RecordMap loadRecord = PersonSelection.findRecordByFingerPrint(records, recordMap);
                // Only a new record is saved and appended to the caller's list; a found one gets
                // the order id on the loaded instance instead.
                if (loadRecord == null) {
                    recordMap.putString(orderIdKey, orderId);
                    UserData.saveRecord(context, recordMap);
                    records.add(recordMap);
                } else {
                    loadRecord.putString(orderIdKey, orderId);
                    UserData.deleteRecord(context, loadRecord);
                }

            } else {
                boolean isWeiZhi = contentJson.getBoolean("isWeiZhi");
                PersonMap personMap = PersonMap.newInstance(
                        contentJson.getString("username"),
                        contentJson.getInt("gender"),
                        contentJson.getLong("birthday"),
                        0, "SDK");
                personMap.putBoolean("isWeiZhi", isWeiZhi);
                PersonMap loadPerson = PersonSelection.findPersonByFingerPrint(persons, personMap);
                // The same pattern applies to a single person: a new one is saved and added to the
                // list, and the id returned comes from whichever instance was kept.
                if (loadPerson == null) {
                    personMap.putString(orderIdKey, orderId);
                    UserData.savePerson(context, personMap);
                    persons.add(personMap);
                    id = personMap.getID();
                } else {
                    loadPerson.putString(orderIdKey, orderId);
                    UserData.deletePerson(context, loadPerson);
                    id = loadPerson.getID();
                }
            }
        } catch (Exception e) {
        }
        return id;
    }
}
