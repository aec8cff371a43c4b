/*
 * Parses the co-branded card list reply into CardInfo objects. parserCardInfoList resets the list
 * and runs the inherited parseResponse. The parseBody override below adds one card for each
 * resultBean entry.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.CardInfo;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * 联名卡列表(cardList)解析类.
 * 格式: {"result":{"resultCode","message"},"resultBean":[{"cardIdx","cardId","cardAliasName","cardBalance"}]}
 */
public class CardInfoListResponse extends QZResponseMessage2 {
	private ArrayList<CardInfo> cardList = new ArrayList<CardInfo>();

	public ArrayList<CardInfo> getCardList() {
		return cardList;
	}

	public int getCardCount() {
		return cardList.size();
	}

	/**
	 * A blank or unreadable list, or a result other than "0000", leaves no cards.
	 */
	public void parserCardInfoList(String result) {
		// A new list on every call, so cards from an earlier reply never carry over.
		cardList = new ArrayList<CardInfo>();
		try {
			parseResponse(result);
		} catch (ParseException e) {
			e.printStackTrace();
			// Any cards added before the parse error are dropped as well.
			cardList.clear();
		}
	}

	@Override
	protected void parseBody(JSONObject body) throws ParseException {
		JSONArray array = (JSONArray) body.get("resultBean");
		// If there is no resultBean array, the list stays empty and nothing fails.
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.size(); i++) {
			// Each entry is cast to a JSON object and each field to String, so the fields must
			// arrive as JSON strings. A missing field stays null.
			JSONObject obj = (JSONObject) array.get(i);
			CardInfo card = new CardInfo();
			card.setCardIdx((String) obj.get("cardIdx"));
			card.setCardId((String) obj.get("cardId"));
			card.setCardAliasName((String) obj.get("cardAliasName"));
			card.setCardBalance((String) obj.get("cardBalance"));
			cardList.add(card);
		}
	}
}
