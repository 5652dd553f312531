/*
 * Reads the lines of one region's section from the yearly asset file h<year>.txt. In that file,
 * lines containing "###" start a section, and a section is kept when its header contains the
 * region name.
 */
package oms.mmc.plug.widget.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.plug.widget.settings.WidgetSettings;
import oms.mmc.plug.widget.modul.R;

/**
 * 节日读取类
 */
public class FeastReader implements CommonData{

	/**
	 * 读取assets中h年份.txt里相应地区数据
	 */
	public static List<String> readFeastLines(Context context, int year) {
		List<String> readData = new ArrayList<String>();
		try{
			// Regions 0 to 2 get an empty list without the asset being opened.
			int region = WidgetSettings.getCountry(context);
			if(region < 3){//非相应地区直接终止
				com.velviria.core.log.Logger.d("[feast date] 不在时间范围内~");
				return readData;
			}
			
			String[] region_str = context.getResources().getStringArray(R.array.alc_setting_region);
			String filePath = "h"+year+".txt";
			com.velviria.core.log.Logger.d("[feast date] filePath："+filePath);
			InputStream is = context.getAssets().open(filePath);
			if(is == null){
				com.velviria.core.log.Logger.d("[feast date] is null");
			}
			com.velviria.core.log.Logger.d("[feast date] country:"+region_str[region]);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String mLine = "";
			boolean needRead = false;//是否需要解析阅读
			// Each header line decides whether the lines after it are kept, so only sections whose
			// header contains the region name are collected. Header lines themselves are never
			// added.
			while ((mLine = reader.readLine()) != null){
				if(mLine.contains("###")){
					com.velviria.core.log.Logger.d("[feast date] Tag"+mLine);
					if(mLine.contains(region_str[region])){//需要解析内容
						needRead = true;
					}else{
						needRead = false;
					}
				}else if(needRead){
					readData.add(mLine);//得到表数据
					com.velviria.core.log.Logger.d("[feast date]"+mLine);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return readData;
	}
}
