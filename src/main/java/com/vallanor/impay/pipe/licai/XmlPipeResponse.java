package com.vallanor.impay.pipe.licai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;
import com.vallanor.impay.xml.IpayXMLHandler;
import com.dramevex.pipe.request.PipeResponse;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Answer of a licai XmlRequest: the JFPay reply is parsed into IpayXMLData; "0000" goes to
 * onSucceed, every other code to onError with respDesc. A failed connection gives onError(""), so
 * the screen shows its own network message. 0001/0002 (not logged in, token expired) also lead to
 * the login screen.
 */
public abstract class XmlPipeResponse implements PipeResponse {

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void success(int code, Object response) {
		IpayXMLHandler XMLHandler = new IpayXMLHandler();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// the handler matches on localName, which only a namespace-aware parser fills
			factory.setNamespaceAware(true);
			XMLReader XMLReader = factory.newSAXParser().getXMLReader();
			XMLReader.setContentHandler(XMLHandler);
			XMLReader.parse(new InputSource(new StringReader((String) response)));
		} catch (Exception e) {
			// the fields read before the failure stay
		}
		IpayXMLData xmlData = XMLHandler.mEXMLData;
		String resultValue = xmlData.getResultValue();
		if ("0000".equals(resultValue)) {
			onSucceed(xmlData);
		} else if ("0001".equals(resultValue) || "0002".equals(resultValue)) {
			onError(xmlData.getResultMessage());
			show(xmlData.getResultMessage());
		} else {
			onError(xmlData.getResultMessage() == null ? "" : xmlData.getResultMessage());
		}
	}

	@Override
	public void error(int code, Object response) {
		onError("");
	}

	/**
	 * 用户未登陆或帐号在别处登录提示
	 */
	private void show(String errorMsg) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.hint_info)
				.setMessage(errorMsg + "")
				.setCancelable(false)
				.setPositiveButton(R.string.button_confirm_btc, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent();
						it.setClass(context, com.vallanor.impay.activity.LoginActivity.class);
						context.startActivity(it);
						((Activity) context).finish();
					}
				})
				.show();
	}

	public abstract void onSucceed(IpayXMLData xmlData);

	public abstract void onError(String onErrorMessage);
}
