/*
 * Turns markup parameters into clickable shop links, using a JSON list of entries kept in the
 * app's private "datas" directory. The constructor copies the bundled asset there once, loads it
 * into marketJson and reads its version. It then asks a remote version file whether a newer list
 * exists; if one does, the list is downloaded, swapped into memory and written back to disk.
 * createSpan looks up an entry by its 1-based index and wraps its links in a MarketLinkSpan, which
 * on click opens the shop page or falls back to the in-app browser and logs an analytics event.
 */
package oms.mmc.bazi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.velviria.base.http.HttpRequest;
import com.velviria.base.http.HttpCallback;
import com.velviria.base.http.HttpManager;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import oms.mmc.R;
import oms.mmc.app.WebBrowserActivity;
import oms.mmc.util.AppUtil;
import oms.mmc.util.FileUtils;
import oms.mmc.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据 market_url.json 为商城链接生成可点击的 span。
 */
public class MarketUrlManager extends SpanCreator {
	/**
	 * Stays null if the local file cannot be read or parsed, and createSpan then returns null for
	 * every parameter.
	 */
	private JSONObject marketJson;
	/**
	 * Stays 0 when the file is missing or has no "version" key, so any remote version of 1 or more
	 * triggers a download.
	 */
	private int version = 0;
	private SharedPreferences prefs;
	/**
	 * A weak reference lets the manager avoid holding the Context alive; each use re-reads it and
	 * skips the work if it has been collected.
	 */
	private WeakReference<Context> contextRef;

	public MarketUrlManager(Context context) {
		contextRef = new WeakReference<Context>(context);

		prefs = context.getSharedPreferences("url_manager_file", Context.MODE_PRIVATE);

		// The "setup_9" flag marks that the bundled asset has already been copied, so later runs
		// keep the file that may have been replaced by a download.
		boolean isSetup = prefs.getBoolean("setup_9", false);

		File dir = context.getDir("datas", Context.MODE_PRIVATE);
		File jsonFile = new File(dir, "market_url.json");

		// 首次运行 复制到目录
		if (!isSetup) {
			if (jsonFile.exists()) {
				jsonFile.delete();
			}

			AssetManager am = context.getAssets();
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(jsonFile);
				InputStream is = am.open("datas" + File.separator + "market_url.json");
				FileUtils.copyStream(is, fos, 1024);

				// The flag is set only after the copy returns; if opening or copying throws, the
				// flag stays false and the copy is retried on the next construction.
				prefs.edit().putBoolean("setup_9", true).apply();
			} catch (Exception e) {
				LogUtil.error(e.getMessage(), e);
			}
		}

		try {
			BufferedReader br = new BufferedReader(new FileReader(jsonFile));
			String content = "";
			String line = null;
			while ((line = br.readLine()) != null) {
				// Lines are joined without separators, which is harmless for JSON because newlines
				// there are only whitespace.
				content += line;
			}

			br.close();

			marketJson = new JSONObject(content);
		} catch (Exception e) {
			LogUtil.error(e.getMessage(), e);
		}

		if (marketJson != null) {
			try {
				version = marketJson.getInt("version");
			} catch (JSONException e) {
				LogUtil.error(e.getMessage(), e);
			}
		}

