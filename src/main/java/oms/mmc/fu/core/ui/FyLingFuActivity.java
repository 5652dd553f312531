/*
 * Drives the screen for one group of charms chosen by the intent's type and subtype. It looks up
 * the group in FuDataManager's data as lingFu2, whose list supplies the pages, builds a
 * LingFuLayout fed by the inner LingFuAdapter, and reacts to the layout's callbacks. Footer taps
 * start qing, kaiguang or jiachi payments through the base class; onPaySuccess updates the local
 * charm and sets flags that onLingFuDataChanged consumes after the data manager reloads. Each
 * bound page works out from its stored timestamps whether its power has lapsed and writes
 * powerLost, particlesOn and guideShowing, which onPositionChanged, onClick and the user guide
 * read later. Signature forms, the comment reward, burning (huafu) and setting a wallpaper all
 * start from the same click handler.
 */
package oms.mmc.fu.core.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.base.http.HttpCallback;
import com.velviria.base.http.error.HttpError;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.fu.core.ArrayResourceIds;
import oms.mmc.fu.core.R;
import oms.mmc.fu.core.module.bean.LingFu;
import oms.mmc.fu.core.module.bean.UserLabel;
import oms.mmc.fu.core.module.data.FuDataListener;
import oms.mmc.fu.core.module.data.FuDataManager;
import oms.mmc.fu.core.module.order.LingFuOrderUtil;
import oms.mmc.fu.core.module.order.OrderSyncCallback;
import oms.mmc.fu.core.module.order.OrderSyncManager;
import oms.mmc.fu.core.module.order.PaymentParams;
import oms.mmc.fu.core.ui.creator.DadeFuyunItemsCreator;
import oms.mmc.fu.core.ui.dialog.DatePickerDialog;
import oms.mmc.fu.core.ui.dialog.IntroductionDialog;
import oms.mmc.fu.core.ui.particle.DotSprite;
import oms.mmc.fu.core.util.BitmapUtils;
import oms.mmc.fu.core.util.BuyNumRequest;
import oms.mmc.fu.core.util.DataUtils;
import oms.mmc.fu.core.util.EventLogger;
import oms.mmc.fu.core.util.FuNavigator;
import oms.mmc.fu.core.util.FuPrefs;
import oms.mmc.fu.core.util.WpSettings;
import oms.mmc.fu.core.view.EditBySpaceLayout;
import oms.mmc.fu.core.view.FiveFuLayout;
import oms.mmc.fu.core.view.FiveFuView;
import oms.mmc.fu.core.view.FourFuLayout;
import oms.mmc.fu.core.view.FuView;
import oms.mmc.fu.core.view.LingFuLayout;
import oms.mmc.fu.core.view.LunarDatePicker;
import oms.mmc.fu.core.view.ShapeEntity;
import oms.mmc.fu.core.view.ShapeFlowView;
import oms.mmc.fu.core.view.UnknowFuLayout;
import oms.mmc.fu.core.view.UserGuideView;
import oms.mmc.fu.core.view.anim.AnimationEndListener2;
import oms.mmc.numerology.CalendarUtil;
import oms.mmc.numerology.Lunar;
import oms.mmc.order.OrderDao;
import oms.mmc.util.AppUtil;
import oms.mmc.util.LogUtil;
import oms.mmc.util.UtilBase;
import oms.mmc.widget.FontButton;
import oms.mmc.widget.FullScreenDialog;

import org.json.JSONObject;

/**
 * 灵符Activity
 */
