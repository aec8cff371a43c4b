/*
 * Describes one card reader and also builds the full list of them. The list is built from the JSON
 * objects that CSwipeGetResourcer reads, one per array element. Each object must hold all six
 * keys. Comma-separated values are split into arrays. Image names are resolved to drawable
 * resource ids through the context.
 */
package com.vallanor.impay.cswipe.controller;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CSwipeObjecter {
	//刷卡器名称
	public String swipe_name;
	//刷卡类型ID
	public int swipe_type_id;
	//传输类型
	public String swipe_transport_type;
	//刷卡数据头
	public String swipe_data_head;
	//刷卡器蓝牙连接筛选关键字
	public String[] swipe_filter_head;
	//刷卡图片资源
	public List<Integer> swipe_imgres_id = new ArrayList<Integer>();
	
	/**
	 * Package-private entry used by CSwipeController; the receiving instance only serves as a
	 * factory, and its own fields are not filled.
	 */
	ArrayList<CSwipeObjecter> getCSwipeObjecter(Context context, CSwipeGetResourcer cSwipeGetResourcer) throws Exception{
			return jsonToCSwipeObjecter(context, cSwipeGetResourcer);
	}
	
	private ArrayList<CSwipeObjecter> jsonToCSwipeObjecter(Context context, CSwipeGetResourcer cSwipeGetResourcer) throws Exception{
		/************JSON KEY******************/
		String key1 = "swipe_name";
		String key2 = "swipe_imgres_id";
		String key3 = "swipe_filter_head";
		String key4 = "swipe_data_head";
		String key5 = "swipe_type_id";
		String key6 = "swipe_transport_type";
		ArrayList<CSwipeObjecter> sSwipes = new ArrayList<CSwipeObjecter>();
		ArrayList<JSONObject> jsonObjects = cSwipeGetResourcer.rawToJson(context);
		// The output keeps the array's order, which the first-match lookups in CSwipeController
		// depend on.
		for(int i=0;i<jsonObjects.size();i++){
			CSwipeObjecter cSwipeObj = new CSwipeObjecter();
			cSwipeObj.swipe_name = jsonObjects.get(i).getString(key1);
			
			// Each comma-separated name is looked up as a drawable in the app package;
			// getIdentifier yields 0 for a name it cannot find, and that 0 is still added.
			String[] strImgData = jsonObjects.get(i).getString(key2).split(",");
			for (int j = 0; j < strImgData.length; j++) {
				int id = context.getResources().getIdentifier(strImgData[j], "drawable", context.getPackageName());
				cSwipeObj.swipe_imgres_id.add(id);
			}
			// The keywords are split on commas without trimming, so "A, B" gives "A" and " B", and
			// " B" would not equal a device name "B".
			cSwipeObj.swipe_filter_head = jsonObjects.get(i).getString(key3).split(",");
			cSwipeObj.swipe_data_head = jsonObjects.get(i).getString(key4);
			// getString and getInt throw JSONException for a missing key, which aborts the whole
			// list; CSwipeController catches it.
			cSwipeObj.swipe_type_id = jsonObjects.get(i).getInt(key5);
			cSwipeObj.swipe_transport_type = jsonObjects.get(i).getString(key6);
			
			sSwipes.add(cSwipeObj);
		}
		return sSwipes;
	}
}
