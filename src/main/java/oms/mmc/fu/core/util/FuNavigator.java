/*
 * Starts the amulet screens with explicit intents and packs their arguments into extras. The
 * detail screen is reached through startFyLingFu, which the type/position helpers and
 * startLingFuById call; the choice screen is reached through startFyChoiceWithData. Each start
 * path checks whether the context is an Activity, because Android requires FLAG_ACTIVITY_NEW_TASK
 * when starting from any other context. startLingFuById maps a flat amulet number to a category
 * and an index within it.
 */
package oms.mmc.fu.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velviria.core.log.CoreLog;

import oms.mmc.fu.core.ArrayResourceIds;
import oms.mmc.fu.core.module.bean.LingFu;
import oms.mmc.fu.core.mylingfu.MyLingFuActivity;
import oms.mmc.fu.core.ui.FyChoiceActivity;
import oms.mmc.fu.core.ui.FyLingFuActivity;
import oms.mmc.fu.core.ui.MainActivity;

public class FuNavigator implements ArrayResourceIds {

	private static Intent createIntent(Context context, Class<?> targetClass) {
		Intent intent = new Intent(context, targetClass);
		return intent;
	}
	
	/** 灵符殿 */
	public static void startMainActivity(Context context) {
		Intent intent = createIntent(context, MainActivity.class);
		context.startActivity(intent);
	}
	
	/** 灵符殿三级页面 */
	public static void startFyChoice(Context context, int layoutNum) {
		// -1 is passed as ext_data_1 when the caller has no extra data.
		startFyChoiceWithData(context, layoutNum, -1);
	}
	/** 灵符殿三级页面 */
	public static void startFyChoiceWithData(Context context, int layoutNum, int emulatorFlag) {
		Intent intent = createIntent(context, FyChoiceActivity.class);
		intent.putExtra("ext_data", layoutNum);
		intent.putExtra("ext_data_1", emulatorFlag);
		// A failed start is caught and only its message is logged, so the caller keeps running.
		try {
			if (context instanceof Activity) {
				context.startActivity(intent);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			CoreLog.d(e.getMessage());
		}
	}
	
	/** 灵符详情 */
	public static void startFyLingFu(Context context, int layoutNum, int position, int fromType, int flag) {
		Intent intent = createIntent(context, FyLingFuActivity.class);
		intent.putExtra("ext_data", layoutNum);
		intent.putExtra("ext_data_1", position);
		intent.putExtra("ext_data_2", fromType);
		intent.putExtra("ext_flag", flag);
		// From an Activity the detail screen is started for a result under request code 50, which
		// the calling Activity can receive; any other context gets a plain start in a new task.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 50);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	/** 我的灵符 */
	public static void startMyLingFu(Context context, boolean isFromDaDe) {
		Intent intent = createIntent(context, MyLingFuActivity.class);
		intent.putExtra("isComeFromDaDe", isFromDaDe);
		try {
			if (context instanceof Activity) {
				context.startActivity(intent);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			CoreLog.d(e.getMessage());
		}
	}
	
	//根据准确id在其对应的分类中打开-----------------start
	public static void startLingFuById(Context context, int id) {
		// Each id range becomes a category type and a zero-based position: id 1 gives type 1
		// position 0, id 15 gives type 2 position 4, and id 40 gives type 9 position 0.
		LingFu amuletObj = new LingFu();
		if (id >= 1 && id <= 10) {
			amuletObj.setType(1);
			amuletObj.setId(id - 1);
		} else if (id >= 11 && id <= 17) {
			amuletObj.setType(2);
			amuletObj.setId(id - 11);
		} else if (id >= 18 && id <= 20) {
			amuletObj.setType(3);
			amuletObj.setId(id - 18);
		} else if (id >= 21 && id <= 26) {
			amuletObj.setType(4);
			amuletObj.setId(id - 21);
		} else if (id >= 27 && id <= 34) {
			amuletObj.setType(5);
			amuletObj.setId(id - 27);
		} else if (id >= 35 && id <= 36) {
			amuletObj.setType(6);
			amuletObj.setId(id - 35);
		} else if (id == 37) {
			amuletObj.setType(7);
			amuletObj.setId(id - 37);
		} else if (id >= 38 && id <= 39) {
			amuletObj.setType(8);
			amuletObj.setId(id - 38);
		} else if (id >= 40 && id <= 51) {
			amuletObj.setType(9);
			amuletObj.setId(id - 40);
		} else if (id >= 52 && id <= 53) {
			amuletObj.setType(7);
			amuletObj.setId(id - 51);
		} else if (id >= 61 && id <= 66) {
			amuletObj.setType(7);
			amuletObj.setId(id - 58);
		}
		
		// Ids below 1, above 66 or in the gap 54–60 get no mapping and open the choice screen with
		// layout 5 instead.
		if ((id < 1 || id > 66) || ( id > 53 && id < 61)) {
			startFyChoice(context, 5);
		} else {
			// A type outside 1–9 also falls back to the choice screen with layout 5.
			if (amuletObj.getType() < 1 || amuletObj.getType() > 9) {
				startFyChoice(context, 5);
			} else {
				startLingFuOfType(context, amuletObj.getType(), amuletObj.getId());
			}
		}
	}
	//根据准确id在其对应的分类中打开-----------------end
	
	public static void startLingFuOfType(Context context, int lingfuType, int lingfuPos) {
		// fromType and ext_flag are both 0 here; startLingFuWithFlag differs only in passing 1 as
		// the flag.
		startFyLingFu(context, lingfuType, lingfuPos, 0, 0);
	}
	
	/**
	 * 打开灵符（ext_flag 为 1）
	 */
	public static void startLingFuWithFlag(Context context, int lingfuType, int lingfuPos) {
		startFyLingFu(context, lingfuType, lingfuPos, 0, 1);
	}
    
}
