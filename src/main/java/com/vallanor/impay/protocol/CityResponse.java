/*
 * Reads the bank province and city table into one CityInfo per resultBean entry, keeping the order
 * of the array.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.CityInfo;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * 开户行省市表(raw/bank_cities)解析类, 每个城市一条.
 * 格式: {"resultBean":[{"provinceCode","provinceName","cityCode","cityName"}]}
 */
public class CityResponse extends QZResponseMessage2 {
	/**
	 * Null until a body that contains resultBean has been parsed.
	 */
	private ArrayList<CityInfo> list;

	public ArrayList<CityInfo> getList() {
		return list;
	}

	/**
	 * A missing "resultBean" is a parse error.
	 */
	@Override
	protected void parseBody(JSONObject body) throws ParseException {
		JSONArray array = (JSONArray) body.get("resultBean");
		if (array == null) {
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}
		// Built anew on each parse, so a second parse replaces the first list instead of adding to
		// it.
		list = new ArrayList<CityInfo>();
		for (int i = 0; i < array.size(); i++) {
			JSONObject obj = (JSONObject) array.get(i);
			// Every field is cast to String, so the codes must arrive as JSON strings, not
			// numbers. A missing field stays null.
			CityInfo city = new CityInfo();
			city.setProvinceCode((String) obj.get("provinceCode"));
			city.setProvinceName((String) obj.get("provinceName"));
			city.setCityCode((String) obj.get("cityCode"));
			city.setCityName((String) obj.get("cityName"));
			list.add(city);
		}
	}
}
