/*
 * Parses a response string into IpayXMLData through a SAX reader driven by IpayXMLHandler,
 * returning null if anything in creating the parser or parsing throws.
 */
package com.jf.rennemex.httppipe.xml;

import com.jf.rennemex.httppipe.model.IpayXMLData;
import com.jf.rennemex.httppipe.utils.FileUtils;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Parser {

	public Parser() {

	}

//	 得到服务器返回的数据对象
	public static IpayXMLData getIpayXMLData(String strData) {
		// 实例化一个IpayXMLHandler,并解析
		IpayXMLHandler XMLHandler = new IpayXMLHandler();
		// 讲解析到的数据储存到XMLData
		IpayXMLData mEXMLData;
		// Any parse failure returns null, so callers can tell it from a full parse.
		try {

			// 将返回数据读入缓冲区
			InputStream instream = FileUtils.getStringStream(strData);
			// 下面开始解析
			// ①得到解析器工厂,SAX的解析器是SAXParser,它是由解析工厂产生的
			SAXParserFactory factory = SAXParserFactory.newInstance(); // 获取解析器工厂
			// ②通过工厂得到Sax的解析器
			SAXParser parser = factory.newSAXParser();
			// ③得到SAX的解析XML的核心类(读写器)
			XMLReader XMLReader = parser.getXMLReader();
			// ④设置事件处理程序,XML解析需要它,可扩展XML解析处理
			XMLReader.setContentHandler(XMLHandler);
			// 不加载外部实体
			XMLReader.setEntityResolver(new EntityResolver() {
				// External entity and DTD references are read as empty text rather than loaded
				// from their system ids.
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			InputSource is = new InputSource(instream);
			// ⑤XML解析开始
			XMLReader.parse(is);
			// The handler's object is taken only after parse returns normally, so any data filled
			// in before a failure is dropped.
			mEXMLData = XMLHandler.mEXMLData;

		} catch (Exception e) {

			mEXMLData = null;
			return mEXMLData;
		}
		return mEXMLData;
	}

}
