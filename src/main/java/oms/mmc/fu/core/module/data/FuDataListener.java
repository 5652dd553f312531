/*
 * Callback that FuDataManager invokes on the main thread with the grouped rows of talisman
 * wrappers.
 */
package oms.mmc.fu.core.module.data;

import java.util.List;

import oms.mmc.fu.core.ui.creator.DadeFuyunItemsCreator;

/**
 * 灵符数据变化监听
 */
public interface FuDataListener {
	void onLingFuDataChanged(List<List<DadeFuyunItemsCreator.LingFuWrapper>> data);
}
