/*
 * Collects wish details after a lamp purchase and sends them to the server. onCreate loads the
 * paid lamp by the order id in the intent and wires up the fields. Each field shows an error or
 * check icon as it loses focus, and the birthday field opens a lunar date picker whose result is
 * written straight into the Wish. The OK button validates all fields, copies them into the Wish,
 * attaches it to the lamp and submits it through LampApiClient; two seconds after a reply, a
 * status of 1 saves the wish locally and opens the main page. The back key does nothing, and
 * skipping goes through a confirmation dialog.
 */
package oms.mmc.fortunetelling.qifu.module.activity;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.base.http.HttpCallback;
import com.velviria.base.http.error.HttpError;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import oms.mmc.fortunetelling.liba_qifu.R;
import oms.mmc.fortunetelling.qifu.base.Lamp;
import oms.mmc.fortunetelling.qifu.base.QiFuBaseActivity;
import oms.mmc.fortunetelling.qifu.base.Wish;
import oms.mmc.fortunetelling.qifu.component.LampApiClient;
import oms.mmc.fortunetelling.qifu.database.LampDao;
import oms.mmc.fortunetelling.qifu.database.WishDao;
import oms.mmc.fortunetelling.qifu.lamp.IntentLauncher;
import oms.mmc.fortunetelling.qifu.lamp.LampPreferences;
import oms.mmc.fortunetelling.qifu.widget.GongfengDialog;
import oms.mmc.fortunetelling.qifu.widget.WaitingDialog;
import oms.mmc.util.LogUtil;
import oms.mmc.widget.LunarDatePickerPopup;
import oms.mmc.widget.LunarDateTimeView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for making wish after lamp purchase succeeded.
 * 购买完成后设置愿望的页面
 */
