/*
 * Shows a self-served image ad in a full-screen popup. loadAd reads the app id and platform from
 * app properties and fetches the ad description, while show sets a flag and tries to display. The
 * fetch may finish before or after show, so both paths call showAdImage. That method needs a
 * parsed ad item, takes the image from a local cache or downloads it, and hands its path to
 * showPopup through a shared field. Clicks send the link to the Play store, a browser or a view
 * intent.
 */
package oms.mmc.daping;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.velviria.base.http.HttpCallback;
import com.velviria.base.http.HttpManager;
import com.velviria.base.http.HttpRequest;
import com.velviria.base.http.error.HttpError;

import java.io.File;

import oms.mmc.R;
import oms.mmc.daping.data.AdItem;
import oms.mmc.file.FileNameUtil;
import oms.mmc.pay.OrderManager;
import oms.mmc.push.DownloadManager;
import oms.mmc.util.AppUtil;
import oms.mmc.util.FileUtils;
import oms.mmc.util.LogUtil;
import oms.mmc.util.PaySignUtil;
import oms.mmc.util.PathConstants;
import oms.mmc.util.RandomUtil2;

/**
 * MMC自定义大屏广告
 * 
 */
public class MmcInterstitial implements AdInterstitial{
	private AdItem adItem;
    private String appId;
    private String platform;
	/**
	 * Set by show so that an ad item arriving later is displayed as soon as it is parsed.
	 */
	private boolean showRequested;

	private Activity activity;

	/**
	 * Absolute path of the cached image, written by showAdImage just before it calls showPopup.
	 */
	private String imagePath;
	
