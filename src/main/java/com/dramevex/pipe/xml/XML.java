package com.dramevex.pipe.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML text to JSON: each element becomes a key of its parent; its attributes and child elements
 * become its keys, its text the key "content" (or the value itself when it has nothing else). A
 * name that comes again turns into an array. Values stay strings.
 */
public class XML {

	public static JSONObject toJSONObject(String string) throws JSONException {
		JSONObject jo = new JSONObject();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(string));
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					parse(parser, jo);
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			throw new JSONException(e.getMessage());
		} catch (IOException e) {
			throw new JSONException(e.getMessage());
		}
		return jo;
	}

	/**
	 * Reads the element the parser stands on, up to its end tag, into context.
	 */
	private static void parse(XmlPullParser parser, JSONObject context)
			throws XmlPullParserException, IOException, JSONException {
		String tagName = parser.getName();
		JSONObject jsonobject = new JSONObject();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			jsonobject.accumulate(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		StringBuilder content = new StringBuilder();
		int event = parser.next();
		while (event != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				parse(parser, jsonobject);
			} else if (event == XmlPullParser.TEXT) {
				content.append(parser.getText());
			}
			event = parser.next();
		}
		String text = content.toString().trim();
		if (text.length() > 0) {
			jsonobject.accumulate("content", text);
		}
		if (jsonobject.length() == 0) {
			context.accumulate(tagName, "");
		} else if (jsonobject.length() == 1 && jsonobject.has("content")) {
			context.accumulate(tagName, jsonobject.get("content"));
		} else {
			context.accumulate(tagName, jsonobject);
		}
	}
}