public class QiFuMakeWishActivity extends QiFuBaseActivity implements View.OnTouchListener,
		LunarDateTimeView.LunarDateListener
{

	private Button okButton;

	private Button ignoreButton;

	private RadioGroup sexGroup;

	private EditText nameEdit;

	private EditText birthdayEdit;

	private EditText forEdit;

	private EditText wishEdit;

	private Lamp lamp;

	private LunarDatePickerPopup datePicker;

	/**
	 * Created at the end of onCreate, filled in by saveField and onDateSet, and read by
	 * submitWish.
	 */
	private Wish wish;

	private View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (v == ignoreButton)
			{
				showExitDialog();
			}
			else if (v == okButton)
			{
				if (!validateAll())
					return;

				// 1 for the man button, 0 for any other button.
				int sex = (sexGroup.getCheckedRadioButtonId() == R.id.qingdeng_wish_sex_man) ? 1 : 0;
				wish.setWishPersonSex(sex);

				lamp.setWish(wish);

				// Dismissed by either callback of submitWish.
				loadingDialog = new WaitingDialog(QiFuMakeWishActivity.this, getResources()
						.getString(R.string.qingdeng_wish_tips));
				loadingDialog.show();

				submitWish();
			}
		}
	};

	private WaitingDialog loadingDialog;

	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
	{

		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			// Only the four EditText fields register this listener, so the cast holds. Gaining
			// focus clears the icon; losing focus shows an error icon for a blank trimmed value
			// and a check otherwise, without saving the value.
			EditText editText = (EditText) v;
			if (hasFocus)
			{
				editText.setCompoundDrawables(null, null, null, null);
			}

			if (!hasFocus)
			{
				String value = editText.getText().toString().trim();
				if (value.isEmpty())
				{
					showFieldState(editText, true);
				}
				else
				{
					showFieldState(editText, false);
				}
			}
		}
	};

	private void showFieldState(EditText editText, boolean isError)
	{
		Drawable drawable = null;
		if (isError)
		{
			drawable = getResources().getDrawable(R.mipmap.qifu_wish_error);
		}
		else
		{
			drawable = getResources().getDrawable(R.mipmap.qifu_wish_yes);
		}
		// Bounds are set by hand because setCompoundDrawables uses the drawable's existing bounds
		// rather than sizing it.
		drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable
				.getIntrinsicHeight()));
		editText.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * Returns false for input that is blank after trimming, so spaces alone count as blank; a
	 * non-blank value is also copied into the Wish.
	 */
	private boolean validateField(EditText editText)
	{
		String value = editText.getText().toString().trim();
		if (value.isEmpty())
		{
			showFieldState(editText, true);
			return false;
		}

		showFieldState(editText, false);
		saveField(editText);
		return true;
	}

	/**
	 * The birthday field is not matched here; its value reaches the Wish through onDateSet.
	 */
	private void saveField(EditText editText)
	{
		String value = editText.getText().toString().trim();
		if (editText == nameEdit)
		{
			wish.setWishPersonName(value);
		}
		else if (editText == forEdit)
		{
			wish.setWishFor(value);
		}
		else if (editText == wishEdit)
		{
			wish.setWish(value);
		}
	}

	@Override
	protected void hideRightButton(Button btnGoto)
	{
		btnGoto.setVisibility(View.GONE);
	}

	@Override
	protected void hideBackButton(Button btnBack)
	{
		btnBack.setVisibility(View.GONE);
	}

	@Override
	protected void setTitleStyle(TextView tvTitle)
	{
		tvTitle.setText(getString(R.string.qingdeng_wish_title));
		tvTitle.setTextColor(getResources().getColor(R.color.qifu_main_text_color));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_wish);

		Bundle bundle = getIntent().getExtras();

		// The extra is taken as an order id only, unlike the pay page, which can also take a lamp
		// id.
		lamp = LampDao.findPaidLamp(bundle.getString("intent_mingdeng_orderid_or_lamp_id"));
		initViews();
		wish = new Wish();
	}

	private void initViews()
	{

		sexGroup = (RadioGroup) findViewById(R.id.qingdeng_wish_radioGroup);
		sexGroup.check(R.id.qingdeng_wish_sex_man);

		nameEdit = (EditText) findViewById(R.id.qingdeng_wish_name);
		birthdayEdit = (EditText) findViewById(R.id.qingdeng_wish_birthday);
		forEdit = (EditText) findViewById(R.id.qingdeng_wish_for);
		wishEdit = (EditText) findViewById(R.id.qingdeng_wish);

		birthdayEdit.setOnTouchListener(this);

		nameEdit.setOnFocusChangeListener(focusListener);
		birthdayEdit.setOnFocusChangeListener(focusListener);
		forEdit.setOnFocusChangeListener(focusListener);
		wishEdit.setOnFocusChangeListener(focusListener);

		ignoreButton = (Button) findViewById(R.id.qingdeng_wish_btn_ignore);
		okButton = (Button) findViewById(R.id.qingdeng_wish_btn_ok);

		okButton.setOnClickListener(clickListener);
		ignoreButton.setOnClickListener(clickListener);
	}

	/**
	 * super is not called, so the activity's default key handling, including back, does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 不响应回退键
		return false;
	}

	/**
	 * Runs on each touch event of the birthday field and reuses one popup. TYPE_NULL keeps typing
	 * out of the field and the keyboard is hidden; returning false lets the field still handle the
	 * touch, so it can take focus.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		showDatePicker();
		birthdayEdit.setInputType(InputType.TYPE_NULL);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(birthdayEdit.getWindowToken(), 0);
		return false;
	}

	@Override
	public void onDateSet(LunarDateTimeView v, int type, int year, int month, int day, int aspect,
			String lunar)
	{
		Calendar c = Calendar.getInstance();
		// Calendar months count from 0, so month 5 becomes index 4, and aspect is used as the
		// hour: 1990, 5, 12, 8 gives 12 May 1990 at 08:00:00 local time.
		c.set(year, month - 1, day, aspect, 0, 0);

		birthdayEdit.setText(lunar);
		wish.setWishPersonBirthday(c.getTimeInMillis());
		// A type of 1 marks the date as lunar.
		wish.setLunar((type == 1) ? true : false);
	}

	private void showDatePicker()
	{
		if (datePicker == null)
		{
			datePicker = new LunarDatePickerPopup(this, this);
		}
		View parent = getWindow().getDecorView();
		datePicker.show(parent, Gravity.BOTTOM, 0, 0);
	}

	private boolean validateAll()
	{
		// every field is validated so each one shows its state
		boolean wishOk = validateField(wishEdit);
		boolean forOk = validateField(forEdit);
		boolean birthdayOk = validateField(birthdayEdit);

		// The name check comes first in the && chain, so together with the three calls above all
		// four fields are always checked.
		return validateField(nameEdit) && birthdayOk && wishOk && forOk;
	}

	private void submitWish()
	{

		// Numbers are sent as strings: sex as 1 or 0, birthday in milliseconds, and the lunar flag
		// as 1 or 0.
		Map<String, String> wishMap = new HashMap<String, String>();
		wishMap.put("list_id", lamp.getOrderId());
		wishMap.put("wish_name", wish.getWishPersonName());
		wishMap.put("wish_bless", wish.getWishFor());
		wishMap.put("wish_content", wish.getWish());
		wishMap.put("wish_sex", wish.getWishPersonSex() + "");
		wishMap.put("wish_birthday", wish.getWishPersonBirthday() + "");
		wishMap.put("wish_islunar", wish.isLunar() ? "1" : "0");

		LampApiClient.getInstance().updateLamp(wishMap, new HttpCallback<String>()
		{
			@Override
			public void onError(HttpError e)
			{
				loadingDialog.dismiss();
				showSaveError();
			}

			@Override
			public void onSuccess(final String response)
			{

				LogUtil.d("愿望信息更新成功:\n" + response);

				// The reply is handled after a 2000 ms delay on the Timer's own thread, not the UI
				// thread.
				new Timer().schedule(new TimerTask()
				{

					@Override
					public void run()
					{
						loadingDialog.dismiss();
						try
						{
							JSONObject jObject = new JSONObject(response);
							// Only status 1 counts as saved; any other status, or a reply that
							// fails to parse, shows the error toast and leaves the page open.
							if (jObject.optInt("status") == 1)
							{
								WishDao.saveWish(wish, lamp.getOrderId());
								IntentLauncher.launchMainActivityWithOptions(
										QiFuMakeWishActivity.this, true, false);
								finish();
							}
							else
							{
								showSaveError();
							}
						}
						catch (JSONException e)
						{
							showSaveError();
						}
					}
				}, 2000L);

			}
		});
	}

	/**
	 * show simple hints.
	 */
	private void showSaveError()
	{
		// may be called from the timer thread, a toast needs the UI thread
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(QiFuMakeWishActivity.this, getString(R.string.qingdeng_wish_save_err),
						Toast.LENGTH_LONG).show();
			}
		});
	}

	private void showExitDialog()
	{
		// Confirm goes to the main page; cancel stores the lamp id in preferences and just closes
		// this page.
		GongfengDialog gongfeng = new GongfengDialog(this);
		gongfeng.setListener(new GongfengDialog.GongfengListener()
		{
			@Override
			public void onConfirm()
			{
				IntentLauncher
						.launchMainActivityWithOptions(QiFuMakeWishActivity.this, true, false);
				finish();
			}

			@Override
			public void onCancel()
			{
				LampPreferences.setGongfengLampId(QiFuMakeWishActivity.this, lamp.getLampId());
				finish();
			}
		});
		gongfeng.show();
	}
}
