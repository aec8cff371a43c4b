/*
 * Loads the card-reader list from a raw JSON resource into a static list once per process and
 * answers lookups against it. getSwipeControllers(Context) turns each entry of the swipe_config
 * array into an instance, resolving its comma-separated drawable names to resource ids and adding
 * its swipe_type to either the Bluetooth or the audio type list. Each public static lookup calls
 * checkSwipeControllerIsNull first, so whichever runs first triggers the load; initialize does the
 * same under a class lock. The three static lists are built in the same pass and are not cleared
 * afterwards.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwipeController {

	// 标题
	private String objTitle;
	// 图标
	private ArrayList<Integer> objIcon; 
	// 刷卡器名称缩写
	private String objShortName; 
	// 蓝牙名称前缀（用于根据蓝牙名称匹配设备）
	private String[] objBuletoothBeginName; 
	// 刷卡器类型
	private int obiSwipeType; 
	// 是否是蓝牙设备
	private boolean isBlueTooth; 

	private static String TAG = "SwipeController";

	private static ArrayList<Integer> buleToothTypeList = null;
	private static ArrayList<Integer> audioTypeList = null;
	/**
	 * Rebuilt from audioTypeList on every getAudioTypeForArray call; the null check there only
	 * decides whether a load runs first.
	 */
	private static int[] audioTypeArray = null;

	/**
	 * Double-checked lazy load under the class lock. Unlike the lookups, which print and swallow
	 * load errors, this lets a parse failure reach the caller.
	 */
	public static void initialize(Context context) throws Exception {
		if (swipeControllerItems == null) {
			synchronized (SwipeController.class) {
				if (swipeControllerItems == null) {
					swipeControllerItems = getSwipeControllers(context);
				}
			}
		}
	}

	// 标题
	public String getObjTitle() {
		return objTitle;
	}

	public void setObjTitle(String objTitle) {
		this.objTitle = objTitle;
	}

	// 图标
	public ArrayList<Integer> getObjIcon() {
		return objIcon;
	}

	public void setObjIcon(ArrayList<Integer> objIcon) {
		this.objIcon = objIcon;
	}

	// 刷卡器名称缩写
	public String getObjShortName() {
		return objShortName;
	}

	public void setObjShortName(String objShortName) {
		this.objShortName = objShortName;
	}

	// 蓝牙名称前缀（用于根据蓝牙名称匹配设备）
	public String[] getObjBuletoothBeginName() {
		return objBuletoothBeginName;
	}

	public void setObjBuletoothBeginName(String[] objBuletoothBeginName) {
		this.objBuletoothBeginName = objBuletoothBeginName;
	}

	// 刷卡器类型
	public int getObiSwipeType() {
		return obiSwipeType;
	}

	public void setObiSwipeType(int obiSwipeType) {
		this.obiSwipeType = obiSwipeType;
	}

	// 是否是蓝牙设备
	public boolean getIsBlueTooth() {
		return isBlueTooth;
	}

	public void setIsBlueTooth(boolean isBlueTooth) {
		this.isBlueTooth = isBlueTooth;
	}

	@Override
	public String toString() {
		// The prefix array is concatenated directly, so it prints as the array's type and hash
		// rather than its elements.
		return "SwipeController [objTitle=" + objTitle + ", objIcon="
				+ objIcon + ", objShortName=" + objShortName
				+ ", objBuletoothBeginName=" + objBuletoothBeginName
				+ ", obiSwipeType=" + obiSwipeType + ", isBlueTooth="
				+ isBlueTooth + "]";
	}

	public static ArrayList<Integer> getBuleToothType(Context context) {

		if (buleToothTypeList == null)
			checkSwipeControllerIsNull(context);

		return buleToothTypeList;
	}

	public static ArrayList<Integer> getAudioTypeForList(Context context) {

		if (audioTypeList == null)
			checkSwipeControllerIsNull(context);
		return audioTypeList;
	}

	public static int[] getAudioTypeForArray(Context context) {

		if (audioTypeArray == null)
			checkSwipeControllerIsNull(context);

		audioTypeArray = new int[audioTypeList.size()];
		for (int i = 0; i < audioTypeList.size(); i++) {
			audioTypeArray[i] = audioTypeList.get(i).intValue();
		}
		return audioTypeArray;
	}

	private static ArrayList<SwipeController> swipeControllerItems;

	public static ArrayList<SwipeController> getSwipeControllers() {

		if (swipeControllerItems == null)
			return null;
		else
			return swipeControllerItems;
	}

	public static ArrayList<SwipeController> getSwipeControllers(
			Context context) throws Exception {
		// An existing list is returned as is. Otherwise all three static lists are replaced with
		// empty ones before parsing, so if parsing throws partway they keep the entries added so
		// far, and later calls return those without parsing again.
		swipeControllerItems = getSwipeControllers();
		if (swipeControllerItems != null)
			return swipeControllerItems;
		else {
			swipeControllerItems = new ArrayList<SwipeController>();
			buleToothTypeList = new ArrayList<Integer>();
			audioTypeList = new ArrayList<Integer>();
		}

		// A failed read yields an empty string, which the JSON parse below rejects, ending in the
		// Exception thrown from the catch.
		String swipeItems = getFromRaw(context);

		try {
			JSONObject json = new JSONObject(swipeItems);
			JSONArray jsonArray = json.getJSONArray(key0);
			SwipeController swipeItem = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				swipeItem = new SwipeController();
				ArrayList<Integer> iconItems = new ArrayList<Integer>();
				// res_id holds comma-separated drawable names, so "a,b" gives two ids, each looked
				// up by name in this app's package; a name that is not found is stored as 0.
				String[] strDatas = jsonArray.getJSONObject(i).getString(key2)
						.split(",");
				// 设置图片
				for (int j = 0; j < strDatas.length; j++) {
					int id = context.getResources().getIdentifier(strDatas[j],
							"drawable", context.getPackageName());
					iconItems.add(id);
				}

				String[] beginNames = jsonArray.getJSONObject(i)
						.getString(key4).split(",");

				swipeItem.setObjTitle(jsonArray.getJSONObject(i).getString(
						key1));
				swipeItem.setObjIcon(iconItems);
				swipeItem.setObjShortName(jsonArray.getJSONObject(i).getString(
						key3));
				swipeItem.setObjBuletoothBeginName(beginNames);

				LogUtil.printInfo(TAG, beginNames.toString());
				swipeItem.setObiSwipeType(jsonArray.getJSONObject(i).getInt(
						key5));

				// Only the exact text false marks an audio reader; any other value is treated as
				// Bluetooth. Each entry's swipe_type is added to exactly one of the two type
				// lists.
				if (jsonArray.getJSONObject(i).getString(key6).equals("false")) {
					swipeItem.setIsBlueTooth(false);
					audioTypeList.add(jsonArray.getJSONObject(i)
							.getInt(key5));
				} else {
					swipeItem.setIsBlueTooth(true);
					buleToothTypeList.add(jsonArray.getJSONObject(i).getInt(
							key5));
				}
				swipeControllerItems.add(swipeItem);
			}
		} catch (JSONException e) {
			throw new Exception("xml数据异常，检查包括：','、结构和大小写。");
		}
		return swipeControllerItems;
	}

	/**
	 * 通过蓝牙名称返回图标和SwipeType
	 * 
	 * @param context
	 * @param blName
	 *            蓝牙名称
	 * @return 集合包含图标和SwipeType
	 */
	public static ArrayList<HashMap<String, Object>> getSwipeBeginBuleToothNameForType(
			Context context, String blName) {
		boolean defulateBeginName = false;
		ArrayList<HashMap<String, Object>> swipeTypeForIconsAndType = null;
		checkSwipeControllerIsNull(context);
		// Normalising first means an MPOS reader in the serial range is matched against BZ
		// prefixes.
		String bluetoothName = isSpecialPos(blName);
		// Scans entries in file order and stops at the first Bluetooth entry that has a prefix the
		// name starts with. The result is then a one-element list whose map holds SwipeIcons (the
		// drawable ids) and SwipeType; with no match the result is null. For example, with
		// prefixes BZ,XY the name BZ_1 matches at j = 0 and ends both loops.
		for (int i = 0; i < swipeControllerItems.size(); i++) {
			SwipeController swipeC = swipeControllerItems.get(i);

			if (swipeC.getIsBlueTooth()) {
				String[] strBeginName = swipeC.getObjBuletoothBeginName();
				if (!strBeginName.equals("") && strBeginName.length > 0)
					for (int j = 0; j < strBeginName.length; j++) {
						LogUtil.printInfo(TAG, "当前蓝牙名：" + bluetoothName);
						if (bluetoothName.startsWith(strBeginName[j])) {
							defulateBeginName = false;
							swipeTypeForIconsAndType = new ArrayList<HashMap<String, Object>>();
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("SwipeIcons", swipeC.getObjIcon());
							map.put("SwipeType", swipeC.getObiSwipeType());
							swipeTypeForIconsAndType.add(map);
							break;
						} else {
							// A failed prefix clears the result, so only a match that breaks the
							// inner loop survives to the check below.
							defulateBeginName = true;
							swipeTypeForIconsAndType = null;
						}
					}
				else
					continue;
				// The flag is true only when the last prefix tried failed, which moves the scan on
				// to the next entry.
				if (defulateBeginName)
					continue;
				else
					break;
			} else
				continue;
		}
		return swipeTypeForIconsAndType;
	}

	/**
	 * For example, MPOS_10086000A yields the digits 10086000, which lie in the range, so it
	 * becomes BZ_10086000A; MPOS_20000000A and MPOS names without a numeric serial are returned
	 * unchanged.
	 */
	private static String isSpecialPos(String devName) {
		String bluetoothName = devName;
		/**
		 * 编号在 10085375 - 10090374 之间的 MPOS 设备名，前缀转换为 BZ
		 */
		if (devName.startsWith("MPOS")) {
			// Takes the characters from index 5 up to, but not including, the last one. A
			// 14-character name gives 8 digits. A shorter name, or text that is not a number,
			// is no serial and keeps the MPOS name.
			String strName = devName.length() > 5 ? devName.substring(5, devName.length() - 1) : "";
			// Allowing at most 18 digits keeps parseLong within long range; -1 fails the range
			// test below.
			Long devNum = strName.matches("\\d{1,18}") ? Long.parseLong(strName) : -1L;
			if (10085375l <= devNum && devNum <= 10090374l) {
				bluetoothName = bluetoothName.replace("MPOS", "BZ");
			}
		}
		return bluetoothName;
	}

	/**
	 * 通过SwipeType返回刷卡器名称缩写--String
	 * 
	 * @param context
	 * @param swipeType
	 *            刷卡器识别类型
	 * @return 刷卡器名称缩写
	 */
	public static String getSwipeShortNameForType(Context context, int swipeType) {
		// The first entry with this type wins; an unknown type returns an empty string.
		String objShortName = "";
		checkSwipeControllerIsNull(context);

		for (int i = 0; i < swipeControllerItems.size(); i++) {
			SwipeController swipeC = swipeControllerItems.get(i);
			if (swipeType == swipeC.getObiSwipeType()) {
				objShortName = swipeC.getObjShortName();
				break;
			}
		}
		return objShortName;
	}

	/**
	 * 通过SwipeType返回刷卡器标题--String
	 * 
	 * @param context
	 * @param swipeType
	 *            刷卡器识别类型
	 * @return 刷卡器标题
	 */
	public static String getSwipeShortNameStringForType(Context context,
			int swipeType) {
		// Same scan as getSwipeShortNameForType, but it returns the entry's title.
		String objShortName = "";
		checkSwipeControllerIsNull(context);

		for (int i = 0; i < swipeControllerItems.size(); i++) {
			SwipeController swipeC = swipeControllerItems.get(i);
			if (swipeType == swipeC.getObiSwipeType()) {
				objShortName = swipeC.getObjTitle();
				break;
			}
		}
		return objShortName;
	}

	/**
	 * 根据名称缩写查找对应的刷卡器
	 * 
	 * @param context
	 * @param key
	 *            刷卡器名称缩写
	 * @return 匹配的刷卡器，未找到或key为空时返回null
	 */
	public static SwipeController getSimpleSwipeItem(Context context,
			String key) throws Exception {
		String shortName = null;
		if (key.equals("") || key.length() < 0)
			return null;
		checkSwipeControllerIsNull(context);
		// Matching is exact and case-sensitive; the first entry with that short name wins.
		for (int i = 0; i < swipeControllerItems.size(); i++) {
			shortName = swipeControllerItems.get(i).getObjShortName();
			if (key.equals(shortName))
				return swipeControllerItems.get(i);
			else
				continue;
		}
		return null;
	}

	/**
	 * getSwipeControllers(Context) creates the list before parsing, so the list is non-null after
	 * this call even when parsing failed and the error was only printed.
	 */
	private static void checkSwipeControllerIsNull(Context context) {
		if (swipeControllerItems == null) {
			try {
				swipeControllerItems = getSwipeControllers(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static String key0 = "swipe_config";
	private static String key1 = "title_name";
	private static String key2 = "res_id";
	private static String key3 = "short_name";
	private static String key4 = "buletooth_begin_name";
	private static String key5 = "swipe_type";
	private static String key6 = "is_bluetooth_swiper";

	/**
	 * 读取刷卡器配置文件内容
	 * 
	 * @param context
	 * @return 配置文件内容，读取失败时返回空字符串
	 */
	private static String getFromRaw(Context context) {
		String result = "";
		try {
			InputStream in = context.getResources().openRawResource(
					R.raw.swipelistinfo);
			// available() sizes the buffer and one read fills it; the bytes are then decoded as
			// UTF-8.
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			in.close();
			result = EncodingUtils.getString(buffer, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
