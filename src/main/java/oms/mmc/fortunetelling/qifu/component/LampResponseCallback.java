/*
 * Turns lamp JSON into local database rows. Each instance is built with a request type that
 * decides how a successful response is parsed. Type 1 treats it as the full lamp catalogue and
 * saves each entry through LampDao only when the response version differs from the stored one.
 * Type 2 treats it as the user's paid lamps, replacing all PayDao rows and saving wishes through
 * WishDao. The static importLocalLamps loads the bundled catalogue JSON the same way with no
 * version check, and parse errors stop processing and are printed.
 */
package oms.mmc.fortunetelling.qifu.component;

import android.util.Log;

import com.velviria.base.http.HttpCallback;
import com.velviria.base.http.error.HttpError;
import com.velviria.core.log.Logger;

import oms.mmc.fortunetelling.qifu.base.Lamp;
import oms.mmc.fortunetelling.qifu.base.Wish;
import oms.mmc.fortunetelling.qifu.database.LampDao;
import oms.mmc.fortunetelling.qifu.database.PayDao;
import oms.mmc.fortunetelling.qifu.database.PayModel;
import oms.mmc.fortunetelling.qifu.database.WishDao;
import oms.mmc.fortunetelling.qifu.lamp.LampConfig;
import oms.mmc.fortunetelling.qifu.lamp.LampPreferences;
import oms.mmc.fortunetelling.qifu.provide.LampSetting;
import oms.mmc.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求灯数据的回调<br>
 */
public class LampResponseCallback extends HttpCallback<String> {

    // 请求类型：1 所有灯，2 已支付的灯
    private int type;

    /**
     * Only 1 and 2 are handled in onSuccess; any other type makes a successful response do
     * nothing.
     */
    public LampResponseCallback(int type) {
        this.type = type;
    }