	public MmcInterstitial(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Picks a decode downscale factor from the bounds-only decode. When either side exceeds its
	 * limit, the shorter side is divided by its matching limit and rounded: a 4000x3000 image on a
	 * 1080x1920 screen gives round(3000/1920) = 2. BitmapFactory treats a result of 0 as 1.
	 */
	private int calculateSampleSize(BitmapFactory.Options options, int maxW, int maxH) {
        int sampleSize = 1;
        int imgHeight = options.outHeight;
        int imgWidth = options.outWidth;
        if (imgHeight > maxH || imgWidth > maxW) {
            if (imgWidth > imgHeight) {
                sampleSize = Math.round((float) imgHeight / (float) maxH);
            } else {
                sampleSize = Math.round((float) imgWidth / (float) maxW);
            }
        }
        return sampleSize;
    }

	/**
	 * 处理广告点击事件
	 * 
	 * @param link 链接
	 * @param appname 防止是推广APK时，做文件名使用
	 */
	private void handleAdClick(String link, String appname) {
		if (FileUtils.isEmpty(link)) {
			return;
        }
        // A Play store link opens the market with the text after the first id=, so
        // ...details?id=com.example.app gives com.example.app.
        if(link.contains("https://play.google.com")&&link.contains("id=")){
            AppUtil.openMarketPreferred(activity, link.split("id=")[1]);
        }else if (link.startsWith("http") && !link.endsWith(".apk")) {
            AppUtil.openBrowser(activity, link);
        }else {
            // An http APK link is queued for download under the ad title and is also passed to the
            // view intent below; non-http links reach only the intent.
            if(link.startsWith("http") && link.endsWith(".apk")) {
                DownloadManager dm = new DownloadManager(activity);
                dm.addDownloadTask(link, link, appname, String.valueOf(RandomUtil2.randomInt(1000)));
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
	}
	private void requestAd() {
		HttpRequest request = new HttpRequest.Builder(PaySignUtil.getPayKey()).setRetryPolicy(7000, 2, 1.0F)
				.setMethod(0)
				.addParam("appkey", "YOUR_MMC_APPKEY")
				.addParam("id", platform)
				.addParam("appid", appId)
				.build();
		// The request is tagged with this object so destroy can cancel it. onFinish reads the
		// response set by onError or onSuccess, so it relies on one of them running first.
		HttpManager.getInstance(activity).request(request, new HttpCallback<String>() {
			private OrderManager.ResponseData response;

			@Override
			public void onError(HttpError error) {
				response = OrderManager.createEmptyResponse();
			}

			@Override
			public void onSuccess(String json) {
				response = OrderManager.parseResponse(json);
			}

			@Override
			public void onFinish() {
				if (response.isSuccess()) {
					// fromJson returns null on bad JSON, and showAdImage then rejects it.
					adItem = AdItem.fromJson(response.getContent());
					// If show came before the data arrived, display now; otherwise a later show
					// will find adItem set.
					if (showRequested) {
						showAdImage();
					}
				}
			}

		}, this);
	}

	private void showAdImage() {
		if(activity.isFinishing() || adItem==null){
			LogUtil.error("应用已经退出了,或MMC大屏广告未加载成功！");
			return;
		}
        // The cache file name is derived from the image URL, so the same URL reuses the file on
        // later runs.
        String imgName = FileNameUtil.createName(adItem.getImgUrl()) + ".jpg";
         if (LogUtil.DEBUG) {
             LogUtil.debug("图片地址:" + adItem.getImgUrl());
         }
		File adDir = new File(PathConstants.appDataRoot, "ad");
        if (!adDir.exists()) {
        	adDir.mkdirs();
        }
        File destFile = new File(adDir, imgName);
        // 如果存在于缓存文件中，则直接显示。
        if (destFile.exists()) {
        	if (LogUtil.DEBUG) {
        		LogUtil.debug("文件已经在缓存中:" + destFile.getAbsolutePath());
			}
        	imagePath = destFile.getAbsolutePath();
        	showPopup();
        	return ;
        }
        
        HttpRequest request = new HttpRequest.Builder(adItem.getImgUrl()).setRetryPolicy(7000, 2, 1.0F)
                .setMethod(0)
                .build();
        HttpManager.getInstance(activity).download(request, destFile, new HttpCallback<String>() {

                    @Override
                    public void onSuccess(String img) {
                        imagePath = destFile.getAbsolutePath();
                        showPopup();
                    }

                });

	}
	
	private void showPopup() {
		// Without window focus the popup is skipped silently and the show time is not recorded.
		if (activity.isFinishing() || !activity.hasWindowFocus()) {
			return;
		}
		LayoutInflater mLayoutInflater = LayoutInflater.from(activity);
        View popupView = mLayoutInflater.inflate(R.layout.oms_mmc_interstitiaad_layout, null);
        
        DisplayMetrics metric = activity.getResources().getDisplayMetrics();
        int width = metric.widthPixels;  // 屏幕宽度（像素）
        int height = metric.heightPixels;  // 屏幕高度（像素）
        
		Bitmap bitmap;
		BitmapFactory.Options opt = new BitmapFactory.Options();
        // Two-pass decode: read only the dimensions, pick a sample size against the screen size,
        // then decode the scaled bitmap.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opt);
        opt.inSampleSize = calculateSampleSize(opt, width, height);
        opt.inJustDecodeBounds = false;
		
		bitmap = BitmapFactory.decodeFile(imagePath, opt);
        
        final ImageView img = (ImageView) popupView.findViewById(R.id.pic_imageview);
        img.setImageBitmap(bitmap);
        try {
        	final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
	        popupWindow.setOutsideTouchable(false);
	        popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
	        
	        // 设置图片点击事件
	        img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {


                    // A click marks ads enabled in preferences before it follows the link and
                    // closes the popup.
                    InterstitialPrefs.setAdEnabled(activity,true);
					handleAdClick(adItem.getLink(),adItem.getTitle());
					popupWindow.dismiss();
				}
			});
	        // 设置关闭按钮的点击事件
			popupView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			
	        
	        // The show time is recorded only after showAtLocation returns; an exception while
	        // showing skips it.
	        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	        // 记录上一次的运行时间
            InterstitialPrefs.recordShowTime(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadAd() {
		// 从配置文件中读取MMC的配置项
        appId = AppUtil.readAppProperty(activity, "MMC_APPID");
        // Both properties are required. If either is missing, no request is made and adItem stays
        // null, so show only logs an error.
        if (FileUtils.isEmpty(appId)) {
        	 Log.w("mmc ad", "没有在app.properties里定义MMC_APPID!,请检查配置文件!");
            return;
        }
        
        platform = AppUtil.readAppProperty(activity, "MMC_PLATFORM");
        if (FileUtils.isEmpty(platform)) {
        	 Log.w("mmc ad", "没有在app.properties里定义MMCPLATFORM!,请检查配置文件!");
            return;
        }
        
        requestAd();
		
	}

	@Override
	public void show(Activity activity) {
		showRequested = true;
		showAdImage();
	}

	@Override
	public void destroy() {
		// The null check makes repeated destroy calls a no-op.
		if (activity != null) {
            HttpManager.getInstance(activity).cancelRequests(this);
            activity = null;
        }
	}

}
