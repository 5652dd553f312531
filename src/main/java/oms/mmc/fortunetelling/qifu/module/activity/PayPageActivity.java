/*
 * Shows one lamp's details with four duration choices, starts the purchase for the chosen one, and
 * records the outcome. onCreate resolves the Lamp from intent extras and sets up a LampPayManager
 * that calls back into this activity as its PayCallback. initViews fills the page and labels the
 * choices, replacing the default days and prices with the lamp's own pay list when that list has
 * exactly four entries. A click on the buy button turns the checked radio button into
 * selectedDayIndex and starts the purchase. onPayResult uses that same index to set the lamp's
 * times, saves the pay, sets the result and closes the page, first opening the wish page when
 * isGotoWish is set.
 */
package oms.mmc.fortunetelling.qifu.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import oms.mmc.fortunetelling.liba_qifu.R;
import oms.mmc.fortunetelling.qifu.base.Lamp;
import oms.mmc.fortunetelling.qifu.base.QiFuBaseActivity;
import oms.mmc.fortunetelling.qifu.component.LampPayManager;
import oms.mmc.fortunetelling.qifu.database.LampDao;
import oms.mmc.fortunetelling.qifu.database.PayDao;
import oms.mmc.fortunetelling.qifu.lamp.BuildFlags;
import oms.mmc.fortunetelling.qifu.lamp.DateHelper;
import oms.mmc.fortunetelling.qifu.lamp.ImageLoaderHelper;
import oms.mmc.fortunetelling.qifu.lamp.IntentLauncher;
import oms.mmc.fortunetelling.qifu.lamp.LampConfig;
import oms.mmc.pay.PayCallback;
import oms.mmc.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for lamp purchase page.
 * 购买具体某个神位的页面
 */
public class PayPageActivity extends QiFuBaseActivity implements PayCallback
{

	/**
	 * Resolved in onCreate; initViews and onPayResult read it without a null check.
	 */
	private Lamp lamp;

	private RadioGroup dayRadioGroup;

	private LampPayManager payHelper;

	/**
	 * Read from the intent. When true, this purchase is a new lamp whose times start now, and the
	 * wish page opens afterwards; when false, an existing lamp is renewed by extending its end
	 * time.
	 */
	private boolean isGotoWish;