    // 导入本地灯数据
    public static void importLocalLamps() {
        // 第一步，将本地json转化为对象
        String lampJson = LampConfig.getLampJson();

        try {
            // Each element of the content array becomes one Lamp saved through LampDao; keys
            // missing from an element leave empty strings or 0.
            JSONObject object = new JSONObject(lampJson);
            JSONArray jsonArray = object.optJSONArray("content");
            JSONObject jsonObj;
            Lamp lamp;
            for (int i = 0; i < jsonArray.length(); i++) {
                // 获取第i个元素
                jsonObj = jsonArray.getJSONObject(i);
                lamp = new Lamp();
                lamp.setLampId(jsonObj.optString("lamp_id"));
                lamp.setLampName(jsonObj.optString("name"));
                lamp.setLampDesc(jsonObj.optString("profile"));
                lamp.setLampDetail(jsonObj.optString("desc"));
                lamp.setLampEffect(jsonObj.optString("effect"));
                lamp.setLampType(jsonObj.optInt("type"));
                lamp.setLampImageUrl(jsonObj.optString("image"));
                lamp.setLampThumbUrl(jsonObj.optString("thumb"));
                lamp.setFlag(jsonObj.optInt("flag"));
                lamp.setSort(jsonObj.optInt("sort"));
                // The pays array is stored as its JSON text.
                lamp.setPays(jsonObj.optJSONArray("pays").toString());

                LampDao.saveLamp(lamp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 处理灯列表信息
    private void handleLampList(String result) {
        if (Logger.enabled) LogUtil.d("请求所有灯成功返回的结果是：\n" + result);
        try {
            JSONObject object = new JSONObject(result);
            // 请求回来的版本号
            String version = object.optString("version");
            // Example: stored version 5 and response version 5 skips all writes; response version
            // 6 records 6 and then saves every entry.
            String dbVersion = LampPreferences.getLampDbVersion(LampSetting.getApplication());
            // 证明版本一致，不需要更新数据库
            if (dbVersion.equals(version)) {
                if (Logger.enabled) LogUtil.d("版本一致，不需要更新本地的数据");
            } else {
                // The new version is stored before any entry is parsed or saved.
                LampPreferences.setLampDbVersion(LampSetting.getApplication(), version);
                // 将json转化为对象
                JSONArray jsonArray = object.optJSONArray("content");
                JSONObject jsonObj;
                Lamp lamp;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // 获取第i个元素
                    jsonObj = jsonArray.getJSONObject(i);
                    lamp = new Lamp();
                    lamp.setLampId(jsonObj.optString("lamp_id"));
                    lamp.setLampName(jsonObj.optString("name"));
                    lamp.setLampDesc(jsonObj.optString("profile"));
                    lamp.setLampDetail(jsonObj.optString("desc"));
                    lamp.setLampEffect(jsonObj.optString("effect"));
                    lamp.setLampType(jsonObj.optInt("type"));
                    lamp.setLampImageUrl(jsonObj.optString("image"));
                    lamp.setLampThumbUrl(jsonObj.optString("thumb"));
                    lamp.setFlag(jsonObj.optInt("flag"));
                    lamp.setSort(jsonObj.optInt("sort"));
                    JSONArray pays = jsonObj.optJSONArray("pays");
                    // A missing pays array is stored as [] so the field holds JSON array text.
                    lamp.setPays((pays != null ? pays : new JSONArray()).toString());

                    LampDao.saveLamp(lamp);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 处理用户点灯信息
    private void handlePaidLamps(String result) {
        if (Logger.enabled) LogUtil.d("请求所有已经支付的灯成功返回的结果是：\n" + result);
        try {
            JSONObject object = new JSONObject(result);
            JSONArray jsonArray = object.optJSONArray("content");
            // 表示有新的数据
            if (jsonArray.length() > 0) {
                PayDao.deleteAllPays();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    PayModel payModel = new PayModel();
                    payModel.lampId = jsonObj.optString("lamp_id");
                    payModel.userId = jsonObj.optString("user_id");
                    payModel.orderId = jsonObj.optString("list_id");
                    payModel.deviceId = jsonObj.optString("device_id");
                    // Server times are seconds and are stored in milliseconds, for example 1700
                    // becomes 1700000.
                    payModel.createTime = jsonObj.optLong("create_time") * 1000;
                    payModel.beginTime = jsonObj.optLong("begin_time") * 1000;
                    payModel.endTime = jsonObj.optLong("end_time") * 1000;

                    // Only the string 1 marks a lamp in use; 0, empty or any other value gives
                    // false.
                    payModel.isUsed = jsonObj.optString("inuse").equals("1");

                    payModel.gfXian = jsonObj.optString("god_name");
                    PayDao.upsertPay(payModel);
                    // 保存灯对应的心愿
                    String wishContent = jsonObj.optString("wish_content");
                    // A wish is built only when wish_content is non-empty, and it is saved keyed
                    // by the record's list_id.
                    if (wishContent != null && (!wishContent.equals(""))) {
                        Wish wish = new Wish();
                        wish.setWishPersonName(jsonObj.optString("wish_name"));
                        wish.setWishPersonSex(jsonObj.optInt("wish_sex"));
                        wish.setWishPersonBirthday(jsonObj.optLong("wish_birthday"));
                        wish.setWishAddress(jsonObj.optString("wish_address"));
                        wish.setWishFor(jsonObj.optString("wish_bless"));
                        wish.setWish(jsonObj.optString("wish_content"));
                        wish.setLunar(jsonObj.optBoolean("wish_islunar"));
                        wish.setOrderId(jsonObj.optString("list_id"));
                        WishDao.saveWish(wish, jsonObj.optString("list_id"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(HttpError error) {
        // Failures are only logged when logging is enabled; no local data changes.
        if (Logger.enabled) Log.e("onError", "请求失败，错误：" + error.msg);
    }

    @Override
    public void onSuccess(String result) {
        // The type fixed at construction decides which parser runs.
        switch (type) {
            case 1:
                handleLampList(result);
                break;
            case 2:
                handlePaidLamps(result);
                break;
        }
    }
}
