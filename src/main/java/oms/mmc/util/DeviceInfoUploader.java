/*
 * Collects device and app details, posts them to an analytics endpoint and keeps the outcome in
 * default SharedPreferences so later launches can decide whether to send again. uploadIfNeeded
 * reads the saved UploadRecord and calls upload, which builds a DeviceInfo with collectDeviceInfo,
 * turns it into a request with buildDeviceRequest and sends it through HttpManager. The response
 * callbacks call saveUploadRecord, so the record changes only after a request was sent. The record
 * is one JSON string under a single preference key, written by saveUploadRecord and parsed back by
 * loadUploadRecord.
 */
package oms.mmc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velviria.base.http.HttpManager;
import com.velviria.base.http.HttpRequest;
import com.velviria.base.http.HttpCallback;
import com.velviria.base.http.error.HttpError;
import com.velviria.core.utdid.UtdidHelper;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import oms.mmc.bazi.UmengConfig;
import oms.mmc.model.DeviceInfo;
import oms.mmc.codec.ByteCodec;
import oms.mmc.pay.util.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoUploader {

	/**
	 * Returns null when the model serialises to null, an empty string or an empty object, so
	 * callers must check it; upload passes the package name as the path. The same nonce is sent as
	 * a parameter and fed into hashConcat.
	 */
	public static HttpRequest buildDeviceRequest(DeviceInfo model, String path) {
		HttpRequest request = null;
		String url = "https://analytics.example/api/v1/" + path + "/device";
		String nonce = randomString();
		JSONObject object = DeviceInfo.toJson(model);
		if (object != null) {
			String data = object.toString();
			if (!TextUtils.isEmpty(data) && !data.equals("{}")) {
				request = new HttpRequest.Builder(url)
						.setRetryPolicy(7000, 2, 1.0F)
						.setMethod(1)
						.addParam("", "")
						.addParam("", nonce)
						.addParam("", hashConcat("", "", nonce))
						.addParam("data", data)
						.build();
			}
		}
		return request;
	}

	/**
	 * Builds a three-character string by picking random indices into the digit and letter set,
	 * with a new Random on each call.
	 */
	public static String randomString() {
		Random r = new Random();
		String cs = "1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		String ret = "";
		for (int i = 0; i < 3; i++) {
			int idx = r.nextInt(cs.length() - 1);
			ret += cs.substring(idx, idx + 1);
		}
		return ret;
	}

	/**
	 * Concatenates the three parts in order, takes ByteCodec's fingerprint of the result and
	 * lowercases it.
	 */
	public static String hashConcat(String prefix, String source, String nonce) {
		return ByteCodec.toFingerprint(prefix + source + nonce).toLowerCase();
	}

	/**
	 * With no record it uploads; after a success it uploads again only when the version name
	 * differs; after a failure it uploads on a new day or while fewer than three failures were
	 * counted today. Example: two failures today give count 2, so a third try runs; if it fails,
	 * count becomes 3 and tries stop until the date changes.
	 */
	public static void uploadIfNeeded(Context context) {
		UploadRecord record = loadUploadRecord(context);
		if (record == null) {
			upload(context);
		} else if (record.success) {
			// re-upload after the app version changed
			String newVersion = PackageUtil.getVersionName(context);
			if (!record.version.equals(newVersion)) {
				upload(context);
			}
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			String today = formatter.format(new Date());
			if (!today.equals(record.date) || record.count < 3) {
				upload(context);
			}
		}
	}

	/**
	 * Success writes a fresh record with count 1; failure adds one within the same yyyyMMdd day
	 * and restarts at 1 on a new day or with no earlier record.
	 */
	public static void saveUploadRecord(Context context, boolean success) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String date = formatter.format(new Date());
		String version = PackageUtil.getVersionName(context);
		UploadRecord record;
		if (success) {
			record = new UploadRecord();
			record.success = true;
			record.count = 1;
			record.date = date;
			record.version = version;
		} else {
			record = loadUploadRecord(context);
			if (record == null) {
				record = new UploadRecord();
				record.count = 1;
			} else {
				if (date.equals(record.date)) {
					record.count += 1;
				} else {
					record.count = 1;
				}
			}
			record.success = false;
			record.date = date;
			record.version = version;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("isuccess", record.success);
			json.put("count", record.count);
			json.put("date", record.date);
			json.put("version", record.version);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("mmc_sdk_sp_upload_device_info", json.toString());
			editor.apply();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the key is absent or empty, or the JSON is malformed or lacks a field,
	 * which uploadIfNeeded treats as never uploaded.
	 */
	public static UploadRecord loadUploadRecord(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String data = sp.getString("mmc_sdk_sp_upload_device_info", null);
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				UploadRecord record = new UploadRecord();
				record.success = json.getBoolean("isuccess");
				record.count = json.getInt("count");
				record.date = json.getString("date");
				record.version = json.getString("version");
				return record;
			} catch (JSONException e) {
			}
		}
		return null;
	}

	public static void upload(final Context context) {
		DeviceInfo info = collectDeviceInfo(context);
		HttpRequest request = buildDeviceRequest(info, context.getPackageName());
		// A null request sends nothing and saves no record, so the next uploadIfNeeded call tries
		// again.
		if (request != null) {
			HttpManager.getInstance(context).sendRequest(request, new HttpCallback<String>() {
				@Override
				public void onSuccess(String s) {
					saveUploadRecord(context, true);
					LogUtil.logInfo("", "上传设备信息成功 : " + s);
				}

				@Override
				public void onError(HttpError e) {
					saveUploadRecord(context, false);
					LogUtil.logError("", "上传设备信息失败!!!");
				}
			});
		}
	}

	/**
	 * Saved outcome of the last upload; count is the number of failures recorded on date.
	 */
	public static class UploadRecord {
		public boolean success;
		public int count;
		public String date;
		public String version;
	}

	/**
	 * All fields are filled inside one try block, so an exception part-way returns a partly filled
	 * DeviceInfo.
	 */
	public static DeviceInfo collectDeviceInfo(Context context) {
		DeviceInfo info = new DeviceInfo();
		try {
			info.packageName = context.getPackageName();
			info.deviceInfo = AppHelper.getDeviceInfo(context);
			info.utdid = UtdidHelper.getUtdid(context);
			info.appKey = UmengConfig.getUmengAppKey(context);
			String pt;
			// If the push class cannot be loaded, pt becomes null; pushToken is set only for a
			// non-empty registration id.
			try {
				// the push SDK is optional
				Class.forName("com.umeng.message.PushAgent");
				PushAgent agent = PushAgent.getInstance(context);
				pt = agent.getRegistrationId();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				LogUtil.logMessage("没有引入友盟PushSDK");
				pt = null;
			}
			if (!TextUtils.isEmpty(pt)) {
				info.pushToken = pt;
			}
			info.versionName = PackageUtil.getVersionName(context);
			info.model = android.os.Build.MODEL;
			Locale locale = context.getResources().getConfiguration().locale;
			info.language = locale.getLanguage();
			info.country = locale.getCountry();
			info.systemVersion = android.os.Build.VERSION.RELEASE;
			info.platform = 2;
			info.channel = UmengConfig.getUmengChannel(context);
			TimeZone timeZone = TimeZone.getDefault();
			info.timeZone = timeZone.getDisplayName(false, TimeZone.SHORT);
			info.networkType = NetworkUtil.getNetworkTypeName(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
}
