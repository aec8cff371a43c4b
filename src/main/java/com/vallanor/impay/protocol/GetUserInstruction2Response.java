/*
 * Parses an instruction response from IpayXMLData with IntroduceResponse and, when its result code
 * is "0000", saves it to SharedPreferences. A non-blank version is stored under "introduce_code".
 * The received entries are merged into introList by code, and the whole list is then written as
 * JSON under "intro". Because introList lives on the instance, repeated calls keep merging into
 * the same list. Any exception is printed and rethrown.
 */
package com.vallanor.impay.protocol;

import android.content.SharedPreferences;

import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析并保存用户说明
 */
public class GetUserInstruction2Response {

	/**
	 * Used only as the tag for the final log of the saved JSON.
	 */
	private final String TAG = "DataSaveTool";

	/** 说明集合 */
	public ArrayList<NoticeInfo> introList = null;

	public GetUserInstruction2Response() {
	}

	/**
	 * 保存用户说明信息
	 */
	public void saveUserInstrotion(IpayXMLData mEXMLData,
			SharedPreferences mSettings) throws Exception {
		IntroduceResponse introResponse = new IntroduceResponse();
		try {
			LogUtil.printInfo(mEXMLData.getJSONData());
			introResponse.parseResponse(mEXMLData.getJSONData());
			// Nothing is saved unless the result code equals "0000".
			if (introResponse.getResultCode().equals("0000")) {
				if (!StringUtils.isBlank(introResponse.getVersion())) {
					LogUtil.printInfo(introResponse.getVersion());
					mSettings
							.edit()
							.putString("introduce_code",
									introResponse.getVersion()).commit();
				}
				if (introResponse.getList() != null) {

					// On the first or an empty merge, the response's own list object is adopted,
					// not copied element by element.
					if (introList == null || introList.isEmpty()) {
						introList = introResponse.getList();
					} else {
						// The size is captured before appending, so entries added in this call are
						// never compared against. If introList holds A and B and the response has
						// C twice, each C is checked only against A and B, so C is appended twice.
						int introNum = introList.size();
						for (int i = 0; i < introResponse.getList().size(); i++) {
							// introList is non-empty here, so introNum is at least 1 and each
							// entry is either merged or appended.
							for (int j = 0; j < introNum; j++) {
								if (introResponse.getList().get(i).getCode()
										.equals(introList.get(j).getCode())) {
									// A code match replaces only the content; the existing entry
									// and its code stay in place.
									introList.get(j).setContent(
											introResponse.getList().get(i)
													.getContent());
									break;
								}
								// no existing entry matched: append the new one
								if (j == introNum - 1) {
									introList.add(introResponse.getList()
											.get(i));
								}
							}
						}
					}

					if (introList != null) {
						// The stored shape is
						// {"resultBean":[{"instrContent","instrCode"}...],"result":{"resultCode":"0000","message":"success"}}.
						JSONObject jsonObject = new JSONObject();

						JSONArray array = new JSONArray();
						for (int i = 0; i < introList.size(); i++) {
							NoticeInfo info = introList.get(i);
							LogUtil.printInfo(info.getCode());
							JSONObject noticeObject = new JSONObject();

							noticeObject.put("instrContent", info.getContent());
							noticeObject.put("instrCode", info.getCode());

							array.put(noticeObject);
						}
						jsonObject.put("resultBean", array);

						JSONObject resultObject = new JSONObject();

						resultObject.put("resultCode", "0000");
						resultObject.put("message", "success");

						jsonObject.put("result", resultObject);

						mSettings.edit()
								.putString("intro", jsonObject.toString())
								.commit();

						LogUtil.printInfo(TAG, jsonObject.toString());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown after printing so the caller still sees the failure.
			throw e;
		}
	}
}
