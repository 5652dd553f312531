/*
 * Runs a daily offering screen for one person with three rites: pouring tea, lighting incense and
 * burning paper clothes in a brazier. onCreate reads the PersonMap extra, loads that person's
 * stored profile by ID2 and records today's day of year. It then finds the views and refreshes the
 * counters and the three button states. Each rite's click handler compares the rite's stored day
 * with today. On a new day it stamps the day, adds one gongde point, saves, and starts the rite's
 * animation or activity; otherwise it shows a tip. The handlers change the userData copy loaded
 * once, while the refresh methods reread the store each time.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import oms.mmc.app.BaseMMCActivity;
import oms.mmc.app.WebBrowserActivity;
import oms.mmc.config.AppConfig;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.fu.core.util.FuNavigator;
import oms.mmc.pay.PersonProfile;
import oms.mmc.pourtea.TeaPourAnimator;
import oms.mmc.pourtea.TeaPourCallback;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UserDataStore;
import oms.mmc.util.FortuneCalculator;
import oms.mmc.util.LongToast;
import oms.mmc.util.OnlineConfig;
import oms.mmc.util.PopupOverlay;
import oms.mmc.util.PopupOverlay.PopupItem;
import oms.mmc.util.ShortToast;
import oms.mmc.view.ShaoFire;
import oms.mmc.widget.OppositeLayout;
import oms.mmc.widget.graphics.SimpleAnimView;
import oms.mmc.widget.graphics.draw.DrawManager;

/**
 * 换太岁
 *
 */
public class HuantaisuiActivity extends BaseMMCActivity implements TeaPourCallback
{
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Set only in onCreate, from Calendar.DAY_OF_YEAR (1 to 366); every once-a-day check compares
	 * a stored day against this value.
	 */
	private int dayOfYear;
	private int yellowColor;
	private int whiteColor;
	private PersonMap personMap;
	private PersonProfile personData;
	/**
	 * Loaded once in onCreate; the click handlers change and save this copy, while the update
	 * methods build fresh profiles from UserDataStore.
	 */
	private PersonProfile userData;
	private Button incenseButton;
	public SimpleAnimView teaAnimView;
	/**
	 * Created on the first setupDrawManager call and reused afterwards; the tea click starts it.
	 */
	public TeaPourAnimator drawCallback;
	private View teapotSpace;
	private OppositeLayout bottomButtons;
	private ViewGroup brazierFrame;
	/**
	 * Holds the "gently touch" hint shown over the brazier, added and shown in showBrazierScene.
	 */
	private PopupOverlay burnController;
	public Dialog shuwenDialog;
	private ImageView incenseImage;
	private ImageView teaImage;
	private ImageView fuyunImage;
	private ImageView shaoJinyiImage;
	private TextView incenseText;
	private TextView teaText;
	private TextView fuyunText;
	private TextView shaoJinyiText;
	private TextView gongfengDaysText;
	private TextView gongdeText;
	private TextView dengDaysText;
	
	/**
	 * Cup containers in pour order; index i is both the position set in initPositions and the
	 * cupIndex reported to onCupPoured.
	 */
	private int[] cupIds = {
			R.id.taisui_huantaisui_cup1,
			R.id.taisui_huantaisui_cup2,
			R.id.taisui_huantaisui_cup3,
	};
	
	/**
	 * Shows the tea in one cup by making the container's first child visible; index must be 0 to 2
	 * or the array lookup throws.
	 */
	private void showCup(int index) {
		ViewGroup cup = (ViewGroup) findViewById(cupIds[index]);
		View cupContent = cup.getChildAt(0);
		cupContent.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_taisui_huantaisui_layout);	
		personMap = (PersonMap)getIntent().getSerializableExtra("PersonMap");
		personData = new PersonProfile(personMap);
		// Looks up the stored profile by the passed person's ID2, so day stamps and gongde persist
		// across visits.
		userData = new PersonProfile(UserDataStore.getPerson(getActivity(), personData.getID2()));
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		dayOfYear = c.get(Calendar.DAY_OF_YEAR);

		// Views must be found here before setupViews colours and fills them.
		initViews();
		
