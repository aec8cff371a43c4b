/*
 * SAX handler that picks out the mobile elements whose model attribute equals this device's
 * Build.MODEL and turns each one into a MobileConfig. On a matching mobile, startElement opens a
 * config and sets flag. Once a config exists, characters keeps the latest text chunk in temp.
 * endElement then copies temp into the setter named by each closing child tag, and adds the config
 * to configList when its mobile element closes. The version attribute and immediate elements are
 * tracked apart from that window, each with its own flag.
 */
package com.cylalix.audio.manage.util;

import android.os.Build;

import com.cylalix.audio.manage.model.MobileConfig;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MobileCfgHandler extends DefaultHandler {

	private static final String TAG = "MobileCfgHandler";
	/**
	 * Holds only the most recent characters() chunk; each setter branch resets it to empty after
	 * use.
	 */
	private String temp = "";
	/**
	 * True between the start and end of a mobile element whose model matches the device; child
	 * tags outside that window reach no setter.
	 */
	private boolean flag = false;
	private boolean flagVer = false;
	private boolean flagImmediate = false;
	private String version;
	private String immediate;
	private MobileConfig mCfg;
	private List<MobileConfig> configList = new ArrayList<MobileConfig>();

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text is ignored until a matching mobile has started, so content before it never reaches
		// temp.
		if (mCfg != null)
			temp = new String(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (flag) {
			if (mCfg != null && "factory".equals(localName)) {
				mCfg.setFactory(temp);
				temp = "";
			} else if (mCfg != null && "MinAmplitude".equals(localName)) {
				mCfg.setMinAmplitude(temp);
				temp = "";
			} else if (mCfg != null && "PCMBuffer".equals(localName)) {
				mCfg.setPCMBuffer(temp);
				temp = "";
			} else if (mCfg != null && "SampleRate".equals(localName)) {
				mCfg.setSampleRate(temp);
				temp = "";
			} else if (mCfg != null && "ResponseDelayFir".equals(localName)) {
				mCfg.setResponseDelayFir(temp);
				temp = "";
			} else if (mCfg != null && "Timeout".equals(localName)) {
				mCfg.setTimeout(temp);
				temp = "";
			} else if (mCfg != null && "PlayDelay".equals(localName)) {
				mCfg.setPlayDelay(temp);
				temp = "";
			} else if (mCfg != null && "InitTrackArgs".equals(localName)) {
				mCfg.setInitTrackArgs(temp);
				temp = "";
			} else if (mCfg != null && "_support_3675_only".equals(localName)) {
				mCfg.set_support_3675_only(temp);
				temp = "";
			} else if (mCfg != null && "MaxAmplitude".equals(localName)) {
				mCfg.setMaxAmplitude(temp);
				temp = "";
			} else if (mCfg != null && "ResponseDelay".equals(localName)) {
				mCfg.setResponseDelay(temp);
				temp = "";
			} else if (mCfg != null && "ResponsePreLength".equals(localName)) {
				mCfg.setResponsePreLength(temp);
				temp = "";
			} else if (mCfg != null && "PreLength".equals(localName)) {
				mCfg.setPreLength(temp);
				temp = "";
			} else if (mCfg != null && "EndLength".equals(localName)) {
				mCfg.setEndLength(temp);
				temp = "";
			} else if (mCfg != null && "deviceType".equals(localName)) {
				mCfg.setDeviceType(temp);
				temp = "";
			} else if (mCfg != null && "mobile".equals(localName)) {
				flag = false;
				// mCfg is not cleared here, so it still refers to the last matched config; later
				// text still lands in temp, but with flag false no setter uses it.
				configList.add(mCfg);
			}
		}

		if (flagVer && "version".equals(localName)) {
			flagVer = false;
		}
		// Writes into the current mCfg; an immediate element before any matching mobile is
		// ignored.
		if (flagImmediate && "immediate".equals(localName)) {
			if (mCfg != null)
				mCfg.setImmediate(temp);
			temp = "";
			flagImmediate = false;
		}
	}

	public List<MobileConfig> getConfigList() {
		return configList;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Returns the last matching config started, or null when no mobile element matched the device.
	 */
	public MobileConfig getmCfg() {
		return mCfg;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		String reqModel = Build.MODEL;
		// The match is an exact, case-sensitive String.equals between the device model and the
		// attribute value.
		if ("mobile".equals(localName)
				&& reqModel.equals(attributes.getValue("model"))) {
			mCfg = new MobileConfig();
			mCfg.setModel(attributes.getValue("model"));
			flag = true;
		}
		if ("version".equals(localName)) {
			// The version comes from the element's version attribute rather than its text content.
			version = attributes.getValue("version");
			flagVer = true;
		}
		if ("immediate".equals(localName)) {
			flagImmediate = true;
		}
	}
}