		// Runs on every construction, but the network is only hit when the time check inside
		// passes.
		refreshFromRemote();
	}

	private void downloadMarketJson(String url) {
		Context context = contextRef.get();
		if (context != null) {
			HttpRequest request = new HttpRequest.Builder(url)
					.setRetryPolicy(7000, 2, 1.0f)
					.setMethod(0)
					.build();
			HttpManager.getInstance(context).addRequest(request, new HttpCallback<String>() {
				@Override
				public void onSuccess(String result) {
					if (!TextUtils.isEmpty(result)) {
						Context context = contextRef.get();
						if (context != null) {
							try {
								// The response is parsed before anything else changes; on a parse
								// failure, the early return leaves both the in-memory list and the
								// file as they were.
								JSONObject jsonObject = new JSONObject(result);
								version = jsonObject.getInt("version");
								marketJson = jsonObject;
							} catch (JSONException e) {
								LogUtil.error(e.getMessage(), e);
								return;
							}

							File dir = context.getDir("datas", Context.MODE_PRIVATE);
							File jsonFile = new File(dir, "market_url.json");
							if (jsonFile.exists()) {
								jsonFile.delete();
							}

							// The raw response text is saved so that the next construction loads
							// the downloaded list instead of the older one.
							try {
								FileWriter fw = new FileWriter(jsonFile);
								fw.write(result);
								fw.close();
							} catch (Exception e) {
								LogUtil.error(e.getMessage(), e);
							}
						}

					}
				}
			});
		}
	}

	private void refreshFromRemote() {
		long sucTime = prefs.getLong("last_sync", 0);
		// 24*60*60*1000 is 86,400,000 ms, one day, which fits in an int. Math.abs also allows a
		// sync when the stored time lies in the future, for example after the clock was set back.
		if (Math.abs(System.currentTimeMillis() - sucTime) >= 24 * 60 * 60 * 1000) {
			Context context = contextRef.get();
			if (context != null) {
				HttpRequest request = new HttpRequest.Builder("http://urlsync.example/svn/app/version.json")
						.setRetryPolicy(7000, 2, 1.0f)
						.setMethod(0)
						.build();
				HttpManager.getInstance(context).addRequest(request, new HttpCallback<String>() {
					@Override
					public void onSuccess(String result) {
						if (!TextUtils.isEmpty(result)) {
							// The sync time is stored for any non-empty response, even one that
							// fails to parse below, so a bad reply still delays the next check by
							// a day.
							prefs.edit().putLong("last_sync", System.currentTimeMillis()).apply();

							try {
								JSONObject jsonObject = new JSONObject(result);
								int nVersion = jsonObject.getInt("T_version");
								String url = jsonObject.getString("T_url");

								// A download happens only for a strictly newer version; for
								// example, T_version 9 against a local version of 9 does nothing.
								if (nVersion > version) {
									downloadMarketJson(url);
								}
							} catch (JSONException e) {
								LogUtil.error(e.getMessage(), e);
							}
						}
					}
				});
			}
		}
	}

	@Override
	public Object createSpan(String param, String content) {
		try {
			Context context = contextRef.get();
			if (context == null) {
				return null;
			}

			// The parameter is a 1-based index, so "3" selects datas[2]. A non-number, an index
			// out of range, or a null marketJson throws, and the catch turns that into a null
			// span.
			int market_id = Integer.parseInt(param);
			JSONArray markets = marketJson.getJSONArray("datas");
			JSONObject market = markets.getJSONObject(market_id - 1);
			String url = market.getString("url");
			String marketUrl = market.getString("market");

			String channel = AppUtil.getMetaData(context, "MMC_MARKET_CHANNEL");
			if (channel == null) {
				LogUtil.warn("请在Manifest添加MMC_MARKET_CHANNEL");
			} else {
				// With channel "X", a url of "u" becomes "u?channel=X". The value is appended
				// as-is, assuming the url has no query string yet.
				url += "?channel=" + channel;
			}

			return new MarketLinkSpan(url, marketUrl, content, context);
		} catch (Exception e) {
			LogUtil.debug(e.getMessage(), e);
		}

		return null;
	}

	/**
	 * This label is the map key MarkupSpanParser uses, so tokens starting with "$T" are routed
	 * here.
	 */
	public String getDefaultLabel() {
		return "T";
	}

	private static class MarketLinkSpan extends ClickableSpan {
		String url;
		String market;
		String channel;
		Context context;

		/**
		 * The third argument receives the span's displayed text from createSpan; onClick sends it
		 * as the analytics event value.
		 */
		public MarketLinkSpan(String url, String market, String channel, Context context) {
			this.url = url;
			this.market = market;
			this.channel = channel;
			this.context = context;
		}

		/**
		 * 优先用商城页面打开 market 链接，找不到商城页面时用内置浏览器打开 url。
		 */
		@Override
		public void onClick(View widget) {
			final Context context = widget.getContext();
			if (context != null) {
				boolean startSuccess = false;
				if (!FileUtils.isEmpty(market)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(market));
					String className = "oms.mmc.mall.shop.WebViewShopActivity";
					try {
						// If the shop activity class is present in this app, it is started
						// directly by class name.
						Class.forName(className);
						intent.setClassName(context, className);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						startSuccess = true;
					} catch (ClassNotFoundException e) {
						// Without that class, the code looks for any installed activity that
						// handles the market URI and has the same class name, and starts the first
						// match.
						PackageManager pm = context.getPackageManager();
						List<ResolveInfo> resolves = pm.queryIntentActivities(intent, 0);
						if (resolves != null && !resolves.isEmpty()) {
							for (ResolveInfo resolve : resolves) {
								if (className.equals(resolve.activityInfo.name)) {
									intent.setClassName(resolve.activityInfo.packageName, resolve.activityInfo.name);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
									startSuccess = true;
									break;
								}
							}
						}
					}
				}

				// The in-app browser opens the plain url whenever market is empty or no shop
				// activity could be started.
				if (!startSuccess) {
					WebBrowserActivity.openUrl(context, url);
				}

				if (FileUtils.isEmpty(channel)) {
					// An empty value is reported as "SDK" so the event always has a non-empty
					// value.
					channel = "SDK";
				}

				MobclickAgent.onEvent(context, "kaiyun_shop", channel);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Uses the Context stored at creation rather than the widget's, so the link colour
			// comes from that Context's resources.
			ds.setColor(context.getResources().getColor(R.color.oms_mmc_link_color));
			ds.setUnderlineText(true);
		}
	}
}
