/*
 * Plain holder of a province code and name and a city code and name, each with a getter and
 * setter. All four start null, and nothing checks that the city belongs to the province.
 */
package com.vallanor.impay.data;

/**
 * 开户行所在城市: 省份代码/名称, 城市代码/名称(raw/bank_cities 的一条).
 */
public class CityInfo {
	private String provinceCode;
	private String provinceName;
	private String cityCode;
	private String cityName;

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
