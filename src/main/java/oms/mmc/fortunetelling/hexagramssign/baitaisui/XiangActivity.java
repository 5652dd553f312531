/*
 * Lets the user pick one image from a three-column list and saves the chosen index in the
 * gongyang_share preferences before closing. Each row shows three images from
 * AppConfig.xiangDrawables and three captions from the taisui_xiang_list string array. The
 * preference key and the result code depend on a TaisuiPosition value read from the same
 * preferences. For types 0 to 2, the key is suffixed with the ID2 of the default person's profile
 * built in initData.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import oms.mmc.bazi.AppPrefs;
import oms.mmc.config.AppConfig;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.pay.PersonProfile;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UserDataStore;

public class XiangActivity extends Activity implements View.OnClickListener{
	
	public int dayOfYear;
	private PersonProfile yearHelper;
	private PersonMap person;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_taisui_xiangactivity_layout);
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		// Stores the current day of the year, starting at 1, in a public field once at creation.
		dayOfYear = mCalendar.get(Calendar.DAY_OF_YEAR);
		initData();
		initViews();
	}

	private void initData() {
		// Builds the profile from the default person so saveXiangPosition can suffix keys with its
		// ID2. This must happen before any image can be clicked.
		String id = AppPrefs.getDefaultPersonId(this);
		person = UserDataStore.getPerson(this, id);
		yearHelper = new PersonProfile(person);
	}
	
	private void initViews() {
		ListView lv_xiang = (ListView) findViewById(R.id.xiang_listview);
		ImageView iv_close = (ImageView) findViewById(R.id.xiang_close);
		iv_close.setOnClickListener(this);
		XiangAdapter adapter = new XiangAdapter(this);
		lv_xiang.setAdapter(adapter);
	}

	class XiangAdapter extends BaseAdapter {
		LayoutInflater inflater;
		String[] items;
		Context context;

		public XiangAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			items = context.getResources().getStringArray(
					R.array.taisui_xiang_list);
		}

		@Override
		public int getCount() {
			// Three captions make one row, so integer division drops a trailing one or two. For
			// example, 13 entries give 4 rows.
			return items.length / 3;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.taisui_xiang_item, null);
				holder.xiang1Image = (ImageView) convertView.findViewById(R.id.item1_xiang);
				holder.text1 = (TextView) convertView.findViewById(R.id.item1_text);
				holder.xiang3Image = (ImageView) convertView.findViewById(R.id.item3_xiang);
				holder.text3 = (TextView) convertView.findViewById(R.id.item3_text);
				holder.xiang2Image = (ImageView) convertView.findViewById(R.id.item2_xiang);
				holder.text2 = (TextView) convertView.findViewById(R.id.item2_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//图片
			final int imageIndex1 = position * 3 + 1;
			final int imageIndex2 = position * 3 + 1 + 1;
			final int imageIndex3 = position * 3 + 2 + 1;
			//文字
			int textIndex1 = position * 3 ;
			int textIndex2 = position * 3 +1;
			int textIndex3 = position * 3 +2;
			holder.xiang1Image.setBackgroundResource(AppConfig.xiangDrawables[imageIndex1]);
			holder.text1.setText(items[textIndex1]);
			holder.xiang2Image.setBackgroundResource(AppConfig.xiangDrawables[imageIndex2]);
			holder.text2.setText(items[textIndex2]);
			holder.xiang3Image.setBackgroundResource(AppConfig.xiangDrawables[imageIndex3]);
			holder.text3.setText(items[textIndex3]);
			// Listeners are reattached on every bind so that a recycled row saves the indices of
			// the row it now shows, not the one it showed before.
			holder.xiang1Image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					saveXiangPosition(imageIndex1);
				}
			});
			holder.xiang2Image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					saveXiangPosition(imageIndex2);
				}
			});
			holder.xiang3Image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					saveXiangPosition(imageIndex3);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView xiang1Image;
			TextView text1;
			ImageView xiang3Image;
			TextView text3;
			ImageView xiang2Image;
			TextView text2;
		}
	}
	
	private void closeActivity() {
		finish();
	}

	/**
	 * 保存太岁方位
	 */
	public void saveXiangPosition(int position) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"gongyang_share", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// TaisuiPosition picks the slot and defaults to 0 when unset. Types 0, 1 and 2 save under
		// a per-person key and return 301, 302 or 303. Type 3 saves under a single shared key and
		// sets no result code, and any other value saves nothing. Every case still finishes the
		// screen.
		int Type = sharedPreferences.getInt("TaisuiPosition", 0);
		if (Type == 0) {
			// commit writes synchronously, so the value is stored before finish hands control back
			// to the caller.
			editor.putInt("xingjun_xiang_position" + yearHelper.getID2(),
					position).commit();
			setResult(301);
		} else if (Type == 1) {
			editor.putInt("shengnian_xiang_position" + yearHelper.getID2(),
					position).commit();
			setResult(302);
		} else if (Type == 2) {
			editor.putInt("zhinian_xiang_position" + yearHelper.getID2(),
					position).commit();
			setResult(303);
		} else if (Type == 3) {
			editor.putInt("huantaisui_xiang_position", position).commit();
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	@Override
	public void onClick(View v) {
		// Only the close icon is wired to this listener.
		if (R.id.xiang_close == v.getId()) {
			closeActivity();
		}
		
	}
}
