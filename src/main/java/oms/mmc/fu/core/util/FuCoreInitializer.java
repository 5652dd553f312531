/*
 * Registers the pay and price implementation classes under two fixed keys for later lookup. init
 * creates the data manager singleton bound to the application early.
 */
package oms.mmc.fu.core.util;

import android.app.Application;

import oms.mmc.fu.core.module.data.FuDataManager;
import oms.mmc.fu.core.module.order.PayOrderBase;
import oms.mmc.fu.core.module.price.PriceCalculator;
import oms.mmc.module.ModuleConfig;

/**
 * 灵符模块初始化：向应用的模块表注册支付与价格模块
 */
public class FuCoreInitializer {

	public static final String KEY_PAY = "fy_ver_pay";
	public static final String KEY_PRICE = "fy_ver_price";

	public static void configure(ModuleConfig config, String code, Class<? extends PayOrderBase> payClass,
			Class<? extends PriceCalculator> priceClass) {
		config.register(KEY_PAY, payClass);
		config.register(KEY_PRICE, priceClass);
	}

	public static void init(Application application) {
		// The returned instance is not kept here; the call only creates the singleton bound to the
		// application context.
		FuDataManager.getInstance(application);
	}

}
