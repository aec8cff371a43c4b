/*
 * Collects, from one SAX parse, the mobile entries whose model attribute equals Build.MODEL,
 * building a MobileConfig for each from the text of its child elements, and records the version
 * attribute. startElement clears the text buffer and may open an entry, characters adds text only
 * once an entry exists, and endElement copies the buffer into the setter named by the closing tag.
 * State carries over between events of a single parse, so the loaders create a fresh handler each
 * time.
 */
package com.cylalix.audio.config.D;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MobileConfigHandler extends DefaultHandler {
	
	private static final String TAG = "MobileCfgHandler";
	private List configList = new ArrayList();
	/**
	 * Holds the latest matching entry and stays set after its mobile element closes, so getConfig
	 * returns the last match.
	 */
	private MobileConfig currentConfig;
	private boolean inMobileElement = false;
	private boolean inVersionElement = false;
	private boolean inImmediateElement = false;
	/**
	 * Emptied at every start tag, so an element's value is the text gathered since the most recent
	 * opening tag.
	 */
	private String textBuffer = "";
	private String deviceModel;
	private String version;

	public String getVersion() {
		return version;
	}

	public MobileConfig getConfig() {
		return currentConfig;
	}

	public List getConfigList() {
		return configList;
	}
	public MobileConfigHandler() {
	}

	// Event Handlers


	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if(currentConfig!=null){
			// Text chunks are appended, since a parser may split an element's text across calls.
			textBuffer += new String(ch, start, length);
		}
	}

	@Override
	public void endDocument() {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// The flag is cleared when a matching mobile closes, so child elements that follow, even
		// within non-matching entries, are ignored.
		if(inMobileElement) {
			if(currentConfig!=null&&"factory".equals(localName)) {
				currentConfig.setFactory(textBuffer);
				textBuffer = "";
			} else if(currentConfig!=null&&"MinAmplitude".equals(localName)) {
				currentConfig.setMinAmplitude(textBuffer);
				textBuffer = "";
			} else if(currentConfig!=null&&"PCMBuffer".equals(localName)) {
				currentConfig.setPCMBuffer(textBuffer);
				textBuffer = "";
			} else if(currentConfig!=null&&"SampleRate".equals(localName)) {
				currentConfig.setSampleRate(textBuffer);
				textBuffer = "";
			} else if(currentConfig!=null&&"ResponseDelayFir".equals(localName)) {
				currentConfig.setResponseDelayFir(textBuffer);
				textBuffer = "";
			} else if(currentConfig!=null&&"Timeout".equals(localName)) {
				currentConfig.setTimeout(textBuffer);
				textBuffer = "";
			} else if(currentConfig!=null&&"PlayDelay".equals(localName)) {
				currentConfig.setPlayDelay(textBuffer);
				textBuffer = "";
			} else if(currentConfig!=null&&"InitTrackArgs".equals(localName)) {
				currentConfig.setInitTrackArgs(textBuffer);
				textBuffer = "";
			}else if(currentConfig!=null&&"_support_3675_only".equals(localName)){
				currentConfig.set_support_3675_only(textBuffer);
				textBuffer = "";
			} else if(currentConfig!=null && "MaxAmplitude".equals(localName)) {
				currentConfig.setMaxAmplitude(textBuffer);
				textBuffer = "";
			} else if(currentConfig!=null && "ResponseDelay".equals(localName)) {
				currentConfig.setResponseDelay(textBuffer);
				textBuffer = "";
			} else if(currentConfig!=null && "ResponsePreLength".equals(localName)) {
				currentConfig.setResponsePreLength(textBuffer);
				textBuffer = "";
			} else if(currentConfig!=null && "PreLength".equals(localName)) {
				currentConfig.setPreLength(textBuffer);
				textBuffer = "";
			} else if(currentConfig!=null && "EndLength".equals(localName)) {
				currentConfig.setEndLength(textBuffer);
				textBuffer = "";
			} else if(currentConfig!=null && "deviceType".equals(localName)){
				System.out.println(textBuffer);
				currentConfig.setDeviceType(textBuffer);
				textBuffer = "";
			} else if(currentConfig!=null && "mobile".equals(localName)) {
				inMobileElement = false;
				configList.add(currentConfig);
			}
		}

		if(inVersionElement&&"version".equals(localName)) {
			inVersionElement = false;
		}
		// Checked outside the mobile block, so an immediate element anywhere after a match sets
		// the current entry; without a match, its text is just discarded.
		if(inImmediateElement&&"immediate".equals(localName)) {
			if(currentConfig!=null) {
				currentConfig.setImmediate(textBuffer);
			}
			textBuffer = "";
			inImmediateElement = false;
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		textBuffer = "";
		// Read again at every start tag and compared against each mobile element's model
		// attribute.
		deviceModel = Build.MODEL;
		// only the entry for this device's model is kept
		if("mobile".equals(localName)&&deviceModel.equals(attributes.getValue("model"))) {
			currentConfig = new MobileConfig();
			currentConfig.setModel(attributes.getValue("model"));
			inMobileElement = true;
			System.out.println("SAX PARSE ");

		}

		// Any version element counts, and a later one overwrites the value kept from an earlier
		// one.
		if("version".equals(localName)) {
			version = attributes.getValue("version");
			inVersionElement = true;
		}
		if("immediate".equals(localName)) {
			inImmediateElement=true;
		}
	}
}
