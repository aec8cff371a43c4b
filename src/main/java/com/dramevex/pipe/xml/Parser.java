/*
 * Parses a response string with SAX into an IpayXMLData, with external entity loading switched off
 * where the reader allows it.
 */
package com.dramevex.pipe.xml;

import com.dramevex.pipe.model.jfxml.IpayXMLData;
import com.dramevex.pipe.utils.FileUtils;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Parser {
	
	/**
	 * Never returns null: on any exception it returns the handler's object with whatever fields
	 * were set before the failure.
	 */
	public static IpayXMLData getIpayXMLData(String strData) {
		IpayXMLData mEXMLData = null;
		IpayXMLHandler XMLHandler = new IpayXMLHandler();
		try {
			InputStream instream = FileUtils.getStringStream(strData);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader XMLReader = parser.getXMLReader();
			try {
				// Must precede parse to take effect; if the first call throws, the second is
				// skipped.
				XMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				XMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// reader does not support these features; parse as before
			}
			XMLReader.setContentHandler(XMLHandler);
			InputSource is = new InputSource(instream);
			XMLReader.parse(is);
			mEXMLData = XMLHandler.mEXMLData;
		} catch (Exception e) {
			mEXMLData = XMLHandler.mEXMLData;
		}
		return mEXMLData;
	}

}