	/**
	 * Maps the checked radio button to an index into dayOptions, so 90 days gives 1; if no known
	 * button is checked, the previous index stays. The index is kept in a field because
	 * onPayResult needs it when the result arrives later.
	 */
	private View.OnClickListener buyClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			int radioId = dayRadioGroup.getCheckedRadioButtonId();
			if (radioId == R.id.qingdeng_buy_30_day)
			{
				selectedDayIndex = 0;
			}
			else if (radioId == R.id.qingdeng_buy_90_day)
			{
				selectedDayIndex = 1;
			}
			else if (radioId == R.id.qingdeng_buy_180_day)
			{
				selectedDayIndex = 2;
			}
			else if (radioId == R.id.qingdeng_buy_365_day)
			{
				selectedDayIndex = 3;
			}
			payHelper.purchaseLamp(lamp, selectedDayIndex, isGotoWish);
		}
	};

	/**
	 * Day counts per choice, in radio-button order. initViews may replace them with the lamp's
	 * "explain" values, so index 3 is 365 only by default.
	 */
	private int[] dayOptions = {30, 90, 180, 365};
	private int selectedDayIndex = 0;

	/**
	 * Colors the characters after the first '(' up to but not including the last character, so for
	 * a label ending in "(30)" the 30 is colored. Without a '(' indexOf gives -1 and coloring
	 * starts at 0.
	 */
	private SpannableString highlightPrice(String text)
	{
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pay_price_color)),
				text.indexOf('(') + 1, text.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		return ss;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The payment flow returns through activity results, so they are passed on for the manager
		// to complete its work.
		payHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void setTitleStyle(TextView btnGoto)
	{
		btnGoto.setText(getString(R.string.qingdeng_top_button_text));
		btnGoto.setTextColor(getResources().getColor(R.color.main_qifu_text_color));
	}

	@Override
	protected void hideBackButton(Button btn)
	{
		btn.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(BuildFlags.isGmVersion() ? R.layout.layout_buy_gm : R.layout.layout_buy);

		Bundle bundle = getIntent().getExtras();

		// A non-null id without the lamp-id flag is taken as an order id and looked up among paid
		// lamps; every other case, a null id included, is looked up as a lamp id.
		String orderIdOrLampId = bundle.getString("intent_mingdeng_orderid_or_lamp_id", null);
		boolean isLampId = bundle.getBoolean("intent_pay_is_lamp_id", false);

		if (orderIdOrLampId != null && !isLampId)
		{
			lamp = LampDao.findPaidLamp(orderIdOrLampId);
		}
		else
		{
			lamp = LampDao.findLampById(orderIdOrLampId);
		}

		isGotoWish = bundle.getBoolean("intent_is_goto_wish", false);

		// The manager is created once and receives the saved state, so a purchase in progress can
		// continue after the activity is recreated.
		if (payHelper == null)
		{
			payHelper = (LampPayManager) getComponentFactory().createComponent(this,
					LampConfig.AppSettings.payVersionKey);
			payHelper.setPayCallback(this);
			payHelper.restoreState(savedInstanceState);
		}

		// Fallback when neither lookup found a lamp: a separate lamp-id extra is tried.
		if (lamp == null)
		{
			String lampId = bundle.getString("intent_pay_lamp_id", null);
			lamp = LampDao.findLampById(lampId);
		}

		initViews();
	}

	/**
	 * Only sets the result carrying the order id; the caller still has to call finish.
	 */
	private void finishWithListId(String listId)
	{
		Intent data = new Intent();
		data.putExtra("list_id", listId);
		setResult(RESULT_OK, data);
	}

	private void initViews()
	{

		ImageView iconView = (ImageView) findViewById(R.id.qifu_pay_top_lamp_icon);
		ImageLoaderHelper.getInstance(getApplicationContext()).displayImage(
				lamp.getLampThumbUrl(), iconView,
				LampConfig.getLampImageRes(lamp.getLampName(), false, true));

		TextView nameTextView = (TextView) findViewById(R.id.qifu_pay_lamp_name);
		nameTextView.setText(lamp.getLampName());

		TextView descTextView = (TextView) findViewById(R.id.qifu_pay_lamp_desc);
		descTextView.setText(lamp.getLampDesc());

		TextView detailTextView = (TextView) findViewById(R.id.qifu_pay_lamp_detail);
		detailTextView.setText(lamp.getLampDetail() + "\n" + lamp.getLampEffect());

		findViewById(R.id.qingdeng_buy_go).setOnClickListener(buyClickListener);

		// 购买神位的选择标题
		TextView sel_title = (TextView) findViewById(R.id.qingdeng_buy_sel_title);
		// Colors as many characters as the lamp name has, starting at offset 6 of the formatted
		// title.
		SpannableString ss = new SpannableString(String.format(
				getString(R.string.qingdeng_buy_title_tips), lamp.getLampName()));
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pay_price_color)), 6, 6
				+ lamp.getLampName().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		sel_title.setText(ss);

		dayRadioGroup = (RadioGroup) findViewById(R.id.qingdeng_buy_radioGroup_day);
		// 30 days is checked first, matching the initial selectedDayIndex of 0.
		dayRadioGroup.check(R.id.qingdeng_buy_30_day);

		RadioButton btn30 = (RadioButton) findViewById(R.id.qingdeng_buy_30_day);
		RadioButton btn90 = (RadioButton) findViewById(R.id.qingdeng_buy_90_day);
		RadioButton btn180 = (RadioButton) findViewById(R.id.qingdeng_buy_180_day);
		RadioButton btn365 = (RadioButton) findViewById(R.id.qingdeng_buy_365_day);

		// Defaults from resources; the labels below read indexes 0 to 3 of these arrays.
		String days[] = getResources().getStringArray(R.array.qingdeng_buy_days);
		String prices[] = getResources().getStringArray(R.array.qingdeng_buy_prices);

		try
		{
			JSONArray jArray = new JSONArray(lamp.getPays());

			// Only a pay list of exactly four entries replaces the defaults, one entry per radio
			// button in order; any other count, or JSON that fails to parse, keeps all defaults.
			if (jArray.length() > 0 && jArray.length() == 4)
			{
				for (int i = 0; i < jArray.length(); i++)
				{
					JSONObject jObject = jArray.optJSONObject(i);
					days[i] = jObject.optString("explain")
							+ getResources().getString(R.string.qingdeng_buy_day);
					prices[i] = jObject.optString("price")
							+ getResources().getString(R.string.qingdeng_buy_price);
					// The same "explain" value is both the label text and, read as an int, the
					// number of days added on success.
					dayOptions[i] = jObject.optInt("explain");
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// In this build the labels carry only the day text; otherwise day and price are formatted
		// together and the price part is highlighted.
		if (BuildFlags.isGmVersion())
		{
			String day30 = String.format(getResources().getString(R.string.qingdeng_buy_30_day_gm),
					days[0]);
			String day90 = String.format(getResources().getString(R.string.qingdeng_buy_90_day_gm),
					days[1]);
			String day180 = String.format(
					getResources().getString(R.string.qingdeng_buy_180_day_gm), days[2]);
			String day365 = String.format(
					getResources().getString(R.string.qingdeng_buy_365_day_gm), days[3]);

			btn30.setText(day30);
			btn90.setText(day90);
			btn180.setText(day180);
			btn365.setText(day365);
		}
		else
		{
			String day30 = String.format(getResources().getString(R.string.qingdeng_buy_30_day),
					days[0], prices[0]);
			String day90 = String.format(getResources().getString(R.string.qingdeng_buy_90_day),
					days[1], prices[1]);
			String day180 = String.format(getResources().getString(R.string.qingdeng_buy_180_day),
					days[2], prices[2]);
			String day365 = String.format(getResources().getString(R.string.qingdeng_buy_365_day),
					days[3], prices[3]);

			btn30.setText(highlightPrice(day30));
			btn90.setText(highlightPrice(day90));
			btn180.setText(highlightPrice(day180));
			btn365.setText(highlightPrice(day365));
		}

	}

	@Override
	public void onPayBegin()
	{
	}

	@Override
	public void onPayCancelled()
	{
		Toast.makeText(this, getString(R.string.qingdeng_buy_cancel), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPayResult(String sData)
	{
		// The success toast comes before the response is parsed; if sData is not valid JSON, obj
		// stays null and nothing else happens.
		Toast.makeText(this, getString(R.string.qingdeng_buy_success), Toast.LENGTH_SHORT).show();

		LogUtil.d("返回的數據：" + sData);

		JSONObject obj = null;
		try
		{
			obj = new JSONObject(sData);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		if (obj != null)
		{
			// With status "0" the lamp times are worked out locally; any other status takes them
			// from the server's "content" object.
			if (obj.optString("status").equals("0"))
			{
				if (isGotoWish)
				{
					// Times are stored in seconds: create and begin are now, and end is now plus
					// the chosen days, e.g. 180 days for index 2.
					lamp.setCrateLampTime(System.currentTimeMillis() / 1000L);
					lamp.setBeginLampTime(lamp.getCrateLampTime());
					lamp.setEndLampTime(DateHelper.addDays(
							lamp.getCrateLampTime() * 1000L, dayOptions[selectedDayIndex]) / 1000L);
					lamp.setOrderId(obj.optString("list_id"));
				}
				else
				{
					// Create and begin times are divided by 1000 to turn milliseconds into
					// seconds.
					lamp.setCrateLampTime(lamp.getCrateLampTime() / 1000L);
					lamp.setBeginLampTime(lamp.getBeginLampTime() / 1000L);

					// The end time is compared with the clock in milliseconds. A lamp already past
					// its end is extended from now; otherwise it is extended from its current end,
					// so 10 days left plus a 30-day choice gives 40 days from now.
					long endLampTime = lamp.getEndLampTime();
					long currentTime = System.currentTimeMillis();
					if (endLampTime < currentTime)
					{ // has already expired
						lamp.setEndLampTime(DateHelper.addDays(currentTime,
								dayOptions[selectedDayIndex]) / 1000L);
					}
					else
					{
						lamp.setEndLampTime(DateHelper.addDays(endLampTime,
								dayOptions[selectedDayIndex]) / 1000L);
					}
				}

				finishWithListId(obj.optString("list_id"));

			}
			else
			{
				JSONObject objContent = obj.optJSONObject("content");
				lamp.setCrateLampTime(objContent.optLong("create_time"));
				lamp.setBeginLampTime(objContent.optLong("begin_time"));
				lamp.setEndLampTime(objContent.optLong("end_time"));
				lamp.setOrderId(objContent.optString("list_id"));
				lamp.setUserId(objContent.optString("user_id"));
				lamp.setDeviceId(objContent.optString("device_id"));
				finishWithListId(objContent.optString("list_id"));
			}

			// Saved for both status branches, together with the chosen duration index.
			PayDao.savePay(lamp, selectedDayIndex);

			if (isGotoWish)
			{
				IntentLauncher.launchMakeWish(this, lamp.getOrderId());
				finish();
			}

			finish();
		}
	}

}
