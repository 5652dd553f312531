/*
 * Builds and binds the rows of the talisman hall list, each row holding up to three talismans in
 * left, centre and right cells. Clicks on a cell and on its info view, and the one-time guide
 * highlight, go to the constructor's context when it implements DadeItemCallbackListener;
 * otherwise nothing happens. bindView runs once per row and picks each cell's box image and badge
 * from the talisman's state.
 */
package oms.mmc.fu.core.ui.creator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import oms.mmc.app.adapter.ItemViewCreator;
import oms.mmc.fu.core.R;
import oms.mmc.fu.core.module.bean.LingFu;
import oms.mmc.fu.core.util.FuPrefs;

/**
 * 灵符殿列表：每行三个灵符
 */
public class DadeFuyunItemsCreator extends ItemViewCreator<DadeFuyunItemsCreator.LingFuWrapper> {

	/**
	 * Order matches the left, centre, right fields read in bindView.
	 */
	private static final int[] CELL_IDS = {R.id.fy_dade_item_left, R.id.fy_dade_item_centre, R.id.fy_dade_item_right};

	private final Context context;
	private final DadeItemCallbackListener listener;

	public DadeFuyunItemsCreator(Context context) {
		this.context = context;
		this.listener = context instanceof DadeItemCallbackListener ? (DadeItemCallbackListener) context : null;
	}

	@Override
	public View createView(LayoutInflater inflater, int position, LingFuWrapper data) {
		return inflater.inflate(R.layout.fy_layout_dade_item, null);
	}

	@Override
	public void bindView(View view, int position, LingFuWrapper data) {
		LingFu[] fus = {data.left, data.centre, data.right};
		for (int i = 0; i < CELL_IDS.length; i++) {
			// Only the left cell of the first row can trigger the guide.
			bindCell(view.findViewById(CELL_IDS[i]), fus[i], position == 0 && i == 0);
		}
	}

	private void bindCell(final View cell, final LingFu fu, boolean guideCandidate) {
		if (fu == null) {
			// INVISIBLE rather than GONE keeps the other cells in place. Clearing the listener
			// stops a cell bound earlier with a talisman from still responding.
			cell.setVisibility(View.INVISIBLE);
			cell.setOnClickListener(null);
			return;
		}
		cell.setVisibility(View.VISIBLE);
		ImageView box = (ImageView) cell.findViewById(R.id.fy_dade_item_box);
		TextView name = (TextView) cell.findViewById(R.id.fy_dade_item_name);
		ImageView badge = (ImageView) cell.findViewById(R.id.fy_dade_item_badge);
		View info = cell.findViewById(R.id.fy_dade_item_info);

		// Owned means the list is non-null and non-empty.
		boolean owned = fu.list != null && fu.list.size() > 0;
		// States are checked from highest to lowest: jiachi, then kaiguang, then qing or owned. A
		// talisman that is both kaiguang and jiachi shows the jia box.
		int boxRes = R.drawable.fy_dade_box_status_init;
		if (fu.isJiachi()) {
			boxRes = R.drawable.fy_dade_box_status_jia;
		} else if (fu.isKaiguang()) {
			boxRes = R.drawable.fy_dade_box_status_kai;
		} else if (fu.isQingfu() || owned) {
			boxRes = R.drawable.fy_dade_box_status_qing;
		}
		box.setImageResource(boxRes);
		name.setText(fu.fuName);
		// New wins over hot; with neither, the badge is GONE.
		if (fu.isNew()) {
			badge.setImageResource(R.drawable.fy_dade_new);
			badge.setVisibility(View.VISIBLE);
		} else if (fu.getMaskHot()) {
			badge.setImageResource(R.drawable.fy_dade_hot);
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLingFuUse(v, fu);
				}
			}
		});
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLingFuInfo(v, fu);
				}
			}
		});
		// 首次使用：在第一个未请的灵符上显示高亮引导
		if (guideCandidate && !owned && listener != null && FuPrefs.isFirstUseApp(context, "guide")) {
			// The flag is cleared before the callback, so the guide shows only once even if the
			// callback leads to rebinding.
			FuPrefs.saveFirstUseApp(context, "guide", false);
			listener.onLingFuGuide(cell, fu);
		}
	}

	/** 一行中的三个灵符，末行可缺 */
	public static class LingFuWrapper {
		/**
		 * Any slot may be null; bindCell hides that cell.
		 */
		public LingFu left;
		public LingFu centre;
		public LingFu right;

		@Override
		public String toString() {
			return "LingFuWrapper [left=" + left + ", centre=" + centre + ", right=" + right + "]";
		}
	}

	/**
	 * Implemented by the constructor's context to receive cell clicks, info clicks and the guide
	 * call.
	 */
	public interface DadeItemCallbackListener {
		void onLingFuUse(View view, LingFu lingFu);

		void onLingFuInfo(View view, LingFu lingFu);

		void onLingFuGuide(View view, LingFu lingFu);
	}
}
