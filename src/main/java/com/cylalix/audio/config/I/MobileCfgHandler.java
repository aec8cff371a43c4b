/*
 * Collects MobileConfig entries from a SAX parse, keeping only <mobile> elements whose model
 * attribute equals Build.MODEL. startElement opens an entry for a matching model and clears the
 * text buffer. characters appends text while an entry exists, and endElement passes that text to
 * the setter named by the closing tag, listing the entry when its <mobile> closes. The <version>
 * attribute and the <immediate> text are read regardless of model. No field is reset between
 * documents, so a reused instance keeps earlier results.
 */
package com.cylalix.audio.config.I;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析自定义xml 类型MobileConfig
 * 
 */
public class MobileCfgHandler extends DefaultHandler {
	/**
	 * Points at the last matching entry and stays set after its <mobile> closes, so a later
	 * <immediate> still lands on it.
	 */
	private MobileConfig currentConfig;
	private String textBuffer = "";
	private boolean inMobile = false;
	private boolean inVersion = false;
	private boolean inImmediate = false;
	private String version;
	private List configList = new ArrayList();
	private String tempString;
	private static final String TAG = "MobileCfgHandler";

	public String getVersion() {
		return version;
	}

	public MobileConfig getConfig() {
		return currentConfig;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may split text across several calls, so the chunks are appended until the element
		// ends.
		if (null != currentConfig)
			textBuffer = textBuffer + new String(ch, start, length);
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (inMobile) {
			// Each recognized leaf tag passes the buffered text, untrimmed, to its setter and
			// clears the buffer.
			if ((null != currentConfig) && ("factory".equals(localName))) {
				currentConfig.setFactory(textBuffer);
				textBuffer = "";
			} else if ((null != currentConfig)
					&& ("MinAmplitude".equals(localName))) {
				currentConfig.setMinAmplitude(textBuffer);
				textBuffer = "";
			} else if ((null != currentConfig)
					&& ("PCMBuffer".equals(localName))) {
				currentConfig.setPCMBuffer(textBuffer);
				textBuffer = "";
			} else if ((null != currentConfig)
					&& ("SampleRate".equals(localName))) {
				currentConfig.setSampleRate(textBuffer);
				textBuffer = "";
			} else if ((null != currentConfig)
					&& ("ResponseDelayFir".equals(localName))) {
				currentConfig.setResponseDelayFir(textBuffer);
				textBuffer = "";
			} else if ((null != currentConfig) && ("Timeout".equals(localName))) {
				currentConfig.setTimeout(textBuffer);
				textBuffer = "";
			} else if ((null != currentConfig)
					&& ("PlayDelay".equals(localName))) {
				currentConfig.setPlayDelay(textBuffer);
				textBuffer = "";
			} else if ((null != currentConfig)
					&& ("InitTrackArgs".equals(localName))) {
				currentConfig.setInitTrackArgs(textBuffer);
				textBuffer = "";
			} else if ((null != currentConfig)
					&& ("_support_3675_only".equals(localName))) {
				currentConfig.set_support_3675_only(textBuffer);
				textBuffer = "";
			} else if ((null != currentConfig)
					&& ("MaxAmplitude".equals(localName))) {
				currentConfig.setMaxAmplitude(textBuffer);
				textBuffer = "";
			} else if ((null != currentConfig)
					&& ("ResponseDelay".equals(localName))) {
				currentConfig.setResponseDelay(textBuffer);
				textBuffer = "";
			} else if ((null != currentConfig)
					&& ("ResponsePreLength".equals(localName))) {
				currentConfig.setResponsePreLength(textBuffer);
				textBuffer = "";
			} else if ((null != currentConfig)
					&& ("PreLength".equals(localName))) {
				currentConfig.setPreLength(textBuffer);
				textBuffer = "";
			} else if ((null != currentConfig)
					&& ("EndLength".equals(localName))) {
				currentConfig.setEndLength(textBuffer);
				textBuffer = "";
			} else if ((null != currentConfig)
					&& ("deviceType".equals(localName))) {
				currentConfig.setDeviceType(textBuffer);
				textBuffer = "";
			} else if ((null != currentConfig) && ("mobile".equals(localName))) {
				inMobile = false;
				configList.add(currentConfig);
			}
		}
		if (inVersion && "version".equals(localName)) {
			inVersion = false;
		}

		// An <immediate> before any matching entry has no text buffered and nothing to set.
		// Anywhere else it updates the current entry, even outside <mobile>.
		if (inImmediate && "immediate".equals(localName)) {
			if (null != currentConfig)
				currentConfig.setImmediate(textBuffer);
			textBuffer = "";
			inImmediate = false;
		}
	}

	public List getConfigList() {
		return configList;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Clearing at every start tag drops text seen before a child element, such as whitespace,
		// so each leaf keeps only its own text.
		textBuffer = "";
		String deviceModel = android.os.Build.MODEL;
		// A non-matching <mobile> leaves inMobile false, so its children are ignored. When two
		// entries match, the second replaces currentConfig and both are listed.
		if (("mobile".equals(localName))
				&& (deviceModel.equals(attributes.getValue("model")))) {
			currentConfig = new MobileConfig();
			currentConfig.setModel(attributes.getValue("model"));
			inMobile = true;
		}
		if ("version".equals(localName)) {
			// Only the attribute is kept; text inside <version> is never stored.
			version = attributes.getValue("version");
			inVersion = true;
		}
		if ("immediate".equals(localName)) {
			inImmediate = true;
		}
	}
}
