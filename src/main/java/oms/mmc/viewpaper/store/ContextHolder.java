/*
 * Keeps one Context passed to init; each init replaces the instance under a class lock. storageKey
 * is computed once from Constants at class load.
 */
package oms.mmc.viewpaper.store;

import android.content.Context;

public class ContextHolder {
	static ContextHolder instance;
	
	public static final String storageKey=oms.mmc.viewpaper.text.Constants.decodeString();
	
	private Context appContext;
	
	private ContextHolder(Context context){
		appContext=context;
	}
	
	public static void init(Context context){
		synchronized(ContextHolder.class){
			instance=new ContextHolder(context);
		}
	}
	
	
}
