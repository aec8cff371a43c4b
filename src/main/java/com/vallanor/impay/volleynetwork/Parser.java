/*
 * Parses an XML response string with SAX by feeding it through an IpayXMLHandler, and returns the
 * handler's mEXMLData. Namespace awareness is switched on, and external entities resolve to empty
 * input. Any exception during setup or parsing is swallowed, and the method returns whatever the
 * handler had collected up to that point.
 */
package com.vallanor.impay.volleynetwork;

import com.vallanor.impay.utils.FileUtils;
import com.vallanor.impay.xml.IpayXMLData;
import com.vallanor.impay.xml.IpayXMLHandler;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Parser {
	/**
	 * 解析返回的XML数据
	 */
	public static IpayXMLData getIpayXMLData(String strData) {
		
		IpayXMLHandler XMLHandler = new IpayXMLHandler();
		IpayXMLData mEXMLData;
		try {
			InputStream instream = FileUtils.getStringStream(strData);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// IpayXMLHandler reads localName, which only a namespace-aware parser fills (Android's default)
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader XMLReader = parser.getXMLReader();
			XMLReader.setContentHandler(XMLHandler);
			// 外部实体一律解析为空内容
			XMLReader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			InputSource is = new InputSource(instream); 
			XMLReader.parse(is);
			mEXMLData = XMLHandler.mEXMLData;
		} catch (Exception e) {
			// A malformed document therefore gives back whatever data the handler had filled in
			// before the error, with no sign that the parse failed.
			mEXMLData = XMLHandler.mEXMLData;
		}
		return mEXMLData;
	}
	
}
