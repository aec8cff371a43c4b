/*
 * SAX handler that picks the settings entry matching this device's Build.MODEL out of a mobile
 * configuration XML document. startElement clears the shared text buffer and opens an entry when a
 * mobile element's model attribute matches; characters appends to the buffer only while an entry
 * exists; endElement copies the buffer into the entry's field of the same name. Closing a matched
 * mobile element appends the entry to configs, while getConfig returns the last entry created. The
 * version attribute and the immediate element are handled outside the per-entry fields.
 */
package com.cylalix.audio.config.IV;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MobileConfigHandler extends DefaultHandler {

	private static final String TAG = "MobileCfgHandler";

	private String version;

	private List configs = new ArrayList();
	private MobileConfig currentConfig;

	/**
	 * Text of the element being read; reset at each start tag and after each field is stored.
	 */
	private String textBuffer = "";

	/**
	 * True from a matched mobile start tag to its end tag, so children of non-matching mobile
	 * elements are ignored.
	 */
	private boolean inMobile = false;

	private boolean inVersion = false;

	private boolean inImmediate = false;

	public String getVersion() {
		return version;
	}

	public MobileConfig getConfig() {
		return currentConfig;
	}

	public List getConfigs() {
		return configs;
	}

	/* 接收文本的回调方法 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one element's text over several calls, so the pieces are concatenated; no
		// text is kept before the first matching entry.
		if (currentConfig != null) {
			textBuffer = textBuffer + new String(ch, start, length);
		}
	}

	@Override
	public void endDocument() {
	}

	// 结束元素标签的回调函数
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		/** 将刚才保存的数据放入currentConfig对象中 */
		if (inMobile) {
			if ((currentConfig != null) && "factory".equals(localName)) {
				currentConfig.setFactory(textBuffer);
				textBuffer = "";// 设置完变量后清空文本缓存
			} else if ((currentConfig != null)
					&& "MinAmplitude".equals(localName)) {
				currentConfig.setMinAmplitude(textBuffer);
				textBuffer = "";
			} else if ((currentConfig != null) && "PCMBuffer".equals(localName)) {
				currentConfig.setPCMBuffer(textBuffer);
				textBuffer = "";
			} else if ((currentConfig != null) && "SampleRate".equals(localName)) {
				currentConfig.setSampleRate(textBuffer);
				textBuffer = "";
			} else if ((currentConfig != null)
					&& "ResponseDelayFir".equals(localName)) {
				currentConfig.setResponseDelayFir(textBuffer);
				textBuffer = "";
			} else if ((currentConfig != null) && "Timeout".equals(localName)) {
				currentConfig.setTimeout(textBuffer);
				textBuffer = "";
			} else if ((currentConfig != null) && "PlayDelay".equals(localName)) {
				currentConfig.setPlayDelay(textBuffer);
				textBuffer = "";
			} else if ((currentConfig != null)
					&& "InitTrackArgs".equals(localName)) {
				currentConfig.setInitTrackArgs(textBuffer);
				textBuffer = "";
			} else if ((currentConfig != null)
					&& "_support_3675_only".equals(localName)) {
				currentConfig.set_support_3675_only(textBuffer);
				textBuffer = "";
			} else if ((currentConfig != null)
					&& "MaxAmplitude".equals(localName)) {
				currentConfig.setMaxAmplitude(textBuffer);
				textBuffer = "";
			} else if ((currentConfig != null)
					&& "ResponseDelay".equals(localName)) {
				currentConfig.setResponseDelay(textBuffer);
				textBuffer = "";
			} else if ((currentConfig != null)
					&& "ResponsePreLength".equals(localName)) {
				currentConfig.setResponsePreLength(textBuffer);
				textBuffer = "";
			} else if ((currentConfig != null) && "PreLength".equals(localName)) {
				currentConfig.setPreLength(textBuffer);
				textBuffer = "";
			} else if ((currentConfig != null) && "EndLength".equals(localName)) {
				currentConfig.setEndLength(textBuffer);
				textBuffer = "";
			} else if ((currentConfig != null)
					&& "deviceType".equals(localName)) {
				currentConfig.setDeviceType(textBuffer);
				textBuffer = "";
			} else if ((currentConfig != null) && "mobile".equals(localName)) {
				// currentConfig is not cleared here, so getConfig keeps returning this entry and
				// later text outside entries is still collected.
				inMobile = false;
				// 如果遇到了结束标签mobile,那么就把currentConfig对象记录的对象添加到configs集合中去
				configs.add(currentConfig);
			}
		}

		if (inVersion && ("version".equals(localName))) {
			inVersion = false;
		}
		// immediate is handled inside or outside a mobile element; its text goes to the most
		// recent matching entry and is dropped when none has matched yet.
		if (inImmediate) {
			if ("immediate".equals(localName)) {
				if (currentConfig != null) {
					currentConfig.setImmediate(textBuffer);
				}
				textBuffer = "";
				inImmediate = false;
			}
		}
	}

	/* 接收文档的开始的回调方法 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	// uri命名空间,localName不带有命名空间的标签名,qName带有命名空间的标签名,attributes标签的属性
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		textBuffer = "";

		String model = Build.MODEL;

		if ("mobile".equals(localName)) {
			// The comparison is exact and case-sensitive, and a mobile element without a model
			// attribute never matches; a second match replaces currentConfig while configs keeps
			// both.
			if (model.equals(attributes.getValue("model"))) {
				currentConfig = new MobileConfig();
				currentConfig.setModel(attributes.getValue("model"));
				inMobile = true;
			}
		}
		if ("version".equals(localName)) {
			version = attributes.getValue("version");
			inVersion = true;
		}
		if ("immediate".equals(localName)) {
			inImmediate = true;
		}
	}

}
