/*
 * Parses bank query replies in two independent ways. parseBody runs through the base class's
 * parseResponse and rebuilds a list of BankInfo from the "resultBean" array, plus a paging flag.
 * parseBody2 parses a raw reply string on its own and reads "resultBean" as a single object into
 * bankInfo. getResultCode returns the code stored by parseBody2, not the header code read by
 * parseResponse.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.BankInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class BankQueryResponseMessage extends QZResponseMessage2 {

	private String resultCode;
	private BankInfo bankInfo;
	/**
	 * Replaced with a new list on each parseBody call, so results from earlier pages are not kept
	 * here.
	 */
	ArrayList<BankInfo> banksList;
	boolean isLast = false;

	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		banksList = new ArrayList<BankInfo>();

		// If "summary" is absent, isLast keeps its value from the previous parse; otherwise only
		// the string "1" means last page.
		if (obj.containsKey("summary")) {
			JSONObject summary = (JSONObject) obj.get("summary");
			String islast = (String) summary.get("isLast");
			if ("1".equals(islast)) {

				isLast = true;
			} else {
				isLast = false;
			}
		}
		JSONObject result = (JSONObject) obj.get("result");
		// The base class already requires a "0000" header before calling parseBody; this checks
		// "result" again and skips the banks if its code differs.
		if ("0000".equals(result.get("resultCode"))) {
			JSONArray banks = (JSONArray) obj.get("resultBean");
			if (banks != null) {
				extractBanks(banks, banksList);
			}
		}
	}

	/**
	 * bankId and bankName are always set, possibly to null. Every other field is copied only when
	 * its key exists. Note the renamed mappings: "name" goes to realName, "branchBankName" to
	 * bankDistributionName, "flagInfo" to flag.
	 */
	private void extractBanks(JSONArray banks, List<BankInfo> banksList) {
		for (int i = 0; i < banks.size(); i++) {
			JSONObject bankJson = (JSONObject) banks.get(i);
			BankInfo bank = new BankInfo();
			bank.setBankId((String) bankJson.get("bankId"));
			bank.setBankName((String) bankJson.get("bankName"));
			if (bankJson.containsKey("cardIdx")) {
				bank.setCardIdx((String) bankJson.get("cardIdx"));
			}
			if (bankJson.containsKey("name")) {
				bank.setRealName((String) bankJson.get("name"));
			}
			if (bankJson.containsKey("bankProvince")) {
				bank.setBankProvince((String) bankJson.get("bankProvince"));
			}
			if (bankJson.containsKey("bankProvinceId")) {
				bank.setBankProvinceId((String) bankJson.get("bankProvinceId"));
			}
			if (bankJson.containsKey("bankCity")) {
				bank.setBankCity((String) bankJson.get("bankCity"));
			}
			if (bankJson.containsKey("bankCityId")) {
				bank.setBankCityId((String) bankJson.get("bankCityId"));
			}
			if (bankJson.containsKey("branchBankName")) {
				bank.setBankDistributionName((String) bankJson
						.get("branchBankName"));
			}
			if (bankJson.containsKey("branchBankId")) {
				bank.setBankBranchId((String) bankJson.get("branchBankId"));
			}
			if (bankJson.containsKey("remark")) {
				bank.setRemark((String) bankJson.get("remark"));
			}
			if (bankJson.containsKey("accountNo")) {
				bank.setAccountNo((String) bankJson.get("accountNo"));
			}
			if (bankJson.containsKey("flagInfo")) {
				bank.setFlag((String) bankJson.get("flagInfo"));
			}

			banksList.add(bank);
		}
	}

	public ArrayList<BankInfo> getBankInfoList() {
		return banksList;
	}

	/**
	 * Returns 0 before any parseBody has run, while banksList is still null.
	 */
	public int getBankCount() {
		return banksList == null ? 0 : banksList.size();
	}

	public boolean isLast() {
		return isLast;
	}

	@Override
	public String toString() {
		return "";
	}

	/**
	 * Parses the raw string here instead of going through parseResponse. bankInfo is only built
	 * when resultCode is "0000", so on any other code getBankInfo keeps its previous value.
	 */
	public void parseBody2(String result) throws ParseException {
		JSONParser parser = new JSONParser();
		JSONObject jsonObj = (JSONObject) parser.parse(result);

		JSONObject obj1 = (JSONObject) jsonObj.get("result");
		resultCode = (String) obj1.get("resultCode");
		if (resultCode.equals("0000")) {

			JSONObject src = (JSONObject) jsonObj.get("resultBean");

			bankInfo = new BankInfo();
			bankInfo.setCardType((String) src.get("cardType"));
			bankInfo.setBankId((String) src.get("bankId"));
			bankInfo.setBankName((String) src.get("bankName"));

		}
	}

	public BankInfo getBankInfo() {
		return bankInfo;
	}

	@Override
	public String getResultCode() {
		return resultCode;
	}
}
