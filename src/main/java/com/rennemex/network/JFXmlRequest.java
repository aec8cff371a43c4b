/*
 * Builds a Volley request that returns an XML pull parser over the response body. The response
 * bytes are decoded to text and wrapped in a fresh parser, and the result is handed to the
 * listener given at construction.
 */
package com.rennemex.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XML请求
 */
public class JFXmlRequest extends DefultRequest<XmlPullParser> {
	/**
	 * Kept separately so deliverResponse can hand the parsed result to the same listener that was
	 * also passed to the superclass.
	 */
	private final Response.Listener<XmlPullParser> mListener;

	public JFXmlRequest(int method, String url, String requestData, ResponseListener<XmlPullParser> listener) {
		super(method, url, requestData, listener);
		mListener = listener;
	}

	public JFXmlRequest(String url, ResponseListener<XmlPullParser> listener) {
		// GET variant with no request body.
		this(Method.GET, url, null, listener);
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		return super.parseNetworkError(volleyError);
	}

	@Override
	protected Response<XmlPullParser> parseNetworkResponse(
			NetworkResponse response) {
		// 解析数据处理乱码
		try {
			// The charset comes from the Content-Type header, so the body is decoded as the server
			// declares rather than with a fixed encoding.
			String xmlString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			// The parser is returned before any event is read, so the listener must drive it with
			// next() itself.
			xmlPullParser.setInput(new StringReader(xmlString));
			return Response.success(xmlPullParser, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both kinds of failure become a ParseError result, so the request reports an error
			// instead of throwing.
			return Response.error(new ParseError(e));
		} catch (XmlPullParserException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(XmlPullParser response) {
		mListener.onResponse(response);
	}

}