		setupViews();
		
		
	}


	private void initViews() {
		getTopBar().setVisibility(View.GONE);
		
		incenseButton = (Button)findViewById(R.id.taisui_huantaisui_xianglu_bt);
		teaAnimView = (SimpleAnimView) findViewById(R.id.huantaisui_tea_anim);
		
		teapotSpace = findViewById(R.id.taisui_huantaisui_teapot_space);
		bottomButtons = (OppositeLayout) findViewById(R.id.taisui_huantaisui_bottom_buttons);
		brazierFrame = (ViewGroup) findViewById(R.id.taisui_huantaisui_frl_burn);
		burnController = new PopupOverlay(this);
		
		incenseImage = (ImageView) findViewById(R.id.taisui_huantaisui_xianglu);
		teaImage = (ImageView) findViewById(R.id.taisui_huantaisui_cha);
		shaoJinyiImage = (ImageView) findViewById(R.id.taisui_huantaisui_shaojinyi);
		fuyunImage = (ImageView) findViewById(R.id.taisui_huantaisui_fuyun);
		
		incenseText = (TextView)findViewById(R.id.taisui_huantaisui_xianglu_text);
		teaText = (TextView)findViewById(R.id.taisui_huantaisui_cha_text);
		fuyunText = (TextView)findViewById(R.id.taisui_huantaisui_fuyun_text);
		shaoJinyiText = (TextView)findViewById(R.id.taisui_huantaisui_shaojinyi_text);
		gongfengDaysText = (TextView)findViewById(R.id.taisui_huantaisui_gongfeng_days);
		gongdeText = (TextView)findViewById(R.id.taisui_huantaisui_gongde);
		dengDaysText = (TextView)findViewById(R.id.taisui_huantaisui_deng_days);
	
	}


	private void setupViews() {
		
		// Read before the update calls below use them: yellow marks a rite already done today,
		// white one still open.
		whiteColor = getResources().getColor(R.color.baitaisui_white);
		yellowColor = getResources().getColor(R.color.baitaisui_yellow);
		
		int l_GuangQuanID = R.id.taisui_huantaisui_guangquan;
		ImageView l_Quan = (ImageView) findViewById(l_GuangQuanID);
		Animation l_Animation = AnimationUtils.loadAnimation(this, R.anim.taisui_alpha_change);
		l_Quan.startAnimation(l_Animation);
		
		
		updateStats();	
		setupDrawManager();
		updateTeaState();
		updateShaoJinyiState();
		updateIncenseButton();
	}
	
	
	public void OnClickhuanshangcha(View view) {
		// A nonzero difference means no tea yet today; e.g. a stored 41 and today 42 gives 1, so
		// the offering goes ahead.
		if (dayOfYear - userData.getHuantaisuiChaDay() != 0) {
			userData.setHuantaisuiChaDay(dayOfYear);
			userData.setGongde(userData.getGongde() + 1);
			// Saved before the refreshes at the end, which reread the store and so see the new day
			// and count.
			userData.save(this);
			
			drawCallback.startAnimation();
			ShortToast.makeShortToast(this, getString(R.string.taisui_gongde_tip), Toast.LENGTH_SHORT).show();
		} else {
			LongToast.makeLongToast(this, getString(R.string.taisui_baitaisui_tip2), Toast.LENGTH_SHORT).show();
		}
		updateTeaState();
		updateStats();
	}
	
	public void OnClickhuanshangxiang(View v) {
		
		if (dayOfYear - userData.getHuantaisuiXiangDay() != 0) {
			userData.setHuantaisuiXiangDay(dayOfYear);
			userData.setGongde(userData.getGongde() + 1);
			userData.save(this);
			
			prefs = getSharedPreferences("gongyang_share", Context.MODE_PRIVATE);
			prefsEditor = prefs.edit();
			// Stores slot 3 under TaisuiPosition in gongyang_share before opening XiangActivity
			// with request code 300.
			prefsEditor.putInt("TaisuiPosition", 3).commit();
			startActivityForResult(new Intent(this, XiangActivity.class), 300);
		} else {
			LongToast.makeLongToast(this, getString(R.string.taisui_baitaisui_tip1), Toast.LENGTH_SHORT).show();
		}
		updateIncenseButton();
	}
	
	public void OnClickhuanshaojinyi(View view) {
		
		if (dayOfYear - userData.getHuantaisuiShaojinyiDay() != 0) {
			
			// Shows the prayer dialog and swaps the bottom buttons for the brazier scene;
			// onBurnComplete swaps them back.
			showShuwenDialog();
			
			bottomButtons.setVisibility(View.GONE);
			brazierFrame.setVisibility(View.VISIBLE);
			showBrazierScene();
			
			// The day is stamped as soon as the scene opens, before the burn ends, so a second tap
			// today only shows the tip.
			userData.setHuantaisuiShaojinyiDay(dayOfYear);
			userData.setGongde(userData.getGongde() + 1);
			userData.save(this);
		} else {
			LongToast.makeLongToast(this, getString(R.string.taisui_baitaisui_tip3), Toast.LENGTH_SHORT).show();
		}
		updateShaoJinyiState();
		updateStats();
	}
	
	
	public void OnClilckhuankaifu(View v)
	{	
		FuNavigator.startLingFuOfType(this, 7, 1);
	}
	 
	
	/**
	 * Runs from onStart, so the incense button shows the stored huantaisui_xiang_position each
	 * time the screen becomes visible, including on return from XiangActivity. A missing key or an
	 * index outside XIANG_BACKGROUNDS falls back to 0.
	 */
	public void restoreXiangPosition() 
	{
		prefs = getActivity().getSharedPreferences("gongyang_share",
                Context.MODE_PRIVATE);
		int xiangPoistition = prefs.getInt("huantaisui_xiang_position", 0);
		if (xiangPoistition < 0 || xiangPoistition >= AppConfig.XIANG_BACKGROUNDS.length) {
			xiangPoistition = 0;
		}
		incenseButton.setBackgroundResource(AppConfig.XIANG_BACKGROUNDS[xiangPoistition]);
		updateStats();
	}


	/**
	 * Registers the tea animator with the view's DrawManager. Its callback is this activity, whose
	 * onAnimationStart and onAnimationEnd swap the static teapot and the animation view.
	 */
	public void setupDrawManager() {
		DrawManager drawManager = teaAnimView.getDrawManager();
		if (drawCallback == null) {
			drawCallback = new TeaPourAnimator() {

				@Override
				protected void initPositions() {
					
					// Cup points are window coordinates with x moved to each cup's centre; e.g. a
					// cup at x 100 with width 60 gives 130, while y stays at the cup's top.
					int[][] cupPoints = new int[3][2];// cup_count, (x,y)
					for (int i = 0; i < cupPoints.length; i++) {
						View cupView = findViewById(cupIds[i]);
						cupView.getLocationInWindow(cupPoints[i]);
						cupPoints[i][0] += cupView.getWidth()/2;
						setCupPosition(i, cupPoints[i]);
					}
					
					Rect teapotBounds = new Rect();
					int[] teapotPoint = new int[2];
					teapotSpace.getLocationInWindow(teapotPoint);
					int[] teaLocation = new int[2];
					teaAnimView.getLocationInWindow(teaLocation);
					// Only y is made relative to the animation view; e.g. a teapot at window y 500
					// over a view at 120 gives 380, and x stays in window coordinates.
					teapotPoint[1] -= teaLocation[1];
					
					teapotBounds.set(teapotPoint[0], teapotPoint[1],
							teapotPoint[0] + teapotSpace.getWidth(), teapotPoint[1] + teapotSpace.getHeight());
					setBounds(teapotBounds);
					
					// The subclass sets cup positions and bounds first, then the base class works
					// from them.
					super.initPositions();
				}

				@Override
				protected void onCupPoured(final int cupIndex) {
					// Posted to the UI thread because views may only be changed there.
					HuantaisuiActivity.this.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showCup(cupIndex);
						}
					});
				}
				
			};
		}
		drawCallback.setCallback(this);
		drawManager.register(drawCallback);
	}

	@Override
	public void onAnimationStart() {
		// INVISIBLE keeps the teapot's layout space, so the cups and the bounds from initPositions
		// stay where they were measured.
		teaAnimView.setVisibility(View.VISIBLE);
		teapotSpace.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationEnd() {
		teaAnimView.setVisibility(View.INVISIBLE);
		teapotSpace.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Builds a new dialog on each call, sized to 90% of screen width and 70% of height; e.g. 1080
	 * by 1920 gives 972 by 1344. The format is filled with the user's name, the taisui name and
	 * today's lunar date, in that order.
	 */
	public void showShuwenDialog(){
		shuwenDialog = new Dialog(this,R.style.MyDialogStyle);
		LayoutInflater inflater=getLayoutInflater();
		View shuwenView = inflater.inflate(R.layout.taisui_shuwen_dialog, null);
		
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (w_screen *0.9),(int) (h_screen * 0.7));
        shuwenDialog.setContentView(shuwenView,params);
		shuwenDialog.show();	
		
		Button ibYesBt = (Button)shuwenView.findViewById(R.id.shuWenDismiss);
		ibYesBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shuwenDialog.dismiss();

			}
		});
		
		TextView shuwenTx = (TextView)shuwenView.findViewById(R.id.fozhou);
		shuwenTx.setTextSize(15);
		String nameFormat = getResources().getString(R.string.taisui_huantaisui_shuwen);
		String mTaisui_name = getResources().getString(R.string.taisui_2014_taisui_name);
		String lunarDate = FortuneCalculator.getLunarDateText(this);
		String finalTx = String.format(nameFormat, userData.getName(), mTaisui_name, lunarDate);     		     									
		shuwenTx.setText(finalTx);		
	}
	
	/**
	 * Inflates a fresh brazier each time. The listener's initializer runs when the listener is
	 * built, so the clothes and the hint popup appear before any tap.
	 */
	protected void showBrazierScene() {
		brazierFrame.removeAllViews();
		brazierFrame.addView(getLayoutInflater().inflate(R.layout.taisui_brazier, null));
		FrameLayout container = (FrameLayout) findViewById(R.id.frl_container);
		container.setOnClickListener(new View.OnClickListener() {
			
			ImageView clothesImage = (ImageView) brazierFrame.findViewById(R.id.imv_clothes);
			{
				clothesImage.setImageResource(R.drawable.taisui_grass_clothes);
				PopupItem clothesPopupItem = new PopupItem() {
					@Override
					public void onLayoutAttached(FrameLayout parent) {
						updatePosition(clothesImage, parent);
						super.onLayoutAttached(parent);
					}
				};
				ImageView gentlyTouch = new ImageView(HuantaisuiActivity.this);
				gentlyTouch.setImageResource(R.drawable.taisui_gently_touch);
				// The drawable ID also serves as the view ID and as the key given to showPopup and
				// hidePopup.
				gentlyTouch.setId(R.drawable.taisui_gently_touch);
				clothesPopupItem.setView(gentlyTouch);
				clothesPopupItem.setDirection(PopupItem.ALIGN_RIGHT);
				burnController.addPopup(clothesPopupItem);
				burnController.showPopup(R.drawable.taisui_gently_touch);
			}
			
			@Override
			public void onClick(View v) {
				burnController.hidePopup(R.drawable.taisui_gently_touch);
				// The listener is cleared so further taps cannot start a second burn.
				v.setOnClickListener(null);
				// The fire grows until it is large, then shrinks while the clothes turn to ash
				brazierFrame.postDelayed(new Runnable() {
					
					ShaoFire potFire = (ShaoFire) brazierFrame.findViewById(R.id.view_pot_fire);
					float scaleUnit = 0.06f;
					float scaleTime = 0.9f;
					{
						potFire.setVisibility(View.VISIBLE);
						potFire.setScale(0.3f);	
					}
					@Override
					public void run() {
						// The fire starts at 0.3 and grows by a step that shrinks 10% per tick
						// (0.06, 0.054, ...). These steps add up towards 0.9, so the scale passes
						// 0.85 after about two dozen ticks. Each tick above 0.85 negates the step,
						// switches its factor to 1.08 and swaps the clothes for ash.
						if (potFire.getScale() > 0.85f) {
							scaleUnit = -scaleUnit;
							scaleTime = 1.08f;
							clothesImage.setImageResource(R.drawable.taisui_ash);
						}
						// The clothes fade as the fire grows: alpha is (1 - scale) * 255, e.g. 178
						// at scale 0.3 and 38 at 0.85.
						clothesImage.setAlpha((int) ((1.0f - potFire.getScale()) * 255));
						potFire.setScale(potFire.getScale() + scaleUnit);
						// Below 0.3 the burn ends: full alpha is restored, the fire is hidden and
						// onBurnComplete clears the scene; otherwise the next tick runs in 150 ms.
						if (potFire.getScale() < 0.3f) {
							clothesImage.setAlpha(255);
							potFire.setVisibility(View.GONE);
							onBurnComplete();
						} else {
							scaleUnit *= scaleTime;
							potFire.invalidate();
							brazierFrame.postDelayed(this, 150);
						}
					}
				}, 200);
			}
		});
	}
	
	/**
	 * Only restores the screen; the day stamp and gongde were already saved in
	 * OnClickhuanshaojinyi.
	 */
	protected void onBurnComplete() {
		brazierFrame.removeAllViews();
		bottomButtons.setVisibility(View.VISIBLE);
		ShortToast.makeShortToast(this, getString(R.string.taisui_gongde_tip), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Rereads the stored profile, so the icon follows the last save; it shows the lit icon in
	 * yellow when incense was offered today.
	 */
	public void updateIncenseButton() {
		PersonProfile currentUserData = new PersonProfile(UserDataStore.getPerson(getActivity(), personData.getID2()));
		if (dayOfYear - currentUserData.getHuantaisuiXiangDay() == 0) {
			incenseImage.setImageResource(R.drawable.new_taisui_dianxiang2);
			incenseText.setTextColor(yellowColor);
		} else {
			incenseImage.setImageResource(R.drawable.new_taisui_dianxiang1);
			incenseText.setTextColor(whiteColor);
		}
	}
	
	public void updateTeaState() {
		PersonProfile currentUserData = new PersonProfile(UserDataStore.getPerson(getActivity(), personData.getID2()));
		if (dayOfYear - currentUserData.getHuantaisuiChaDay() == 0) {
			teaImage.setImageResource(R.drawable.new_taisui_cha2);
			teaText.setTextColor(yellowColor);
		} else {
			teaImage.setImageResource(R.drawable.new_taisui_cha1);
			teaText.setTextColor(whiteColor);
		}
	}
	
	public void updateShaoJinyiState() {
		PersonProfile currentUserData = new PersonProfile(UserDataStore.getPerson(getActivity(), personData.getID2()));
		if (dayOfYear - currentUserData.getHuantaisuiShaojinyiDay() == 0) {
			shaoJinyiImage.setImageResource(R.drawable.new_taisui_zhiqian2);
			shaoJinyiText.setTextColor(yellowColor);
		} else {
			shaoJinyiImage.setImageResource(R.drawable.new_taisui_zhiqian1);
			shaoJinyiText.setTextColor(whiteColor);
		}
	}
	
	public void updateStats() {
		PersonProfile statsUserData = new PersonProfile(UserDataStore.getPerson(getActivity(), personData.getID2()));
		// Days are shown with the 天 suffix; both values come from a fresh read of the store.
		gongfengDaysText.setText(statsUserData.getGongFengXingJunDay() + "天");
		gongdeText.setText(statsUserData.getGongde() + "");
	}
	
	public void onClickcesuan(View view) {
		// The online config is refreshed before the configured URL opens in the in-app browser.
		OnlineConfig.updateOnlineConfig(getActivity());
		WebBrowserActivity.openUrl(getActivity(), AppConfig.CESUAN_URL);
	}
	
	public void onClicktaisuibao(View view) {
		OnlineConfig.updateOnlineConfig(getActivity());
		WebBrowserActivity.openUrl(getActivity(), AppConfig.TAISUIBAO_URL);
	}
	
	
	
	@Override 
	public void onStart()
	{
		super.onStart();
		restoreXiangPosition();
	}

	
}
