/*
 * Binds each PrizeEntity to a list row. The rule id's big type picks the icon and a default
 * background. The status picks the label and may swap the background for the used style. The
 * expiry timestamp becomes a dated line. CommonAdapter and ViewHolder supply the row views, and
 * convert only fills them.
 */
package oms.mmc.pay.prize;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import oms.mmc.R;
import oms.mmc.app.adapter.CommonAdapter;
import oms.mmc.app.adapter.ViewHolder;

/**
 * 礼包列表适配器
 */
public class PrizeListAdapter extends CommonAdapter<PrizeEntity> {

	private Context context;
	
	public PrizeListAdapter(Context context, int layoutResId) {
		super(context, layoutResId);
		this.context = context;
	}
	
	@Override
	public void convert(ViewHolder helper, PrizeEntity item) {
		int imgRes = 0;
		int bgRes = 0;
		// Rule ids that are not seven digits fall back to the default type, whose big type 6 lands
		// in the app-icon group.
		PrizeType prizeType = PrizeType.parseType(item.getPrizeruleid());
		// For example, rule id "0201001" has big type 2 and gets the shop icon with the active
		// background; big types 4 to 7 and any unmatched value get the app icon with the normal
		// background.
		switch (prizeType.getBigType()) {
		case 1:
			imgRes = R.drawable.oms_mmc_prize_gift_wap;
			bgRes = R.drawable.oms_mmc_prize_item_no_use_act;
			break;
		case 2:
		case 3:
			imgRes = R.drawable.oms_mmc_prize_gift_shop;
			bgRes = R.drawable.oms_mmc_prize_item_no_use_act;
			break;
		case 4:
		case 5:
		case 6:
		case 7:
			imgRes = R.drawable.oms_mmc_prize_gift_app;
			bgRes = R.drawable.oms_mmc_prize_item_no_use_nor;
			break;
		default:
			imgRes = R.drawable.oms_mmc_prize_gift_app;
			bgRes = R.drawable.oms_mmc_prize_item_no_use_nor;
			break;
		}
		
		helper.setImageResource(R.id.lingji_prize_listview_item_icon, imgRes);
		LinearLayout layout = (LinearLayout) helper.getView(R.id.lingji_prize_listview_item_container);
		TextView useText = (TextView) helper.getView(R.id.lingji_prize_listview_item_use);
		// Statuses 1 (used) and 3 (expired) replace the background; other values keep the one
		// chosen by type.
		if (item.getPrizestatus() == 0) {
			useText.setText(R.string.oms_mmc_prize_text_use);
		} else if (item.getPrizestatus() == 1) {
			bgRes = R.drawable.oms_mmc_prize_item_used;
			useText.setText(R.string.oms_mmc_prize_text_used);
		} else if (item.getPrizestatus() == 2) {
			useText.setText(R.string.oms_mmc_prize_text_using);
		} else if (item.getPrizestatus() == 3) {
			bgRes = R.drawable.oms_mmc_prize_item_used;
			useText.setText(R.string.oms_mmc_prize_text_over_time);
		}  else if (item.getPrizestatus() == 4) {
			useText.setText(R.string.oms_mmc_prize_text_wait_active);
		}
		layout.setBackgroundResource(bgRes);
		
		helper.setText(R.id.lingji_prize_listview_item_title, item.getPrizename());
		
		// overtime is taken as seconds since the epoch and scaled to milliseconds, so a
		// non-numeric value makes parseLong throw. For example, 86400 formats as 1970-01-02 in a
		// UTC or UTC+8 default time zone.
		long time = Long.parseLong(item.getOvertime()) * 1000;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String dateStr = context.getString(R.string.oms_mmc_prize_text_limit_time) + format.format(new Date(time));
		helper.setText(R.id.lingji_prize_listview_item_date, dateStr);
	}
}