public class FyLingFuActivity extends FyBasePayableActivity implements View.OnClickListener, FuDataListener,
		LingFuLayout.LingFuListener {

	private static String logTag = "FyLingFuActivity";

	// 参数
	private LingFuLayout lingFuLayout = null;
	private LingFu lingFu2 = null; // 用于显示当前用户奉请的所有灵符
	private LingFu selectedFu = null;
	private LingFu recommendedFu = null;
	/**
	 * Last page index reported by onPositionChanged; it keeps its value when the position goes
	 * back to -1, which lets the bottom bar tell whether anything was ever selected.
	 */
	private int selectedPosition = -1;
	private FuDataManager lingFuManager = null;
	private int fuType = 0;
	private int fuSubType = 0;
	/**
	 * Read again when the entry animation ends, so the value onCreate sets after initLingFuLayout
	 * is the one acted on: 1 scrolls to the end and logs a request, 10000 requests a free qing
	 * payment.
	 */
	private int launchFlag = 0; // 即将启动标志
	/**
	 * Set by a successful qing payment and cleared by the next onLingFuDataChanged, which then
	 * re-finds lingFu2 and plays the summon animation.
	 */
	private boolean qingPending = false;

	// 控件
	private ImageView statusImage = null;
	private ImageView huafuImage = null;
	private TextView nameText = null;
	private TextView buyText = null;
	private TextView qingNumberText = null;
	private TextView commentText = null;
	private FontButton endButton;

	/**
	 * Registered in onResume and unregistered in onPause; any change under OrderDao.CONTENT_URI
	 * marks paid so onCompleted reloads and reports it.
	 */
	private ContentObserver orderObserver = null;

	// 绘制属性
	private Bitmap fuBitmap = null;

	// 状态
	private boolean paid = false; // 是否用户有付款操作?
	/**
	 * Time the user was sent to rate the app, or -1; checkCommentResult compares it with the time
	 * on return and then resets it so the result is shown once.
	 */
	private long commentStartTime = -1;
	// 弹窗
	private Dialog commentDialog = null;
	private FullScreenDialog qianmingDialog = null; // 签名界面
	private FullScreenDialog gongxiaoDialog = null; // 功效对话框
	private FullScreenDialog tuijianDialog = null;
	/**
	 * Shared by the cancel confirmations of the signature form: the positive button closes the
	 * form and shows the guide, the negative one leaves the form open.
	 */
	private DialogInterface.OnClickListener noticeClickListener = null;
	/**
	 * Filled asynchronously by loadBuyNumber; 0 hides the count text.
	 */
	private int buyNumber = 0;
	// 找回我的灵符
	private int myLingFuActionCmd = -1;
	/**
	 * Action requested when opened from "my charms": 1 taps the status button, 0 taps the burn
	 * button, -2 only scrolls to the charm; -1 means no action.
	 */
	private String myLingFuId; // 被选中的灵符id
	private boolean guideShowing = false; // 是否需要显示用户引导
	private UserGuideView guideView; // 引导蒙板
	private boolean recommendEnabled = false;// 灵符推荐标志
	private boolean extraFlagNine;

	private boolean needReload = false; // 化符操作后是否刷新灵符
	private boolean powerLost = false; // 灵符灵力丢失标志
	private boolean particlesOn = false; // 效力提示显示标志
	/**
	 * The two scale animations hand over to each other in initAnimations to pulse the comment
	 * prompt.
	 */
	private ScaleAnimation enlargeAnimation;
	private ScaleAnimation shrinkAnimation;
	/**
	 * Cover flags set by onStateChanged; bindItem plays a pending qing animation on page 0 only
	 * while coverOff is true.
	 */
	boolean coverOn = false;
	boolean coverOff = false;

	/**
	 * Both buttons share one listener that tells them apart by which: btn1Id is the positive
	 * button and btn2Id the negative one, as noticeClickListener and the confirm listener in
	 * saveQianming expect.
	 */
	private AlertDialog buildTwoButtonDialog(int title, int message, int btn1Id, int btn2Id,
			DialogInterface.OnClickListener onClickListener) {
		return new AlertDialog.Builder(this).setMessage(message).setTitle(title).setNegativeButton(btn2Id, onClickListener)
				.setPositiveButton(btn1Id, onClickListener).create();
	}

	/**
	 * fuType is 1-based here while fuSubType indexes the strings directly; e.g. fuType 7,
	 * fuSubType 3 reads element 3 of the seventh teShuFuTips array. Values outside those arrays
	 * throw ArrayIndexOutOfBoundsException.
	 */
	private String getFuTypeName(int fuType, int fuSubType) {
		int arrayId = ArrayResourceIds.FuArrays.teShuFuTips[fuType - 1];
		String[] strings = getResources().getStringArray(arrayId);
		return strings[fuSubType];
	}

	/**
	 * Converts a Gregorian Calendar into text built from the four cyclical indexes of its Lunar
	 * form; each index becomes text through Lunar.getCyclicalString and is followed by the year,
	 * month, day or hour suffix string. Both the date restored from prefs and the one chosen in
	 * the picker go through here, so they render alike.
	 */
	private String formatLunarTime(Calendar cTime) {
		LogUtil.d("lunar =新year:" + cTime.get(Calendar.YEAR) + " month:" + (cTime.get(Calendar.MONTH) + 1) + " day:"
				+ cTime.get(Calendar.DAY_OF_MONTH) + " hour:" + cTime.get(Calendar.HOUR_OF_DAY));
		Lunar lunar = CalendarUtil.toLunar(cTime);

		int year = lunar.getCyclicalYear();
		int month = lunar.getCyclicalMonth();
		int day = lunar.getCyclicalDay();
		int hour = lunar.getCyclicalTime();

		LogUtil.d("lunar =year:" + year + " month:" + month + " day:" + day + " hour:" + hour);

		String yearStr = Lunar.getCyclicalString(this, year);
		String monthStr = Lunar.getCyclicalString(this, month);
		String dayStr = Lunar.getCyclicalString(this, day);
		String hourStr = Lunar.getCyclicalString(this, hour);

		return yearStr + getString(R.string.fy_year) + monthStr + getString(R.string.fy_month) + dayStr + getString(R.string.fy_day)
				+ hourStr + getString(R.string.fy_hour);
	}

	/**
	 * Shows the guide overlay highlighting statusImage for lastItemFu. param 1 picks the
	 * strengthening images and index 6, param 0 the plain tip with index 4; the index is what
	 * showHighlightTip hands to IntroductionDialog when the highlight is tapped. Nothing is shown
	 * for a null, expired or already blessed charm.
	 */
	private void showUserGuide(final int param, LingFu lastItemFu) {
		if (lastItemFu != null) {
			int yindao = 4;
			Bitmap guideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fy_yindaotip22);
			if (param == 1) {
				guideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fy_yindao_kaiguang_jiaqiang);
				yindao = 6;
			}
			// A charm that is bought and opened but not yet blessed switches to the blessing
			// guide: index 5 for param 0, while param 1 keeps index 6 with the
			// blessing-strengthening image.
			if (lastItemFu.isQingfu() && lastItemFu.isKaiguang() && !lastItemFu.isJiachi()) {
				// 加持引导
				yindao = 5;
				guideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fy_yindaotip_why_jiachi);
				if (param == 1) {
					guideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fy_yindao_jiachi_jiaqiang);
					yindao = 6;
				}
			}
			if (LingFu.isExpired(lastItemFu)) {
				return;
			}
			if (lastItemFu.isJiachi()) {
				return;
			}
			// A guide already on screen is hidden first, because the same guideView from the
			// layout is reused for the new tip.
			if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
				guideView.setVisibility(View.GONE);
			}
			guideView = (UserGuideView) findViewById(R.id.guideView);
			guideView.setVisibility(View.VISIBLE);
			// 设置灵符icon位置
			guideView.setWeiZhi(0);
			guideView.setTipView(guideBitmap);
			final int finalYindao = yindao;
			final Bitmap finalGuideBitmap = guideBitmap;
			guideView.setOnHigeLighClickListener(new UserGuideView.GuideHighlightClickListener() {

				@Override
				public void onClick() {
					// Tapping the highlight opens the introduction page for the chosen index and
					// recycles the tip bitmap, so that bitmap must not be used again afterwards.
					showHighlightTip(finalYindao);
					finalGuideBitmap.recycle();
					guideView.setVisibility(View.GONE);
				}
			});
			guideView.setOnDismissListener(new UserGuideView.GuideDismissListener() {

				@Override
				public void onDismiss() {
					// Clearing guideShowing stops onScrolled and the entry animation from
					// reopening the guide until bindItem finds a lapsed charm and sets it again.
					guideShowing = false;

				}
			});
			guideView.setHighLightView(statusImage);

		}
	}

	/**
	 * Margin in dp taken off the screen size when sizing popups; at 3 px per dp, 29 dp is 87 px,
	 * so a 1080 px wide screen gives a 993 px dialog.
	 */
	final private int BALANCE_WIDTH_FACTOR = 29;
	final private int BALANCE_HEIGHT_FACTOR = 29;

	/**
	 * Opens a near full-screen preview of one charm and repaints it with the same time rules
	 * bindItem uses. position picks fu2 through the adapter, while fu receives the tapped child's
	 * index in fiveFuIndex, which the wallpaper button saves later. Unlike bindItem, it touches
	 * activity state only for a charm that is just bought, where it hides the effect tip and
	 * clears particlesOn.
	 */
	private void showFuDetailDialog(final int position, final LingFu fu, int itemType, View v, int v_index) {
		// 生成界面弹窗查看大图
		final Dialog dialog = new Dialog(this, R.style.OMSMMCDialog);
		View cLayout = LayoutInflater.from(this).inflate(R.layout.fy_layout_fu_item3, null);
		// A tap anywhere on the content closes the preview; the preoption view inside is routed to
		// the activity's onClick, which sets the wallpaper.
		cLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.setContentView(cLayout);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		View setTitleView = cLayout.findViewById(R.id.fy_fu_item_preoption);
		setTitleView.setOnClickListener(this);
		// Width and height both lose the margin, so the preview almost fills the screen.
		lp.width = display.getWidth() - AppUtil.dpToPx(this, BALANCE_WIDTH_FACTOR);
		lp.height = display.getHeight() - AppUtil.dpToPx(this, BALANCE_HEIGHT_FACTOR);
		dialog.getWindow().setAttributes(lp);
		LingFuAdapter lingFuAdapter = (LingFuAdapter) lingFuLayout.getAdapter();
		final LingFu fu2 = lingFuAdapter.onItemSelected(position);

		// 初始化灵符
		FuView fufView = (FuView) UtilBase.findView(cLayout, R.id.fy_fu_item_fuview);
		ImageView fuBackground = (ImageView) UtilBase.findView(cLayout, R.id.fu_bg);
		fufView.setFontSize(2);
		ImageView fufbck = (ImageView) UtilBase.findView(cLayout, R.id.fy_fu_item_bcklight);

		ShapeFlowView fufsv = (ShapeFlowView) UtilBase.findView(cLayout, R.id.fy_fu_item_flow);

		// itemType 1 reuses the shared fuBitmap and loads it on first use; any other value tints
		// the drawable of the tapped FiveFuView, the only case the adapter's click listener
		// passes.
		if (itemType == 1) {
			if (fuBitmap == null) {
				fuBitmap = DataUtils.loadLingFuBitmap(this, lingFu2);
			}
			fufView.setImageBitmap(fuBitmap);
		} else {
			fu.fiveFuIndex = v_index;
			FiveFuView ffv = (FiveFuView) v;
			Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(), ffv.fuImageId);
			Bitmap fufBitmap = DataUtils.tintBitmap(this, srcBitmap);
			fufView.setImageBitmap(fufBitmap);
		}
		// A label whose name, time and address are all empty counts as unsigned and is not drawn.
		if (fu2.userLabel != null) {
			if (TextUtils.isEmpty(fu2.userLabel.name) && TextUtils.isEmpty(fu2.userLabel.time) && TextUtils.isEmpty(fu2.userLabel.addr)) {
				fufView.setUserLabel(null);
			} else {
				fufView.setUserLabel(fu2.userLabel);
			}
		} else {
			fufView.setUserLabel(null);
		}
		Long currentTime = System.currentTimeMillis();
		Long buyTime = fu2.firstBuyTime;
		Long finalTime = fu2.lastTime;
		Long kaiguangTime = fu2.firstKaiGuangTime;
		Long jiachiTime = fu2.firstJiachiTime;

		// Log only: elapsed milliseconds are divided down to days, and remaining blessing time
		// treats each blessing as 60 days.
		LogUtil.d("[FyLingFuActivity] 时间过去了" + (currentTime - fu2.lastTime) / 24 / 60 / 60 / 1000 + "天");
		LogUtil.d("[FyLingFuActivity] 加持时间剩余"
				+ (fu2.jiachiNumber * 60 * 60 * 24 * 60 * 1000L - currentTime + jiachiTime) / 24 / 60 / 60 / 1000 + "天");

		if (fu2.isJiachi()) {
			fuBackground.setBackgroundResource(R.drawable.fy_lingfu_bck_jia);
			// jiachiGuard lengthens the blessing when steps came early: if blessing came within 60
			// days of purchase, it adds what was missing from 15 days (1296000000 ms) between
			// purchase and opening and from 45 days (3888000000 ms) between opening and blessing.
			// Bought on day 0, opened day 5, blessed day 20 gives 10 + 30 = 40 days.
			long jiachiGuard = 0;
			if (!(jiachiTime - buyTime >= 60 * 60 * 24 * 60 * 1000L)) {
				if (!(kaiguangTime - buyTime >= 1296000000L)) {
					jiachiGuard += 1296000000L - (kaiguangTime - buyTime);
				}
				if (!(jiachiTime - kaiguangTime >= 3888000000L)) {
					jiachiGuard += 3888000000L - (jiachiTime - kaiguangTime);
				}
			}
			// Power counts as lost only when both limits pass: jiachiNumber times 60 days plus
			// guard since the first blessing, and 60 days plus guard since lastTime. With the
			// 40-day guard above, jiachiNumber 1 and both times on day 20, that is after day 120.
			if (currentTime - jiachiTime > (60 * 60 * 24 * 60 * 1000L * fu2.jiachiNumber + jiachiGuard)
					&& currentTime - finalTime > (60 * 60 * 24 * 60 * 1000L + jiachiGuard)) {
				// 加持到时间变红
				LogUtil.d("[FyLingFuActivity] 灵符灵力消失了（加持）");
				// The pulse animator lives in the view's tag so repaints reuse it instead of
				// stacking new ones; repeat mode 2 is REVERSE and count -1 INFINITE, giving a 0.65
				// to 1 alpha pulse every 2 s.
				ObjectAnimator ani = (ObjectAnimator) fufView.getTag();
				if (ani == null) {
					ani = ObjectAnimator.ofFloat(fufView, "alpha", new float[] { 0.65f, 1f, 0.65f }).setDuration(2000L);
					ani.setRepeatMode(2);
					ani.setRepeatCount(-1);
				}
				if (!ani.isRunning()) {
					ani.start();
					fufView.setTag(ani);
				}
				fufView.setBackgroundResource(R.drawable.fy_flxt_bg_red);
			} else {
				LogUtil.d("[FyLingFuActivity] 灵符灵力存在（加持）");
				// Power still present: any pulse is cancelled and alpha restored to 1 before the
				// normal background returns.
				ObjectAnimator ani = (ObjectAnimator) fufView.getTag();
				if (ani != null) {
					ani.cancel();
					fufView.setAlpha(1);
				}
				fuBackground.setBackgroundResource(R.drawable.fy_lingfu_bck_jia);
				fufView.setBackgroundResource(0);
			}
			// 加持显示粒子
			if (currentTime - finalTime <= (60 * 60 * 24 * 60 * 1000L * fu2.jiachiNumber + 60 * 60 * 24 * 365 * 1000L + jiachiGuard)) {
				// 粒子效果
				fufsv.setVisibility(View.VISIBLE);
				// 设置默认的粒子特效
				{
					// Dots are created only once per flow view: 30 DotSprite objects, each with a
					// random value below 40 and the dialog's root layout.
					if (!fufsv.hasShapes()) {
						LogUtil.d("[fuadapter] 开启粒子效果...");
						final ArrayList<ShapeEntity> dotList = new ArrayList<ShapeEntity>();
						for (int i = 0; i < 30; i++) {
							dotList.add(new DotSprite(Math.random() * 40, cLayout));
						}
						fufsv.setShapeEntity(dotList);
					}
				}
				// 启动粒子动画
				fufsv.start();
				fufbck.setVisibility(View.VISIBLE);
				// The back light fades 0 to 1 to 0 over 6 s, reversing forever, and is cached in
				// its own tag so repaints reuse it.
				ObjectAnimator ani = (ObjectAnimator) fufbck.getTag(); // 用于显示背后的光源
				if (ani == null) { // 闪动效果没有创建，则创建新的
					ani = ObjectAnimator.ofFloat(fufbck, "alpha", new float[] { 0f, 1f, 0f }).setDuration(6000L);
					ani.setRepeatMode(2);
					ani.setRepeatCount(-1);
					fufbck.setTag(ani);
				}

				ani.start(); // 启动闪动效果
			} else {
				fufbck.setVisibility(View.INVISIBLE);
				// Outside the effect window the charm's pulse, the back light and the particles
				// are all stopped.
				ObjectAnimator ani = (ObjectAnimator) fufView.getTag();
				if (ani != null) {
					ani.cancel();
					fufView.setAlpha(1);
				}
				fufsv.stop();
				fufsv.setVisibility(View.INVISIBLE);

			}
		} else if (fu2.isKaiguang()) {
			// For an opened charm, guard makes up any shortfall below 15 days between purchase and
			// lastTime; power lapses 45 days plus guard after lastTime. Bought on day 0 and opened
			// day 5 gives a 10-day guard and a lapse after day 60.
			fuBackground.setBackgroundResource(R.drawable.fy_lingfu_bck_jia);
			long jiachiGuard = 0;
			if (!(finalTime - buyTime >= 1296000000L)) {
				jiachiGuard += 1296000000L - (finalTime - buyTime);
			}
			if (currentTime - finalTime > (3888000000L + jiachiGuard)) {
				LogUtil.d("[FyLingFuActivity] 灵符灵力消失了（开光）");
				fuBackground.setBackgroundResource(R.drawable.fy_lingfu_default);
				ObjectAnimator ani = (ObjectAnimator) fufView.getTag();
				if (ani == null) {
					ani = ObjectAnimator.ofFloat(fufView, "alpha", new float[] { 0.65f, 1f, 0.65f }).setDuration(2000L);
					ani.setRepeatMode(2);
					ani.setRepeatCount(-1);
				}
				if (!ani.isRunning()) {
					ani.start();
					fufView.setTag(ani);
				}
				fufView.setBackgroundResource(R.drawable.fy_flxt_bg_yellow);

			} else {
				fuBackground.setBackgroundResource(R.drawable.fy_lingfu_bck_jia);
				fufView.setBackgroundResource(0);
				ObjectAnimator ani = (ObjectAnimator) fufView.getTag();
				if (ani != null) {
					ani.cancel();
					fufView.setAlpha(1);
				}
			}
			// The back light runs for 365 + 45 days (31536000000 + 3888000000 ms) plus guard after
			// lastTime.
			if (currentTime - finalTime <= (31536000000L + 3888000000L + jiachiGuard)) {
				fufbck.setVisibility(View.VISIBLE);
				ObjectAnimator ani = (ObjectAnimator) fufbck.getTag(); // 用于显示背后的光源
				if (ani == null) { // 闪动效果没有创建，则创建新的
					ani = ObjectAnimator.ofFloat(fufbck, "alpha", new float[] { 0f, 1f, 0f }).setDuration(6000L);
					ani.setRepeatMode(2);
					ani.setRepeatCount(-1);
					fufbck.setTag(ani);
				}
				ani.start(); // 启动闪动效果
			} else {
				fufbck.setVisibility(View.INVISIBLE);
				ObjectAnimator ani = (ObjectAnimator) fufView.getTag();
				if (ani != null) {
					ani.cancel();
					fufView.setAlpha(1);
				}
			}
		} else if (fu2.isQingfu()) {
			if (currentTime - buyTime > (1296000000L)) { // 购买超过15天
				LogUtil.d("[FyLingFuActivity] 灵符灵力消失了（请符）");
				// A lapsed bought charm gets the yellow frame, the same as a lapsed opened one;
				// only a lapsed blessing turns red.
				fufView.setBackgroundResource(R.drawable.fy_flxt_bg_yellow);
				ObjectAnimator ani = (ObjectAnimator) fufView.getTag();
				if (ani == null) {
					ani = ObjectAnimator.ofFloat(fufView, "alpha", new float[] { 0.65f, 1f, 0.65f }).setDuration(2000L);
					ani.setRepeatMode(2);
					ani.setRepeatCount(-1);
				}
				if (!ani.isRunning()) {
					ani.start();
					fufView.setTag(ani);
				}
			} else {
				fufView.setBackgroundResource(0);
				ObjectAnimator ani = (ObjectAnimator) fufView.getTag();
				if (ani != null) {
					ani.cancel();
					fufView.setAlpha(1);
				}
			}

			// Within 365 + 15 days of lastTime the effect tip is hidden and particlesOn cleared;
			// later only the pulse is stopped.
			if (currentTime - finalTime <= (31536000000L + 1296000000L)) {
				lingFuLayout.hideEffectTip();
				particlesOn = false;
			} else {
				ObjectAnimator ani = (ObjectAnimator) fufView.getTag();
				if (ani != null) {
					ani.cancel();
					fufView.setAlpha(1);
				}
			}
		}
		dialog.show();
	}

	/**
	 * Builds a fresh LingFuLayout for lingFu2 inside operationLayout. onCreate calls it once and
	 * onFlameResult calls it again after removing the old layout, so the entry animation and the
	 * launch and "my charms" actions at its end run again on each rebuild.
	 */
	private void initLingFuLayout(ViewGroup operationLayout) {
		lingFuLayout = new LingFuLayout(this);

		// Type 7 with subtype 3, 6 or 7 is a grouped charm drawn by FiveFuLayout or FourFuLayout;
		// the same test appears in onItemSelected and in the adapter and must stay identical.
		boolean gkfbol = (fuType == 7) && (fuSubType == 3 || fuSubType == 6 || fuSubType == 7);
		if (gkfbol) {
			lingFuLayout.noPreview = true;
		}
		lingFuLayout.setAdapter(new LingFuAdapter());

		// 添加系类灵符的界面
		operationLayout.addView(lingFuLayout);
		lingFuLayout.initLayout();
		lingFuLayout.setOnLingFuListener(this);
		lingFuLayout.setBottomVisibility(true, true);

		// 底部内容
		nameText.setText(lingFu2.fuName);
		nameText.setVisibility(View.GONE);

		// Unless lingFu2 exists and is not bought, the burn button is shown and the recommendation
		// text refreshed.
		if (lingFu2 != null && !lingFu2.isQingfu()) {
			huafuImage.setVisibility(View.GONE);
			buyText.setVisibility(View.GONE);
		} else {
			huafuImage.setVisibility(View.VISIBLE);
			showRecommendText();
		}
		// The buy count shows only for a group that is not bought and has a nonzero count, e.g.
		// 1234 formatted into fy_fu_buy_number; loadBuyNumber repeats the same test when its
		// request finishes.
		if (lingFu2 == null || lingFu2.isQingfu() || buyNumber == 0) {
			qingNumberText.setVisibility(View.GONE);
		} else {
			qingNumberText.setVisibility(View.VISIBLE);
			qingNumberText.setText(String.format(getString(R.string.fy_fu_buy_number), String.valueOf(buyNumber)));
		}

		// Tapping the effect tip logs an analytics event and shows the effect text for this group.
		lingFuLayout.effectView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getApplicationContext(), "V930_CeSuang_DaDe_GongXiao_click");
				showGongxiaoDialog();
			}
		});
		// Runs once after the first layout pass, when getHeight is known, because the listener
		// removes itself: the layout slides up from its own height to 0 over 1 s, plays its own
		// animation, and only then are the guide and launch actions handled.
		lingFuLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				lingFuLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				ObjectAnimator atOnK = ObjectAnimator.ofFloat(lingFuLayout, "translationY", new float[] { lingFuLayout.getHeight(), 0, 0 }).setDuration(1000L);
				atOnK.addListener(new AnimationEndListener2() {
					@Override
					public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
						super.onAnimationEnd(animation);
						lingFuLayout.playAnimation(new AnimationEndListener2() {
							@Override
							public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
								super.onAnimationEnd(animation);
								// The guide is anchored to the last charm of the list, or to the
								// group itself when the list is empty.
								if (guideShowing) {
									LingFu fu = null;
									if (lingFu2 != null) {
										boolean b = lingFu2.list != null && lingFu2.list.size() > 0;
										if (b) {
											fu = lingFu2.list.get(lingFu2.list.size() - 1);
										} else {
											fu = lingFu2;
										}
										showUserGuide(1, fu);
									}
								}
								int myIndex = -1;

								// 解析灵符ID，确定灵符袋内第几个符
								if (1 == launchFlag) {// 已请符(已返回)
									lingFuLayout.scrollToEnd();

									// An empty list is logged as a first request, otherwise as a
									// repeat request with its label event.
									if (lingFu2.list.size() == 0) {
										EventLogger.logQingFu(FyLingFuActivity.this, lingFu2.fuName);
									} else {
										EventLogger.logAgainQingFu(FyLingFuActivity.this, lingFu2.fuName);
										EventLogger.logAgainQingFuLabel(FyLingFuActivity.this, lingFu2.fuName);
									}
								} else if (10000 == launchFlag) {
									// With one item or fewer nothing happens here, because
									// onCreate already posted the free request after 1.3 s; with
									// more, the layout scrolls to the end and 3 s later the group
									// is marked free and a qing payment requested.
									if (lingFu2 == null || lingFu2.list == null || lingFu2.list.size() <= 1) {

									} else {
										lingFuLayout.scrollToEnd();
										lingFuLayout.postDelayed(new Runnable() {

											@Override
											public void run() {
												lingFu2.setFree();
												requestPay(PaymentParams.PayType.QING);
											}
										}, 3000);
									}
								} else if (myLingFuActionCmd == 1 || myLingFuActionCmd == 0 || myLingFuActionCmd == -2) {
									// 找回我的灵符
									if (lingFu2.getFuId() == null) {
										// The list is searched for myLingFuId only when the group
										// itself has no fuId; with no match myIndex stays -1 and
										// no action follows.
										List<LingFu> listFu = lingFu2.list;
										for (int i = 0, size = listFu.size(); i < size; i++) {
											if (listFu.get(i).getFuId().equals(myLingFuId)) {
												myIndex = i;
												break;
											}
										}
									}
									// Page 0 is already showing, so onScrollEnd is called directly
									// to perform the requested action; other pages are scrolled
									// to, and onScrollEnd is also the layout callback that acts on
									// cmd 1 or 0.
									if (myIndex > 0) {
										lingFuLayout.scrollToPage(myIndex);
									} else if (myIndex == 0) {
										onScrollEnd();
									}
								}
							}
						});
					}
				});
				atOnK.start();
			}
		});

		// Shows the special-charm tip; needs fuType of at least 1, as in getFuTypeName.
		lingFuLayout.setTeShuFuTipText(getFuTypeName(fuType, fuSubType));
	}

	/**
	 * Shows the signature form for one UserLabel. Labels can chain through next, and saveQianming
	 * opens each following label with isJihuo 1; with isJihuo 0 the fields are prefilled from the
	 * last saved user message. Any open form is dismissed first because qianmingDialog is a single
	 * field that saveQianming reads.
	 */
	private void showQianmingDialog(final UserLabel label, final int isJihuo) {
		if (qianmingDialog != null && qianmingDialog.isShowing())
			qianmingDialog.dismiss();

		FullScreenDialog.OnButtonClickListener buttonClickListener = new FullScreenDialog.OnButtonClickListener() {

			@Override
			public void onOk(View v) {
				saveQianming(isJihuo);
			}

			@Override
			public void onCancel(View v) {
				// Cancel does not close directly; it asks through noticeClickListener, whose
				// positive button closes the form and shows the guide.
				buildTwoButtonDialog(R.string.fy_base_tips, R.string.fy_fu_qianming_notice_2, R.string.fy_base_ok, R.string.fy_base_wait,
						noticeClickListener).show();
			}

			@Override
			public void onShow(View v) {

			}
		};
		qianmingDialog = new FullScreenDialog(this, R.style.FyQianMingDialog);
		qianmingDialog.setButtons(R.string.fy_base_ok, R.string.fy_base_cancel, buttonClickListener);
		// Type 7 subtype 4 uses a second layout that also holds the EditBySpaceLayout saveQianming
		// reads into jiaRen.
		if (fuType == 7 && fuSubType == 4) {
			qianmingDialog.setLayout(R.layout.fy_layout_fu_dialog_qianming2);
		} else {
			qianmingDialog.setLayout(R.layout.fy_layout_fu_dialog_qianming);
		}
		qianmingDialog.setCancelable(false);
		// The label is stored on the dialog so saveQianming can fetch the same object back with
		// getData and fill it in place.
		qianmingDialog.setData(label);
		View layout = qianmingDialog.getLayoutView();
		TextView nameLabelText = (TextView) UtilBase.findView(layout, R.id.fy_fu_qianming_label_name);
		TextView timeLabelText = (TextView) UtilBase.findView(layout, R.id.fy_fu_qianming_label_time);
		TextView addrLabelText = (TextView) UtilBase.findView(layout, R.id.fy_fu_qianming_label_addr);

		final EditText nameEditText = (EditText) UtilBase.findView(layout, R.id.fy_fu_qianming_edit_name);
		final TextView timeEditText = (TextView) UtilBase.findView(layout, R.id.fy_fu_qianming_text_time);
		final EditText addrEditText = (EditText) UtilBase.findView(layout, R.id.fy_fu_qianming_edit_addr);

		// A label without a name caption hides the name row entirely, which also exempts it from
		// the empty-name check in saveQianming.
		if (!TextUtils.isEmpty(label.labelName)) {
			nameLabelText.setText(label.labelName);
		} else {
			nameLabelText.setVisibility(View.GONE);
			nameEditText.setVisibility(View.GONE);
		}
		timeLabelText.setText(label.labelTime);
		addrLabelText.setText(label.labelAddr);

		// Fields are cleared before the optional prefill, so a label opened with isJihuo 1 always
		// starts blank.
		nameEditText.setText("");
		timeEditText.setText("");
		addrEditText.setText("");
		if (isJihuo == 0) {// 取存储数据
			String text = FuPrefs.getUserMessage(this);
			if (text != null) {
				// Saved text is split on commas and read by position: 0 name, 1 to 4 year, month
				// (1-based), day and hour, 5 address. String.split drops trailing empty strings,
				// so "abc,,,,," yields only the name and leaves time and address blank.
				String[] array = text.split(",");
				if (array != null) {
					Calendar cTime = Calendar.getInstance();
					// Time fields are parsed only when at least five fields exist and a time was
					// saved (a time-less save leaves them empty).
					if ((array.length >= 2) && (array.length >= 5) && !TextUtils.isEmpty(array[1])) {
						cTime.set(Calendar.YEAR, Integer.parseInt(array[1]));
						cTime.set(Calendar.MONTH, Integer.parseInt(array[2]) - 1);
						cTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(array[3]));
						cTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(array[4]));

						timeEditText.setText(formatLunarTime(cTime));
						timeEditText.setTag(cTime);
					}
					nameEditText.setText(array[0]);

					// The address exists only when at least six fields survive the split.
					if (array.length > 5) {
						addrEditText.setText(array[5]);
					}

				}
			}
		}
		// The picker's month is 1-based and shifted to Calendar's 0-based month; the Calendar goes
		// into the view's tag so saveQianming can store numeric fields instead of the lunar text
		// shown.
		final DatePickerDialog datePicker = new DatePickerDialog(this, 0, new DatePickerDialog.OnDatePickedListener() {

			@Override
			public void onDatePicked(LunarDatePicker view, int lunarType, int i1, int i2, int i3, int i4, String date) {
				LogUtil.d("lunar =" + lunarType + ", year=" + i1 + ", month=" + i2 + ", day=" + i3 + ",  hour=" + i4 + ", date=" + date);

				Calendar cTime = Calendar.getInstance();
				cTime.set(Calendar.YEAR, i1);
				cTime.set(Calendar.MONTH, i2 - 1);
				cTime.set(Calendar.DAY_OF_MONTH, i3);
				cTime.set(Calendar.HOUR_OF_DAY, i4);
				timeEditText.setTag(cTime);

				String time = formatLunarTime(cTime);
				LogUtil.d("lunar =" + time);
				timeEditText.setText(time);
			}
		});
		timeEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				datePicker.show();
			}
		});
		qianmingDialog.show();
	}

	/**
	 * Validates and applies the open signature form. Checks run in order: an empty name where the
	 * label asks for one (first form only) prompts to fill it; names over 4 characters and
	 * addresses over 16 are rejected with a toast. Otherwise the text goes into the label, and
	 * either the next chained label opens or a confirmation writes the signature to the selected
	 * charm's order.
	 */
	private void saveQianming(final int isJihuo) {
		View layout = qianmingDialog.getLayoutView();
		EditText nameEditText = (EditText) UtilBase.findView(layout, R.id.fy_fu_qianming_edit_name);
		final TextView timeEditText = (TextView) UtilBase.findView(layout, R.id.fy_fu_qianming_text_time);
		EditText addrEditText = (EditText) UtilBase.findView(layout, R.id.fy_fu_qianming_edit_addr);
		final String name = nameEditText.getText().toString();
		final String time = timeEditText.getText().toString();
		final String addr = addrEditText.getText().toString();
		final UserLabel label = (UserLabel) qianmingDialog.getData();
		if (isJihuo == 0 && TextUtils.isEmpty(name) && !TextUtils.isEmpty(label.labelName)) {
			buildTwoButtonDialog(R.string.fy_fu_qianming_tips_1, R.string.fy_fu_qianming_notice_4, R.string.fy_fu_qianming_btn_later,
					R.string.fy_fu_qianming_btn_now, noticeClickListener).show();
		} else if (name.length() > 4) {
			Toast.makeText(this, R.string.fy_lingfu_qianming_notice_name, Toast.LENGTH_SHORT).show();
		} else if (addr.length() > 16) {
			Toast.makeText(this, R.string.fy_lingfu_qianming_notice_addr, Toast.LENGTH_SHORT).show();
		} else {
			if (fuType == 7 && fuSubType == 4) {
				// Only the type 7 subtype 4 layout has this view; its text becomes the label's
				// jiaRen.
				EditBySpaceLayout ebsl = (EditBySpaceLayout) UtilBase.findView(layout, R.id.jiaren);
				label.jiaRen = ebsl.toString();
			}
			label.name = name;
			label.time = time;
			label.addr = addr;

			// A chained label stores the user message at once, whatever isJihuo is, then replaces
			// this form with the next label's.
			if (label.next != null) {
				Calendar cTime = (Calendar) timeEditText.getTag();
				// Without a picked or restored date the tag is null, so only name and address are
				// stored and the time fields stay empty.
				if (cTime == null) {
					FuPrefs.saveUserMessage(this, name, "", "", "", "", addr);
				} else {
					LogUtil.d("lunar =新year:" + cTime.get(Calendar.YEAR) + " month:" + (cTime.get(Calendar.MONTH) + 1) + " day:"
							+ cTime.get(Calendar.DAY_OF_MONTH) + " hour:" + cTime.get(Calendar.HOUR_OF_DAY));

					String year = "" + cTime.get(Calendar.YEAR);
					// The month is stored 1-based, as the reader expects.
					String month = "" + (cTime.get(Calendar.MONTH) + 1);
					String day = "" + cTime.get(Calendar.DAY_OF_MONTH);
					String hour = "" + cTime.get(Calendar.HOUR_OF_DAY);

					FuPrefs.saveUserMessage(this, name, year, month, day, hour, addr);
				}
				qianmingDialog.dismiss();
				showQianmingDialog(label.next, 1);
			} else {
				DialogInterface.OnClickListener buy = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// On confirm, lingFu2's label, which the forms just filled in place,
							// is copied to selectedFu and written to its order; the page is
							// refreshed and the cached data reloaded.
							selectedFu.userLabel = lingFu2.userLabel;
							LingFuOrderUtil.updateOrderLabel(FyLingFuActivity.this, selectedFu, selectedFu.fuId); // 只更新签名
							lingFuLayout.refreshCurrentItem(); // 为了更新“签名”
							qianmingDialog.dismiss();
							EventLogger.logFillInfo(FyLingFuActivity.this);
							lingFuManager.reload(); // 重新加载缓存
							LogUtil.d("[qianming] label= " + selectedFu.userLabel.toJson().toString());
							// Only the first form saves the user message here; chained forms
							// already saved it before opening the next.
							if (isJihuo == 0) {// 取存储数据
								Calendar cTime = (Calendar) timeEditText.getTag();
								if (cTime == null) {
									FuPrefs.saveUserMessage(FyLingFuActivity.this, name, "", "", "", "", addr);
								} else {
									LogUtil.d("lunar =新year:" + cTime.get(Calendar.YEAR) + " month:" + (cTime.get(Calendar.MONTH) + 1)
											+ " day:" + cTime.get(Calendar.DAY_OF_MONTH) + " hour:" + cTime.get(Calendar.HOUR_OF_DAY));

									String year = "" + cTime.get(Calendar.YEAR);
									String month = "" + (cTime.get(Calendar.MONTH) + 1);
									String day = "" + cTime.get(Calendar.DAY_OF_MONTH);
									String hour = "" + cTime.get(Calendar.HOUR_OF_DAY);

									FuPrefs.saveUserMessage(FyLingFuActivity.this, name, year, month, day, hour, addr);
								}
							}

							showUserGuide(0, selectedFu);

							// Records the group's id in the static DataUtils.selectedIndex.
							DataUtils.selectedIndex = lingFu2.getId();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							break;
						default:
							break;
						}
					}
				};
				buildTwoButtonDialog(R.string.fy_base_tips, R.string.fy_fu_qianming_notice_3, R.string.fy_base_ok, R.string.fy_base_cancel,
						buy).show();
			}
		}
	}

	/**
	 * Shows the introduction page for param at full screen width; back and outside taps cannot
	 * close it, so closing is left to the dialog's own controls. Callers pass 0 from the menu, 4
	 * to 6 from the guide and 7 from the tail guide.
	 */
	private void showHighlightTip(int param) {
		IntroductionDialog introDialog = new IntroductionDialog(this, param, true);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = introDialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		introDialog.getWindow().setAttributes(lp);
		introDialog.setCancelable(false);
		introDialog.setCanceledOnTouchOutside(false);
		introDialog.show();
	}

	/** 显示评论结果 */
	private void showCommentResult(final boolean result) {
		// Exceptions from dismiss and show are swallowed, so a failing dialog never interrupts
		// onResume, which reaches here through checkCommentResult.
		if (commentDialog != null && commentDialog.isShowing()) {
			try {
				commentDialog.dismiss();
			} catch (Exception e) {
			}
		}
		commentDialog = new Dialog(this, R.style.OMSMMCDialog);
		commentDialog.setContentView(result ? R.layout.fy_layout_fu_dialog_comment_success : R.layout.fy_layout_fu_dialog_comment_fail);
		commentDialog.setCancelable(false);
		commentDialog.setCanceledOnTouchOutside(false);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = commentDialog.getWindow().getAttributes();
		lp.width = display.getWidth() - AppUtil.dpToPx(this, BALANCE_WIDTH_FACTOR);
		commentDialog.getWindow().setAttributes(lp);
		commentDialog.findViewById(R.id.fy_fu_dialog_comment_cancel).setOnClickListener(this);
		// After a successful comment, closing the dialog marks the group and the selected charm
		// free and requests a qing payment, so the reward goes through the normal payment path.
		commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// 评论成功则免费请符
				if (result) {
					lingFu2.setFree();
					if (selectedFu != null) {
						selectedFu.setFree();
					}
					requestPay(PaymentParams.PayType.QING);
				}
			}
		});
		try {
			commentDialog.show();
		} catch (Exception e) {
		}
	}

	private void loadBuyNumber() {
		// Fetches how many users requested this charm; onSuccess or onError set buyNumber (optInt
		// gives 0 when buy_num is missing), and onFinish shows the text with the same rule as
		// initLingFuLayout.
		if (lingFu2 != null) {
			BuyNumRequest.getInstance(this).requestBuyNum(lingFu2.fuName, new HttpCallback<JSONObject>() {
				@Override
				public void onFinish() {
					if (lingFu2 == null || lingFu2.isQingfu() || buyNumber == 0) {
						qingNumberText.setVisibility(View.GONE);
					} else {
						qingNumberText.setVisibility(View.VISIBLE);
						qingNumberText.setText(String.format(getString(R.string.fy_fu_buy_number), String.valueOf(buyNumber)));
					}
				}

				@Override
				public void onError(HttpError error) {
					buyNumber = 0;
				}

				@Override
				public void onSuccess(JSONObject t) {
					buyNumber = t.optInt("buy_num");
				}

			}, this);
		}
	}

	/**
	 * Decides whether the pulsing comment prompt shows: both the first-request and show-comment
	 * prefs must be true, and type 7 subtypes 3 and up never show it.
	 */
	private void updateCommentVisibility() {
		boolean firstqingfu = FuPrefs.isFirstQingFu(getApplicationContext());
		boolean showtext = FuPrefs.isShowCommentText(this);
		LogUtil.log("test", "isFirstQingFu:" + firstqingfu);
		LogUtil.log("test", "isShowCommentText:" + showtext);
		boolean visible = firstqingfu && showtext;
		if (fuType == 7 && fuSubType >= 3) {
			visible = false;
		}
		if (commentText != null) {
			// A selected charm that is free or has any status, or a free group, hides the prompt
			// and stops its pulse.
			if (selectedFu != null && (selectedFu.isFree() || selectedFu.isQingfu() || selectedFu.isJiachi() || selectedFu.isKaiguang())) {
				if (commentText.getAnimation() != null) {
					commentText.getAnimation().cancel();
				}
				commentText.setVisibility(View.GONE);
				commentText.setText("");
			} else if (lingFu2 != null && lingFu2.isFree()) {
				if (commentText.getAnimation() != null) {
					commentText.getAnimation().cancel();
				}
				commentText.setVisibility(View.GONE);
				commentText.setText("");
			} else {
				// Otherwise the prompt text and visibility follow the pref result, and a visible
				// prompt restarts the enlarge and shrink pulse.
				commentText.setText(visible ? getString(R.string.fy_fu_qianming_comment_text) : "");
				commentText.setVisibility(visible ? View.VISIBLE : View.GONE);
				if (visible) {
					if (commentText.getAnimation() == null) {
						commentText.setAnimation(enlargeAnimation);
					}
					commentText.getAnimation().start();
				}
				if (lingFuLayout != null) {
					// The first bottom-bar flag is the inverse of the first-request pref; the
					// second is true when nothing is selected or the selection is neither free nor
					// bought.
					lingFuLayout.setBottomVisibility(!firstqingfu, selectedFu == null || (!selectedFu.isFree() && !selectedFu.isQingfu()));
				}
			}
		}
	}

	private void keepScreenOn() {
		// Set when the opening or blessing animation starts after payment; onIlluminated and
		// onBlessed clear it through allowScreenOff.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void allowScreenOff() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void loadRecommendFlag() {
		// Read once in onCreate; showRecommendText shows the link only while this flag is true.
		recommendEnabled = FuPrefs.isEnableRecommendFu(getApplicationContext());
	}

	private void showRecommendText() {
		// The split at character 10 assumes the formatted fy_fu_tuijian text has at least 10
		// characters: the first 10 take the charm text colour and the rest, holding the
		// recommended name, are underlined.
		recommendedFu = findRecommendFu();
		if (recommendedFu != null && recommendEnabled) {
			buyText.setVisibility(View.VISIBLE);
			String text = String.format(getString(R.string.fy_fu_tuijian), recommendedFu.fuName);
			SpannableString spanString = new SpannableString(text);
			spanString.setSpan(new UnderlineSpan(), 10, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fy_lingfu_text)), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			buyText.setText(spanString);
		}
	}

	private LingFu findRecommendFu() {
		// fuType - 1 turns the 1-based type into the group index DataUtils expects.
		return DataUtils.pickFuFromGroup(lingFuManager.getData(), fuType - 1, fuSubType);
	}

	private void showGongxiaoDialog() {
		// The dialog is created once and reused; only its message is replaced, from the array for
		// lingFu2's type (1-based) at lingFu2's id.
		if (gongxiaoDialog == null) {
			gongxiaoDialog = new FullScreenDialog(this, R.style.FyGongXiaoDialog);
			gongxiaoDialog.setLayout(R.layout.fy_layout_fu_dialog_gongxiao);
			gongxiaoDialog.setCanceledOnTouchOutside(true);
		}
		String[] array = getResources().getStringArray(ArrayResourceIds.FuArrays.gongXiaoTexts[lingFu2.getType() - 1]);
		String gongxiao = array[lingFu2.getId()];
		TextView mess = (TextView) UtilBase.findView(gongxiaoDialog.getLayoutView(), R.id.fy_dialog_gongxiao_message);
		mess.setText(gongxiao);
		gongxiaoDialog.show();
	}

	private void payForQing() {
		startPay(PaymentParams.PayType.QING);
	}

	private void goMarketComment() {
		// Only while the first-request pref is set: records the start time and opens the Play
		// Store for the gm channel, otherwise the generic rating flow.
		boolean firstqingfu = FuPrefs.isFirstQingFu(getApplicationContext());
		if (firstqingfu) {
			commentStartTime = System.currentTimeMillis();
			LogUtil.log("test", "goMarketComment");
			String key = getString(R.string.fy_version_channel);
			if (key.equals("gm")) {
				AppUtil.openPlayStore(this);
			} else {
				AppUtil.rateApp(this);
			}
		}
	}

	/**
	 * Called from onResume: a rating counts when the user stayed away at least the configured
	 * number of seconds; e.g. 6 seconds means 6000 ms. A success clears the first-request pref so
	 * the reward is granted once.
	 */
	private void checkCommentResult() {
		boolean firstqingfu = FuPrefs.isFirstQingFu(getApplicationContext());
		if (firstqingfu) {
			if (commentStartTime > 0) {
				boolean comment = false;
				int remotetime = FuPrefs.getHaopingTime(getApplicationContext(), 6);
				if (System.currentTimeMillis() - commentStartTime >= (remotetime * 1000)) {
					comment = true;
					FuPrefs.saveFirstQingFu(getApplicationContext(), false);
				}
				commentStartTime = -1;
				showCommentResult(comment);
			}
		}
	}

	private void payKaiguang() {
		startPay(PaymentParams.PayType.KAIGUANG);
	}

	private void payJiachi() {
		startPay(PaymentParams.PayType.JIACHI);
	}

	/**
	 * Status button priority is jiachi, then kaiguang, then qingfu; blessed and opened charms
	 * share one image, and a charm with no status leaves the image as it was.
	 */
	private void refreshStatusImage() {
		if (selectedFu != null) {
			int statusResId = 0;
			if (selectedFu.isJiachi()) {
				statusResId = R.drawable.fy_lingfu_jia;
			} else if (selectedFu.isKaiguang()) {
				statusResId = R.drawable.fy_lingfu_jia;
			} else if (selectedFu.isQingfu()) {
				statusResId = R.drawable.fy_lingfu_kai;
			}
			if (statusResId != 0) {
				statusImage.setImageResource(statusResId);
				statusImage.setVisibility(View.VISIBLE);
			}
			if (selectedFu.isQingfu()) {
				huafuImage.setVisibility(View.VISIBLE);
			}
		} else {
			// With no selection the button offers a new request and the burn button hides.
			statusImage.setImageResource(R.drawable.fy_lingfu_qing);
			huafuImage.setVisibility(View.GONE);
		}
		updateCommentVisibility();
	}

	private void initAnimations() {
		// Each animation's end listener starts the other, giving an endless pulse between 0.8 and
		// 1 scale, 600 ms each way; it needs commentText, so it runs from getFooterView after that
		// view exists.
		if (commentText != null) {
			enlargeAnimation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			enlargeAnimation.setDuration(600);
			enlargeAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					commentText.setAnimation(shrinkAnimation);
					shrinkAnimation.start();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			shrinkAnimation = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			shrinkAnimation.setDuration(600);
			shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					commentText.setAnimation(enlargeAnimation);
					enlargeAnimation.start();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			commentText.setAnimation(enlargeAnimation);
		}
	}

	/*
	 * Payment
	 */

	@Override
	protected PaymentParams prepareParams(PaymentParams params) {
		// The payment works on a clone, so selectedFu changes only in onPaySuccess; with nothing
		// selected a reset clone of the group is sent, describing a new charm with no status.
		LingFu fu = null;
		if (selectedFu == null) {
			fu = lingFu2.clone();
			fu.reset(); // reset the lingfu's status to default.
		} else {
			fu = selectedFu.clone();
		}
		params.fu = fu;
		return params;
	}

	/*
	 * LingFuListener 请符回调
	 */
	@Override
	public void onItemSelected(int type) {
		// Called by the layout after a charm is requested: the signature form opens after 200 ms,
		// or after 2000 ms for a grouped charm whose list holds just one item, and the buy count
		// is hidden.
		LogUtil.d("已请符");
		refreshStatusImage();

		int synctime = 200;
		int payin1s = 2000;
		boolean gkfbol = (fuType == 7) && (fuSubType == 3 || fuSubType == 6 || fuSubType == 7);
		if (gkfbol) {
			if (lingFu2.list.size() == 1) {
				synctime = payin1s;
			}
		}

		if (qingNumberText != null) {
			qingNumberText.setVisibility(View.GONE);
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				showQianmingDialog(lingFu2.userLabel, 0);
			}
		}, synctime);

		showRecommendText();
	}

	/*
	 * 支付结果
	 */
	@Override
	public void onPaySuccess(String payType) {
		// Marks paid and reloads data first; payType is a numeric string converted to
		// PaymentParams.PayType. A qing payment waits for the reload, while kaiguang and jiachi
		// update selectedFu locally and start their animation with the screen kept on.
		super.onPaySuccess(payType);
		paid = true;
		lingFuManager.reload(); // 加载数据
		switch (PaymentParams.PayType.valueOf(Integer.valueOf(payType))) {
		case QING:
			LogUtil.d("[pay] qingfu.");
			qingPending = true;
			break;
		case KAIGUANG:
			LogUtil.d("[pay] kaiguang.");
			selectedFu.setKaiguang();
			selectedFu.lastTime = System.currentTimeMillis();
			selectedFu.firstKaiGuangTime = selectedFu.lastTime;
			lingFuLayout.startIllumination();
			keepScreenOn();
			break;
		case JIACHI:
			LogUtil.d("[pay] jiachi.");
			selectedFu.setJiachi();
			selectedFu.lastTime = System.currentTimeMillis();

			if (selectedFu.jiachiNumber != 0) {
				// Blessing count: when the previous run of blessings has expired (jiachiNumber
				// times 60 days since the first), counting restarts at 1 from now; otherwise it
				// grows. First blessing day 0, second day 30 gives 2; a third on day 130 is past
				// 120 days and restarts at 1.
				if (System.currentTimeMillis() - selectedFu.firstJiachiTime > selectedFu.jiachiNumber * 1000L * 60L * 60L * 24L * 60L) {
					selectedFu.firstJiachiTime = System.currentTimeMillis();
					selectedFu.jiachiNumber = 1;
				} else {
					selectedFu.jiachiNumber += 1;
				}
			} else {
				selectedFu.firstJiachiTime = System.currentTimeMillis();
				selectedFu.jiachiNumber += 1;
			}
			lingFuLayout.startBlessing();
			keepScreenOn();
			break;
		default:
			break;
		}
	}

	/*
	 * FuDataListener
	 */
	@Override
	public void onLingFuDataChanged(final List<List<DadeFuyunItemsCreator.LingFuWrapper>> data) {
		// Both flags are consumed once: a pending qing re-finds lingFu2 and plays the summon
		// animation, a pending burn marks the flame as succeeded and re-finds lingFu2 for the
		// rebuild in onFlameResult.
		LogUtil.d("onLingFuDataChanged");
		// 在等待请符情况下有新的数据
		if (qingPending) {
			LogUtil.d("有新的灵符产生, 重新加载数据...");
			qingPending = false;
			lingFu2 = DataUtils.findFu(data, fuType - 1, fuSubType);
			lingFuLayout.startSummon();
			LogUtil.d("当前类型的已请灵符=>>\n" + lingFu2);
		}

		// 有灵符被化符
		if (needReload) {
			LogUtil.d("化符, 重新加载数据...");
			lingFuLayout.markFlameSucceeded();
			needReload = false;
			lingFu2 = DataUtils.findFu(data, fuType - 1, fuSubType);
		}
	}

	/*
	 * LingFuListener 开光回调
	 */
	@Override
	public void onIlluminated(int palyModel) {
		// After the opening animation the screen may sleep again and the guide points to the next
		// step.
		LogUtil.d("已开光");
		refreshStatusImage();
		allowScreenOff();
		showUserGuide(0, selectedFu);
	}

	/*
	 * LingFuListener 加持回调
	 */
	@Override
	public void onBlessed(int param) {
		LogUtil.d("已加持");
		refreshStatusImage();
		allowScreenOff();
	}

	/*
	 * LingFuListener 选中
	 */
	@Override
	public void onPositionChanged(int pos) {
		// Hint and effect tip follow the flags left by the most recently bound page; position -1
		// clears the selection, otherwise a position inside the list selects that charm and one
		// outside keeps the previous selectedFu.
		LogUtil.d("centreChanged. pos= " + pos);
		if (powerLost) {
			lingFuLayout.showHint();
		} else {
			lingFuLayout.hideHint();
		}

		if (particlesOn) {
			lingFuLayout.showEffectTip();
		} else {
			lingFuLayout.hideEffectTip();
		}

		if (-1 == pos) {
			selectedFu = null;
			// The first bottom-bar flag is shown only if a page was selected earlier, since
			// selectedPosition keeps its last value.
			lingFuLayout.setBottomVisibility(selectedPosition != -1, true);
			lingFuLayout.hideHint();
			lingFuLayout.hideEffectTip();
		} else {
			selectedPosition = pos;
			lingFuLayout.setBottomVisibility(false, false);
			if (lingFu2.list != null && lingFu2.list.size() > selectedPosition) {
				selectedFu = lingFu2.list.get(selectedPosition);
				LogUtil.d("当前灵符信息："
						+ "请符：" + selectedFu.isQingfu() + "\n" + "开光：" + selectedFu.isKaiguang() + "\n" + "加持：" + selectedFu.isJiachi() + "\n"
						+ "加持次数：" + selectedFu.jiachiNumber + "\n" + "第一次加持时间" + selectedFu.firstJiachiTime);
			}
		}
		refreshStatusImage();
	}

	/**
	 * 用户点击灵符过期提示
	 */
	@Override
	public void onHintClicked() {
		LogUtil.d("[FyLingFuActivity] 点击了过期提示");
		// Tapping the lapse hint offers the next paid step: open a bought charm, bless an opened
		// one, or bless a blessed one again.
		if (lingFuLayout.isTouchEnabled() && selectedFu != null) {
			if (selectedFu.isQingfu() && !selectedFu.isKaiguang()) {
				payKaiguang();
			} else if (selectedFu.isKaiguang() && !selectedFu.isJiachi()) {
				payJiachi();
			} else if (selectedFu.isJiachi()) {
				payJiachi();
			}
		}
	}

	@Override
	public void onReachEnd() {
		// Shows the guide on the tail page, highlighting endButton, which getTailView assigns; a
		// tap opens introduction page 7.
		int resId = R.drawable.fy_yindaotip33;
		Bitmap guideBitmap = BitmapFactory.decodeResource(getResources(), resId);
		if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
			guideView.setVisibility(View.GONE);
		}
		guideView = (UserGuideView) findViewById(R.id.guideView);
		guideView.setVisibility(View.VISIBLE);
		// 设置灵符icon位置
		guideView.setWeiZhi(0);
		guideView.setTipView(guideBitmap);
		final Bitmap finalGuideBitmap = guideBitmap;
		guideView.setOnHigeLighClickListener(new UserGuideView.GuideHighlightClickListener() {

			@Override
			public void onClick() {
				finalGuideBitmap.recycle();
				guideView.setVisibility(View.GONE);
				showHighlightTip(7);
			}
		});
		guideView.setHighLightView(endButton);
	}

	/**
	 * Preview changes need no handling here; cover state is tracked in onStateChanged.
	 */
	@Override
	public void onPreviewChanged(boolean previewActive) {

	}

	/**
	 * 找回我的灵符时按动作触发对应按钮
	 */
	@Override
	public void onScrollEnd() {

		// Performs the "my charms" action once the target page is in view: cmd 1 taps the status
		// button and cmd 0 the burn button.
		if (myLingFuActionCmd == 1 && statusImage != null) {
			statusImage.performClick();
		} else if (myLingFuActionCmd == 0 && huafuImage != null) {
			huafuImage.performClick();
		}
	}

	/*
	 * LingFuListener 盖子动画
	 */
	@Override
	public void onStateChanged(boolean previewActive) {
		// coverOn and coverOff are always opposite; the bottom bar's second part shows only while
		// the preview is inactive.
		LogUtil.d("盖子动画onCoverOn" + (!previewActive && (fuType == 7)));
		lingFuLayout.setBottomVisibility(false, !previewActive);
		if (previewActive) {
			coverOn = false;
			coverOff = true;

		} else {
			coverOn = true;
			coverOff = false;
		}
	}

	/*
	 * LingFuListener 尝试显示用户引导
	 */
	@Override
	public void onScrolled() {
		// While guideShowing is set, scrolling reopens the strengthening guide for the last charm,
		// or for the group when the list is empty.
		if (guideShowing) {
			if (lingFu2 != null) {
				boolean b = lingFu2.list != null && lingFu2.list.size() > 0;
				LingFu lastItemFu;
				if (b) {
					lastItemFu = lingFu2.list.get(lingFu2.list.size() - 1);
				} else {
					lastItemFu = lingFu2;
				}
				showUserGuide(1, lastItemFu);
			}
		}
	}

	/**
	 * LingFuListener 化符完成时的回调
	 */
	@Override
	public void onFlameResult(final boolean result) {

		// On success, OK rebuilds the whole LingFuLayout from lingFu2, which onLingFuDataChanged
		// has already re-found after the burn; on failure only a toast is shown.
		if (result) {
			final Dialog dialog = new Dialog(this, R.style.OMSMMCDialog);
			dialog.setContentView(R.layout.fy_layout_fu_dialog_huafu_finish);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			Display display = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = display.getWidth() - AppUtil.dpToPx(this, BALANCE_WIDTH_FACTOR);
			dialog.getWindow().setAttributes(lp);
			dialog.findViewById(R.id.huafu_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					FrameLayout operationLayout = (FrameLayout) UtilBase.findView(FyLingFuActivity.this, R.id.fy_fu_operation);
					operationLayout.removeView(lingFuLayout);
					initLingFuLayout(operationLayout);
				}
			});
			dialog.show();
		} else {
			Toast.makeText(this, R.string.failToHuafu, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCompleted() {
		// Reloads when anything was paid, and when started for a result returns code 50 with paid
		// as ext_flag and fuType as ext_data.
		if (paid) {
			lingFuManager.reload();
		}
		// 判断：如果从灵符殿进来（等待结果），需要返回结果给灵符殿，否则关闭
		if (getCallingActivity() != null) {
			Intent result = new Intent();
			result.putExtra("ext_flag", paid);
			result.putExtra("ext_data", fuType);
			setResult(50, result);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// 如果用户引导已经显示，先关闭
		if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
			guideView.setVisibility(View.GONE);
		}

		// super.onBackPressed is never called, so Back never finishes the activity here: it closes
		// the guide, then cancels an active preview or restores the bottom bar and taps the
		// preview.
		if (lingFuLayout != null) {
			if (lingFuLayout.previewActive) {
				lingFuLayout.cancelPreview();
			} else {
				lingFuLayout.setBottomVisibility(true, true);
				lingFuLayout.onPreviewTap();
			}
		}
	}

	/**
	 * Supplies the page, header, footer, tail, top and action views to LingFuLayout, all backed by
	 * lingFu2.list and writing footer widgets and status flags back into the activity.
	 */
	private class LingFuAdapter extends LingFuLayout.ItemAdapter<LingFu> {
		/**
		 * Holds the grouped layout from the most recent getView; the delayed start animation reads
		 * this field when it runs.
		 */
		UnknowFuLayout fineLayout;

		@Override
		public int getCount() {
			// A null list counts as empty.
			return lingFu2.list == null ? 0 : lingFu2.list.size();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View targetLayout, ViewGroup container) {
			LogUtil.d("[fuadapter] getView. pos= " + position);
			ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.fy_layout_fu_item, null);
			// 默认是请符效果
			FuView fufView = (FuView) UtilBase.findView(view, R.id.fy_fu_item_fuview);
			// Grouped charms replace the single FuView and its background with a FiveFuLayout (5
			// children, subtype 3) or FourFuLayout (4 children, subtypes 6 and 7 with their own
			// images), inserted at the FuView's old index so it keeps its place.
			boolean gkfbol = (fuType == 7) && (fuSubType == 3 || fuSubType == 6 || fuSubType == 7);
			if (gkfbol) {
				int temp = view.indexOfChild(fufView);
				view.removeView(fufView);
				view.removeView(view.findViewById(R.id.fu_bg));
				if (fuSubType == 3) {
					fineLayout = new FiveFuLayout(FyLingFuActivity.this);
				} else {
					fineLayout = new FourFuLayout(FyLingFuActivity.this);
					if (fuSubType == 6) {
						fineLayout.fuImageIds = new int[] { R.drawable.fy_zhaocaifu1, R.drawable.fy_zhaocaifu2, R.drawable.fy_zhaocaifu3,
								R.drawable.fy_zhaocaifu4 };
					} else if (fuSubType == 7) {
						fineLayout.fuImageIds = new int[] { R.drawable.fy_lldashunfu1, R.drawable.fy_lldashunfu2, R.drawable.fy_lldashunfu3,
								R.drawable.fy_lldashunfu4 };
					}
				}
				int index = fuSubType == 3 ? 5 : 4;
				for (int i = 0; i < index; i++) {
					FiveFuView childv = (FiveFuView) LayoutInflater.from(FyLingFuActivity.this).inflate(R.layout.fy_layout_fu_item2, null);
					childv.setBackgroundResource(R.drawable.fy_lingfu_default);
					childv.reset();
					fineLayout.addView(childv);
				}

				// Tapping a child opens the detail preview only when the list is non-empty, the
				// layout accepts touches and a charm is selected.
				fineLayout.setFuLayoutCkickListener(new UnknowFuLayout.FuLayoutClickListener() {
					@Override
					public void onFuClick(View childView, int type) {
						if (lingFu2.list.size() != 0 && lingFuLayout.isTouchEnabled() && selectedFu != null) {
							showFuDetailDialog(position, selectedFu, 0, childView, type);
						}
					}
				});
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				// bindItem finds this layout again by the FineFuView tag.
				fineLayout.setTag("FineFuView");
				// With no charms yet the layout waits 1 s and plays its start animation; otherwise
				// it is shown at once.
				if (lingFu2.list.size() == 0) {
					fineLayout.startMode = 1;
					fineLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							fineLayout.playStartAnimation();
						}
					}, 1000);
				} else {
					fineLayout.setVisibility(true);
				}
				view.addView(fineLayout, temp, params);
			} else {
				Button huafu = (Button) UtilBase.findView(view, R.id.huafu);
				// 初始化灵符
				if (fuBitmap == null) {
					fuBitmap = DataUtils.loadLingFuBitmap(FyLingFuActivity.this, lingFu2);
				}
				fufView.setImageBitmap(fuBitmap);
			}
			return view;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getHeaderView(ViewGroup header) {
			ViewGroup headerLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.fy_layout_top, null);
			float p = 1f;
			// Screens whose first getScreenSize value is at least 1080 scale the menu icon by 1.3:
			// 93 x 56 becomes 120 x 72 after the int casts. The back icon's height is fixed at 50
			// px.
			if (BitmapUtils.getScreenSize(FyLingFuActivity.this)[0] >= 1080) {
				p = 1.3f;
			}
			ImageView backImage = (ImageView) headerLayout.findViewById(R.id.fy_top_back_image);
			backImage.setOnClickListener(FyLingFuActivity.this);
			FrameLayout.LayoutParams backLp = (FrameLayout.LayoutParams) backImage.getLayoutParams();
			if (backLp == null)
				backLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			backLp.height = 50;
			backImage.setLayoutParams(backLp);
			ImageView menuImage = (ImageView) headerLayout.findViewById(R.id.fy_top_menu_image);
			menuImage.setOnClickListener(FyLingFuActivity.this);
			FrameLayout.LayoutParams menuFlp = (FrameLayout.LayoutParams) menuImage.getLayoutParams();
			if (menuFlp == null) {
				menuFlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			}
			menuFlp.width = (int) (93 * p);
			menuFlp.height = (int) (56 * p);
			menuImage.setLayoutParams(menuFlp);
			TextView titleText = (TextView) headerLayout.findViewById(R.id.fy_top_title_text);
			titleText.setText(lingFu2.fuName);
			return headerLayout;
		}

		/**
		 * Returns the charm at position; a position outside the list throws from List.get.
		 */
		public LingFu onItemSelected(int position) {
			return lingFu2.list == null ? null : lingFu2.list.get(position);
		}

		@Override
		public void bindItem(final int position, View convertView, View itemView, int type, boolean free) {
			// Repaints one page from its charm's timestamps with the same rules as
			// showFuDetailDialog, but also writes powerLost, guideShowing, particlesOn, the hint,
			// the effect tip and statusImage. These are activity-wide, so they reflect the page
			// bound last. type 0 also swaps the background; free is only logged.
			final LingFu fu = onItemSelected(position);
			LogUtil.d("[fuadapter] update child view. pos:" + position + ", fu= " + fu);
			LogUtil.d("[fuadapter] cmd=" + type + ",isAnim=" + free);
			FuView fufView = null;
			ImageView fufBackground = null;
			UnknowFuLayout fineView = null;
			boolean gkfbol = (fuType == 7) && (fuSubType == 3 || fuSubType == 6 || fuSubType == 7);
			if (gkfbol) {
				fineView = (UnknowFuLayout) convertView.findViewWithTag("FineFuView");
				// Only page 0 plays the deferred qing animation, and only while the cover is off.
				if (position == 0) {
					if (coverOff && fineView.pendingQingAnim) { // 盖子关，显示请符动画
						fineView.playQingAnimation();
						fineView.pendingQingAnim = false;
					}
				}
			} else {
				fufView = (FuView) UtilBase.findView(convertView, R.id.fy_fu_item_fuview);
				fufBackground = (ImageView) UtilBase.findView(convertView, R.id.fu_bg);
			}
			ImageView fufbck = (ImageView) UtilBase.findView(convertView, R.id.fy_fu_item_bcklight);
			ShapeFlowView fufsv = (ShapeFlowView) UtilBase.findView(convertView, R.id.fy_fu_item_flow);
			if (fu != null) {
				TextView tv = (TextView) UtilBase.findView(itemView, R.id.fy_fu_item_top_text);
				ImageView iv = (ImageView) UtilBase.findView(itemView, R.id.fy_fu_item_top_image);

				boolean gkfbol2 = (fuType == 7) && (fuSubType == 3 || fuSubType == 6 || fuSubType == 7);
				if (gkfbol2) {
					// Grouped and single charms use the same unsigned test, an all-empty label,
					// and set the top caption to "unsigned" with its edit icon, or to the signer's
					// name.
					if (fu.userLabel != null) {
						if (TextUtils.isEmpty(fu.userLabel.name) && TextUtils.isEmpty(fu.userLabel.time) && TextUtils.isEmpty(fu.userLabel.addr)) {
							fineView.setUserLabel(null);
							tv.setText(R.string.fy_fu_qianming_title_un);
							iv.setVisibility(View.VISIBLE);
						} else {
							fineView.setUserLabel(fu.userLabel);
							tv.setText(getString(R.string.fy_fu_qianming_title) + fu.userLabel.name);
							iv.setVisibility(View.GONE);
						}
					} else {
						fineView.setUserLabel(null);
						tv.setText(R.string.fy_fu_qianming_title_un);
						iv.setVisibility(View.VISIBLE);
					}
				} else {

					if (fu.userLabel != null) {
						if (TextUtils.isEmpty(fu.userLabel.name) && TextUtils.isEmpty(fu.userLabel.time) && TextUtils.isEmpty(fu.userLabel.addr)) {
							fufView.setUserLabel(null);
							tv.setText(R.string.fy_fu_qianming_title_un);
							iv.setVisibility(View.VISIBLE);
						} else {
							fufView.setUserLabel(fu.userLabel);
							tv.setText(getString(R.string.fy_fu_qianming_title) + fu.userLabel.name);
							iv.setVisibility(View.GONE);
						}
					} else {
						fufView.setUserLabel(null);
						tv.setText(R.string.fy_fu_qianming_title_un);
						iv.setVisibility(View.VISIBLE);
					}
				}

				Long currentTime = System.currentTimeMillis();
				Long buyTime = fu.firstBuyTime;
				Long finalTime = fu.lastTime;
				Long kaiguangTime = fu.firstKaiGuangTime;
				Long jiachiTime = fu.firstJiachiTime;

				LogUtil.d("[FyLingFuActivity] 时间过去了" + (currentTime - fu.lastTime) / 24 / 60 / 60 / 1000 + "天");
				LogUtil.d("[FyLingFuActivity] 加持时间剩余"
						+ (fu.jiachiNumber * 60 * 60 * 24 * 60 * 1000L - currentTime + jiachiTime) / 24 / 60 / 60 / 1000 + "天");

				if (fu.isJiachi()) {
					if (type == 0) {
						LogUtil.d("[fuadapter] 换灵符背景...");
						if (gkfbol2) {
							fineView.setFuBackground(R.drawable.fy_lingfu_bck_jia);
						} else {
							fufBackground.setBackgroundResource(R.drawable.fy_lingfu_bck_jia);
						}
					}
					// Same guard as in showFuDetailDialog: bought day 0, opened day 5 and blessed
					// day 20 adds 40 days.
					long jiachiGuard = 0;
					if (!(jiachiTime - buyTime >= 60 * 60 * 24 * 60 * 1000L)) {
						if (!(kaiguangTime - buyTime >= 1296000000L)) {
							jiachiGuard += 1296000000L - (kaiguangTime - buyTime);
						}
						if (!(jiachiTime - kaiguangTime >= 3888000000L)) {
							jiachiGuard += 3888000000L - (jiachiTime - kaiguangTime);
						}
					}
					if (currentTime - jiachiTime > (60 * 60 * 24 * 60 * 1000L * fu.jiachiNumber + jiachiGuard)
							&& currentTime - finalTime > (60 * 60 * 24 * 60 * 1000L + jiachiGuard)) {
						// 加持到时间变红
						LogUtil.d("[FyLingFuActivity] 灵符灵力消失了（加持）");
						// A lapsed blessing shows the hint and sets guideShowing, so the next
						// scroll offers the guide.
						lingFuLayout.showHint();
						powerLost = true;
						guideShowing = true;
						if (gkfbol2) {
							fineView.setAlertBackground(R.drawable.fy_flxt_bg_red);
							fineView.startBlink();
						} else {
							ObjectAnimator ani = (ObjectAnimator) fufView.getTag();
							if (ani == null) {
								ani = ObjectAnimator.ofFloat(fufView, "alpha", new float[] { 0.65f, 1f, 0.65f }).setDuration(2000L);
								ani.setRepeatMode(2);
								ani.setRepeatCount(-1);
							}
							if (!ani.isRunning()) {
								ani.start();
								fufView.setTag(ani);
							}
							fufView.setBackgroundResource(R.drawable.fy_flxt_bg_red);
						}
						statusImage.setImageResource(R.drawable.fy_lingfu_jia);
					} else {
						LogUtil.d("[FyLingFuActivity] 灵符灵力存在（加持）");
						lingFuLayout.hideHint();
						powerLost = false;
						guideShowing = false;
						if (gkfbol2) {
							fineView.stopBlink();
							fineView.setAlertBackground(0);
							fineView.setFuBackground(R.drawable.fy_lingfu_bck_jia);
						} else {
							ObjectAnimator ani = (ObjectAnimator) fufView.getTag();
							if (ani != null) {
								ani.cancel();
								fufView.setAlpha(1);
							}
							fufBackground.setBackgroundResource(R.drawable.fy_lingfu_bck_jia);
							fufView.setBackgroundResource(0);
						}
						statusImage.setImageResource(R.drawable.fy_lingfu_jia);
					}
					// 判断特效 加持显示特效
					if (currentTime - finalTime <= (60 * 60 * 24 * 60 * 1000L * fu.jiachiNumber + 60 * 60 * 24 * 365 * 1000L + jiachiGuard)) {
						// The effect window is jiachiNumber times 60 days plus 365 days plus guard
						// after lastTime; inside it particles start and the effect tip hides, past
						// it the tip shows and powerLost is cleared.
						fufsv.setVisibility(View.VISIBLE);
						// 设置默认的粒子特效
						{
							if (!fufsv.hasShapes()) {
								LogUtil.d("[fuadapter] 开启粒子效果...");
								final ArrayList<ShapeEntity> dotList = new ArrayList<ShapeEntity>();
								for (int i = 0; i < 30; i++) {
									dotList.add(new DotSprite(Math.random() * 40, convertView));
								}
								fufsv.setShapeEntity(dotList);
							}
						}
						// 启动粒子动画
						fufsv.start(300L);
						if (gkfbol2) {
							fineView.startLightEffect();
						} else {
							fufbck.setVisibility(View.VISIBLE);
							ObjectAnimator ani = (ObjectAnimator) fufbck.getTag();
							if (ani == null) {
								ani = ObjectAnimator.ofFloat(fufbck, "alpha", new float[] { 0f, 1f, 0f }).setDuration(6000L);
								ani.setRepeatMode(2);
								ani.setRepeatCount(-1);
								fufbck.setTag(ani);
							}
							ani.start();
						}
						lingFuLayout.hideEffectTip();
						particlesOn = false;
					} else {
						if (gkfbol2) {
							fineView.stopLightEffect();
							fineView.stopBlink();
						} else {
							fufbck.setVisibility(View.INVISIBLE);
							ObjectAnimator ani = (ObjectAnimator) fufView.getTag();
							if (ani != null) {
								ani.cancel();
								fufView.setAlpha(1);
							}
						}
						fufsv.stop();
						fufsv.setVisibility(View.INVISIBLE);
						powerLost = false;
						lingFuLayout.hideHint();
						particlesOn = true;
						lingFuLayout.showEffectTip();
					}
				} else if (fu.isKaiguang()) {
					if (type == 0) {
						LogUtil.d("[fuadapter] 换灵符背景...");
						if (gkfbol2) {
							fineView.setFuBackground(R.drawable.fy_lingfu_bck_jia);
						} else {
							fufBackground.setBackgroundResource(R.drawable.fy_lingfu_bck_jia);
						}
					}
					// Opened charm: guard makes up a shortfall below 15 days between purchase and
					// lastTime, and power lapses 45 days plus guard after lastTime.
					long jiachiGuard = 0;
					if (!(finalTime - buyTime >= 1296000000L)) {
						jiachiGuard += 1296000000L - (finalTime - buyTime);
					}
					if (currentTime - finalTime > (3888000000L + jiachiGuard)) {
						LogUtil.d("[FyLingFuActivity] 灵符灵力消失了（开光）");
						powerLost = true;
						lingFuLayout.showHint();
						guideShowing = true;
						if (gkfbol2) {
							fineView.setFuBackground(R.drawable.fy_lingfu_default);
							fineView.setAlertBackground(R.drawable.fy_flxt_bg_yellow);
							fineView.startBlink();
						} else {
							fufBackground.setBackgroundResource(R.drawable.fy_lingfu_default);
							ObjectAnimator ani = (ObjectAnimator) fufView.getTag();
							if (ani == null) {
								ani = ObjectAnimator.ofFloat(fufView, "alpha", new float[] { 0.65f, 1f, 0.65f }).setDuration(2000L);
								ani.setRepeatMode(2);
								ani.setRepeatCount(-1);
							}
							if (!ani.isRunning()) {
								ani.start();
								fufView.setTag(ani);
							}
							fufView.setBackgroundResource(R.drawable.fy_flxt_bg_yellow);
						}
						statusImage.setImageResource(R.drawable.fy_lingfu_jia);
					} else {
						lingFuLayout.hideHint();
						powerLost = false;
						guideShowing = false;
						if (gkfbol2) {
							fineView.stopBlink();
							fineView.setFuBackground(R.drawable.fy_lingfu_bck_jia);
							fineView.setAlertBackground(0);
						} else {
							fufBackground.setBackgroundResource(R.drawable.fy_lingfu_bck_jia);
							fufView.setBackgroundResource(0);
							ObjectAnimator ani = (ObjectAnimator) fufView.getTag();
							if (ani != null) {
								ani.cancel();
								fufView.setAlpha(1);
							}
						}
						statusImage.setImageResource(R.drawable.fy_lingfu_jia);
					}
					// 判断特效 开光显示特效
					if (currentTime - finalTime <= (31536000000L + 3888000000L + jiachiGuard)) {
						// The back light runs for 365 + 45 days plus guard after lastTime; past
						// that the effect tip replaces the hint.
						if (gkfbol2) {
							fineView.startLightEffect();
						} else {
							fufbck.setVisibility(View.VISIBLE);
							ObjectAnimator ani = (ObjectAnimator) fufbck.getTag();
							if (ani == null) {
								ani = ObjectAnimator.ofFloat(fufbck, "alpha", new float[] { 0f, 1f, 0f }).setDuration(6000L);
								ani.setRepeatMode(2);
								ani.setRepeatCount(-1);
								fufbck.setTag(ani);
							}
							ani.start();
						}
						lingFuLayout.hideEffectTip();
						particlesOn = false;
					} else {
						if (gkfbol2) {
							fineView.stopLightEffect();
							fineView.stopBlink();
						} else {
							fufbck.setVisibility(View.INVISIBLE);
							ObjectAnimator ani = (ObjectAnimator) fufView.getTag();
							if (ani != null) {
								ani.cancel();
								fufView.setAlpha(1);
							}
						}
						powerLost = false;
						lingFuLayout.hideHint();
						particlesOn = true;
						lingFuLayout.showEffectTip();

					}

				} else if (fu.isQingfu()) {
					if (currentTime - buyTime > (1296000000L)) { // 购买超过15天
						LogUtil.d("[FyLingFuActivity] 灵符灵力消失了（请符）");
						// A bought charm lapses 15 days after purchase and offers opening through
						// the status image.
						powerLost = true;
						lingFuLayout.showHint();
						guideShowing = true;
						if (gkfbol2) {
							fineView.setAlertBackground(R.drawable.fy_flxt_bg_yellow);
							fineView.startBlink();
						} else {
							fufView.setBackgroundResource(R.drawable.fy_flxt_bg_yellow);
							ObjectAnimator ani = (ObjectAnimator) fufView.getTag();
							if (ani == null) {
								ani = ObjectAnimator.ofFloat(fufView, "alpha", new float[] { 0.65f, 1f, 0.65f }).setDuration(2000L);
								ani.setRepeatMode(2);
								ani.setRepeatCount(-1);
							}
							if (!ani.isRunning()) {
								ani.start();
								fufView.setTag(ani);
							}
						}
						statusImage.setImageResource(R.drawable.fy_lingfu_kai);
					} else {
						lingFuLayout.hideHint();
						powerLost = false;
						guideShowing = false;
						if (gkfbol2) {
							fineView.stopBlink();
							fineView.setAlertBackground(0);
						} else {
							fufView.setBackgroundResource(0);
							ObjectAnimator ani = (ObjectAnimator) fufView.getTag();
							if (ani != null) {
								ani.cancel();
								fufView.setAlpha(1);
							}
						}
						statusImage.setImageResource(R.drawable.fy_lingfu_kai);
					}
					// A bought charm's effect window is 365 days after lastTime; past it the blink
					// stops and the effect tip replaces the hint.
					if (currentTime - finalTime <= (31536000000L)) {
						lingFuLayout.hideEffectTip();
						particlesOn = false;
					} else {
						if (gkfbol2) {
							fineView.stopBlink();
						} else {
							ObjectAnimator ani = (ObjectAnimator) fufView.getTag();
							if (ani != null) {
								ani.cancel();
								fufView.setAlpha(1);
							}
						}
						lingFuLayout.hideHint();
						powerLost = false;
						lingFuLayout.showEffectTip();
						particlesOn = true;
					}
				}
			}
		}

		@SuppressLint("InflateParams")
		@Override
		public View getTailView() {
			LogUtil.d("[fuadapter] getEndView");
			ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.fy_layout_fu_item_end, null);
			// The tail page's button starts a new qing payment; endButton is kept for the tail
			// guide in onReachEnd.
			endButton = (FontButton) UtilBase.findView(view, R.id.fy_fu_item_end_btn, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.d("再请一符");
					payForQing();
				}
			});
			return view;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getTopView(ViewGroup itemView) {
			ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.fy_layout_fu_item_toplabel, null);
			// The edit icon routes to the activity's onClick, which opens the signature form for
			// lingFu2.
			UtilBase.findView(view, R.id.fy_fu_item_top_image, FyLingFuActivity.this);
			return view;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getFooterView() {
			ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.fy_layout_fu_item_bottom, null);
			// Footer widgets become activity fields used by refreshStatusImage,
			// updateCommentVisibility and the buy count; their taps go to the activity's onClick.
			statusImage = (ImageView) UtilBase.findView(view, R.id.fy_fu_operation_item_bottom_status_image, FyLingFuActivity.this);
			huafuImage = (ImageView) UtilBase.findView(view, R.id.huafu, FyLingFuActivity.this);
			nameText = (TextView) UtilBase.findView(view, R.id.fy_fu_operation_item_bottom_name_text);
			commentText = (TextView) UtilBase.findView(view, R.id.fy_fu_operation_item_bottom_comment_text);
			commentText.setOnClickListener(FyLingFuActivity.this);
			commentText.setVisibility(View.GONE);
			initAnimations();

			buyText = (TextView) view.findViewById(R.id.fy_fu_buy_and_buy);
			buyText.setOnClickListener(FyLingFuActivity.this);

			qingNumberText = (TextView) view.findViewById(R.id.fy_fu_qing_number);

			return view;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getActionView() {
			ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.fy_layout_fu_item_preoption, null);
			// The preoption button routes to onClick, which saves the selected charm for the live
			// wallpaper.
			UtilBase.findView(view, R.id.fy_fu_item_preoption, FyLingFuActivity.this);
			return view;
		}
	}

	/*
	 * Lifecycle Method
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the intent, finds lingFu2 in the cached data and builds the layout; launch actions
		// posted here or read by the entry animation depend on the values set below.
		Log.i(logTag, "oncreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fy_activity_fu);
		lingFuManager = FuDataManager.getInstance(this);
		lingFuManager.addListener(this);

		// init params and intent data
		fuType = this.getIntent().getIntExtra("ext_data", 1);
		// ext_data is the 1-based type (default 1), ext_data_1 the subtype, ext_flag the launch
		// action.
		fuSubType = this.getIntent().getIntExtra("ext_data_1", 0);
		launchFlag = this.getIntent().getIntExtra("ext_flag", 0);
		extraFlagNine = this.getIntent().getBooleanExtra("ext_data_9", false);

		// Extras 5 to 8 only mark which push opened the screen, for event logging.
		int flag = this.getIntent().getIntExtra("ext_data_8", 0);
		if (flag == 1) {
			EventLogger.logFreePush(this);
		}

		flag = this.getIntent().getIntExtra("ext_data_7", 0);
		if (flag == 1) {
			EventLogger.logTuiHuaPush(this);
		}

		flag = this.getIntent().getIntExtra("ext_data_6", 0);
		if (flag == 1) {
			EventLogger.logTwoDayPush(this);
		}

		flag = this.getIntent().getIntExtra("ext_data_5", 0);
		if (flag == 1) {
			EventLogger.logJieRiPush(this);
		}

		loadRecommendFlag();

		// A type of 0 or below is looked up as group 0 instead of -1.
		int val = (fuType > 0 ? fuType - 1 : 0);
		lingFu2 = DataUtils.findFu(lingFuManager.getData(), val, fuSubType);

		// 加载请符人数
		loadBuyNumber();

		// initLingFuLayout dereferences lingFu2, so the lookup above must find the group.
		FrameLayout operationLayout = (FrameLayout) UtilBase.findView(this, R.id.fy_fu_operation);
		initLingFuLayout(operationLayout);
		nameText.setText(lingFu2.fuName);
		// A group already bought for free launches as 1, which scrolls to the end; -1 keeps its
		// value.
		if (launchFlag != -1) {
			if (lingFu2.isFree() && lingFu2.isQingfu()) {
				LogUtil.d("mLingFuView", "endView");
				launchFlag = 1;
			}
		}

		noticeClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					qianmingDialog.dismiss();
					showUserGuide(0, selectedFu);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				default:
					break;
				}
			}
		};
		// Any change to order data counts as a payment, so onCompleted reloads even without
		// onPaySuccess.
		orderObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				paid = true;
			}
		};
		updateCommentVisibility();
		// A free request with at most one charm is posted here after 1.3 s; larger lists are
		// handled by the entry animation.
		if (10000 == launchFlag) {
			if (lingFu2 == null || lingFu2.list == null || lingFu2.list.size() <= 1) {
				lingFuLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						lingFu2.setFree();
						requestPay(PaymentParams.PayType.QING);
					}
				}, 1300);
			}
		}
		// 找回我的灵符,进来是否有动作发生
		if (getIntent().getBooleanExtra("isComeFromMyLingFu", false)) {
			// Stored after the layout is built; the entry animation reads them only when it ends.
			myLingFuActionCmd = getIntent().getIntExtra("myLingFuActionCmd", 0);
			myLingFuId = getIntent().getStringExtra("myLingFuId");
		}

	}

	@Override
	protected void onDestroy() {
		LogUtil.d("lingfu activity onDestroy");
		// Recycles the bitmap shared by all single-charm pages and the preview, and cancels the
		// buy-count request tied to this activity.
		if (fuBitmap != null) {
			fuBitmap.recycle();
			fuBitmap = null;
		}
		BuyNumRequest.getInstance(this).cancelRequest(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Stops listening to order and data changes while paused; onResume registers both again.
		getContentResolver().unregisterContentObserver(orderObserver);
		lingFuManager.removeListener(this);
		lingFuLayout.stopFlyingAnimation();
		super.onPause();
	}

	@Override
	protected void onResume() {
		getContentResolver().registerContentObserver(OrderDao.CONTENT_URI, true, orderObserver);
		lingFuManager.addListener(this);
		super.onResume();
		// Checked after resume so returning from the store decides the comment reward.
		checkCommentResult();
	}

	@Override
	public void onClick(View v) {
		// Status button: with nothing selected it starts a new request, otherwise it offers the
		// next paid step.
		if (v.getId() == R.id.fy_fu_operation_item_bottom_status_image) {
			if (lingFuLayout.isTouchEnabled()) {
				if (selectedFu != null) {
					if (selectedFu.isQingfu() && !selectedFu.isKaiguang()) {
						payKaiguang();
					} else if (selectedFu.isKaiguang() && !selectedFu.isJiachi()) {
						payJiachi();
					} else if (selectedFu.isJiachi()) {
						// During an active blessing (no lapse and no effect tip) a confirmation is
						// shown before paying again; otherwise payment starts at once.
						if (!powerLost && !particlesOn) {
							// 在加持期内。弹出提示。
							LogUtil.d("加持時間內");
							final Dialog dialog = new Dialog(this, R.style.OMSMMCDialog);
							dialog.setContentView(R.layout.fy_layout_fu_dialog_jiachi);
							dialog.setCancelable(true);
							dialog.setCanceledOnTouchOutside(true);
							Display display = getWindowManager().getDefaultDisplay();
							WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
							lp.width = display.getWidth() - AppUtil.dpToPx(this, 29);
							dialog.getWindow().setAttributes(lp);
							dialog.findViewById(R.id.huafu_yes).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									payJiachi();
									dialog.dismiss();
								}
							});
							dialog.findViewById(R.id.huafu_no).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.show();
						} else {
							payJiachi();
						}
					}
				} else {
					payForQing();
				}
			}
		} else if (v.getId() == R.id.huafu) {
			// Burning needs a selected, signed charm; the dialog layout differs while the effect
			// tip is showing.
			if (lingFuLayout.isTouchEnabled()) {
				if (selectedFu != null) {
					if (selectedFu.userLabel == null) {
						Toast.makeText(this, R.string.noUserLabel, Toast.LENGTH_LONG).show();
					} else {
						// 显示化符框
						final Dialog dialog = new Dialog(this, R.style.OMSMMCDialog);
						if (particlesOn) {
							dialog.setContentView(R.layout.fy_layout_fu_dialog_huafu);
						} else {
							dialog.setContentView(R.layout.fy_layout_fu_dialog_huafu2);
						}
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						Display display = getWindowManager().getDefaultDisplay();
						WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
						lp.width = display.getWidth() - AppUtil.dpToPx(this, BALANCE_WIDTH_FACTOR);
						dialog.getWindow().setAttributes(lp);
						dialog.findViewById(R.id.huafu_ok).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// OK deletes the charm's order and starts the burn animation at
								// once; success sets needReload and reloads so onLingFuDataChanged
								// finishes the flame, failure marks it failed.
								LingFuOrderUtil.deleteOrder(FyLingFuActivity.this, selectedFu, selectedFu.fuId,
										new LingFuOrderUtil.DeleteOrderListener() {

									@Override
									public void onDeleteSuccess() {
										needReload = true;
										lingFuManager.reload(); // 加载数据
									}

									@Override
									public void onDeleteFailed() {
										lingFuLayout.markFlameFailed();
									}

									@Override
									public void onLegacyOrder() {
										LogUtil.d("是旧订单");
										lingFuLayout.markFlameFailed();
										OrderSyncCallback callback = new OrderSyncCallback() {

											@Override
											public void onNoOrders() {
											}

											@Override
											public void onChanged(boolean success) {
											}

										};
										OrderSyncManager.getInstance(FyLingFuActivity.this).start2(callback);
									}
								});
								// 播放一个灵符被灭的动画
								lingFuLayout.startWildfire();
							}
						});
						dialog.findViewById(R.id.huafu_cancle).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				} else {
					Toast.makeText(this, R.string.xianQingFu, Toast.LENGTH_SHORT).show();
				}
			}

		} else if (v.getId() == R.id.fy_fu_item_top_image) {
			if (lingFuLayout.isTouchEnabled()) {
				LogUtil.d("填写签名信息");
				// The top edit icon always opens the first form of the chain, prefilled from saved
				// prefs.
				showQianmingDialog(lingFu2.userLabel, 0);
			}
		} else if (v.getId() == R.id.fy_top_back_image) {
			onBackPressed();
		} else if (v.getId() == R.id.fy_top_menu_image) {
			// 帮助，新手指引
			showHighlightTip(0);
		} else if (v.getId() == R.id.fy_dialog_tuijian_cancel) {
			tuijianDialog.dismiss();
		} else if (v.getId() == R.id.fy_dialog_tuijian_link) {
			tuijianDialog.dismiss();
			// The link comes from the view's tag; empty links skip the browser but are still
			// logged, and known links get their own events.
			String link = (String) v.getTag();
			if (!TextUtils.isEmpty(link)) {
				WebBrowserActivity.openUrl(this, link);
			}
			LogUtil.d("[tuijian] 打开推荐链接= " + link);
			EventLogger.logOnlineCalc(this);
			if (getString(R.string.fy_tuijian_link_jingpi).equals(link)) { // 精批
				EventLogger.logBaziJingPi(this);
			} else if (getString(R.string.fy_tuijian_link_hehun).equals(link)) { // 合婚
				EventLogger.logBaziHeHun(this);
			} else if (getString(R.string.fy_tuijian_link_doushu).equals(link)) { // 斗数
				EventLogger.logZiWeiDouShu(this);
			}
		} else if (v.getId() == R.id.fy_dialog_tuijian_qing1 || v.getId() == R.id.fy_dialog_tuijian_qing2) {
			tuijianDialog.dismiss();
			if (v.getTag() != null) {
				LogUtil.d("[tuijian] 去请符.");
				// The tag holds one int from which LingFu.getType and LingFu.getId take the type
				// and id of the charm to open.
				int val = (Integer) v.getTag();
				FuNavigator.startLingFuWithFlag(FyLingFuActivity.this, LingFu.getType(val), LingFu.getId(val));
			}
		} else if (v.getId() == R.id.fy_fu_item_preoption) {
			LogUtil.d("设为桌面");
			// The live wallpaper gets the selected charm's flags, id and fiveFuIndex, set when a
			// grouped child was previewed.
			WpSettings.saveWpFlag(this, selectedFu.getFlags(), selectedFu.getFuId(), selectedFu.fiveFuIndex);
			Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
			// setAction replaces ACTION_SET_WALLPAPER, so the live wallpaper chooser is what
			// opens.
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			startActivity(intent);

			Toast.makeText(this, getString(R.string.fy_wallpager_choice, getString(R.string.app_name)), Toast.LENGTH_LONG).show();

		} else if (v.getId() == R.id.fy_fu_dialog_comment_cancel) {
			try {
				if (commentDialog != null) {
					commentDialog.dismiss();
				}
			} catch (Exception e) {
			}
		} else if (v.getId() == R.id.fy_fu_operation_item_bottom_comment_text) {
			goMarketComment();
		} else if (v == buyText) {
			// With no recommendation the link hides itself; otherwise the recommended charm opens
			// and this screen finishes.
			if (recommendedFu == null) {
				buyText.setVisibility(View.GONE);
			} else {
				FuNavigator.startLingFuOfType(this, recommendedFu.getType(), recommendedFu.getId());
				finish();
			}
		}
	}
}
