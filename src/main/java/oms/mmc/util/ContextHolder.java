/*
 * Holds one process-wide Context set by setContext. getContext throws IllegalStateException until
 * a non-null context has been set.
 */
package oms.mmc.util;

import android.content.Context;

/**
 * 此类保存正确的Android上下文
 */
public class ContextHolder {
	public static Context getContext(){
		if(sContext == null){
			throw new IllegalStateException("context not allow null,must be init first");
		}
		return sContext;
	}

	public static void setContext(Context context){
		sContext = context;
	}

	private static Context sContext;
}
