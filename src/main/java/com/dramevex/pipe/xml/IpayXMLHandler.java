/*
 * Fills one IpayXMLData from a SAX parse of a JFPay response, which the caller reads from
 * mEXMLData once parsing ends. Element text is collected in a shared StringBuilder. startElement
 * reads attributes from the root and from a few known tags, and clears the buffer on its fallback
 * path. endElement maps the element name to a setter using the buffered text, then clears the
 * buffer. Several tags share one setter, so whichever of them ends last sets the value.
 */
package com.dramevex.pipe.xml;

import com.dramevex.pipe.model.jfxml.IpayXMLData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class IpayXMLHandler extends DefaultHandler {
	
	/**
	 * Created in startDocument, which the parser calls before any characters callback.
	 */
	private StringBuilder builder;
	/**
	 * Public so the caller can read the parsed result after parse returns; it is one object per
	 * handler instance.
	 */
	public IpayXMLData mEXMLData = new IpayXMLData();
	
	@Override
	public void startDocument() throws SAXException {
		builder = new StringBuilder();
		super.startDocument();
	}
	
	/**
	 * SAX may deliver one text node in several chunks, so chunks are appended rather than
	 * assigned.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	/**
	 * Matching uses localName, which SAX fills in only when the parser is namespace-aware.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.equals("respCode")) {
			mEXMLData.setResultValue(builder.toString());
		} else if (localName.equals("respDesc")) {
			mEXMLData.setResultMessage(builder.toString());
		} else if (localName.equals("sign")) {
			mEXMLData.setSign(builder.toString());
		} else if (localName.equals("mustUpdate")) {
			mEXMLData.setUpdateMust(builder.toString());
		} else if (localName.equals("newVersion")) {
			mEXMLData.setUpdateVersion(builder.toString());
		} else if (localName.equals("updatePath")) {
			mEXMLData.setUpdateUrl(builder.toString());
		} else if (localName.equals("userName")) {
			// availableAmt and balance both set the balance value, so the later one in the
			// document wins.
			mEXMLData.setUserName(builder.toString());
		} else if (localName.equals("availableAmt")) {
			mEXMLData.setBalanceValue(builder.toString());
		} else if (localName.equals("balance")) {
			mEXMLData.setBalanceValue(builder.toString());
		}else if (localName.equals("cashAvailableAmt")) {
			mEXMLData.setBalanceB(builder.toString());
		} else if (localName.equals("lastDetail")) {
			mEXMLData.setLastDetail(builder.toString());
		} else if (localName.equals("detailCnt")) {
			mEXMLData.setDetailCnt(builder.toString());
		} else if (localName.equals("paymentDetail")) {
			mEXMLData.setTransSet(builder.toString());
		} else if (localName.equals("numOfCard")) {
		
		} else if (localName.equals("cardList")) {
			mEXMLData.setCardInfoList(builder.toString());
		} else if (localName.equals("realName")) {
			mEXMLData.setRealName(builder.toString());
		} else if (localName.equals("merchantName")) {
			mEXMLData.setRealName(builder.toString());
		} else if (localName.equals("cashAmt")) {
			mEXMLData.setCashAmt(builder.toString());
		} else if (localName.equals("token")) {
			mEXMLData.setToken(builder.toString());
		} else if (localName.equals("cardAlias")) {
			mEXMLData.setName(builder.toString());
		} else if (localName.equals("balance")) {
			mEXMLData.setBalanceValue(builder.toString());
		} else if (localName.equals("orderId")) {
			mEXMLData.setOrderId(builder.toString());
		
		} else if (localName.equals("realAmt")) {
			mEXMLData.setRealAmt(builder.toString());
		} else if (localName.equals("payMode")) {
			mEXMLData.setPayMode(builder.toString());		
		} else if (localName.equals("payTools")) {
			mEXMLData.setPayMode(builder.toString());	
		} else if (localName.equals("cardIdx")) {
			mEXMLData.setCardIdx(builder.toString());		
		} else if (localName.equals("data")) {
			mEXMLData.setJSONData(builder.toString());
		} else if(localName.equals("dataType")){
			mEXMLData.setDataType(builder.toString());
		} else if(localName.equals("authenFlag")){
			mEXMLData.setFlag(builder.toString());
		} else if(localName.equals("certPid")){
			mEXMLData.setIdentity(builder.toString());
		} else if(localName.equals("certType")){
			mEXMLData.setType(builder.toString());
		} else if (localName.equals("printInfo")) {
			mEXMLData.setPrintInfo(builder.toString());
		} else if (localName.equals("feeCode")) {
			mEXMLData.setFeeCode(builder.toString());
		} else if (localName.equals("signKey")) {
			mEXMLData.setSignKey(builder.toString());
		} else if (localName.equals("orderRemark")) {
			mEXMLData.setOrderRemarkHash(builder.toString());
		} else if(localName.equals("email")){
			mEXMLData.setEmail(builder.toString());
		} else if(localName.equals("productId")){
			mEXMLData.setProductid(builder.toString());
		} else if(localName.equals("orderAmt")){
			// The text overrides the value from the orderAmt attribute only when non-empty. For
			// example, <orderAmt orderAmt="10"/> keeps "10".
			if (builder.length() > 0) {
				mEXMLData.setOrderAmt(builder.toString());
			}
		} else if(localName.equals("userStatus")){
			mEXMLData.setUserStatus(builder.toString());
		} else if (localName.equals("bindStatus")) {
			mEXMLData.setBindStatus(builder.toString());
		} else if (localName.equals("settlementAccount")) {
			mEXMLData.setSettlementAccount(builder.toString());
		} else if (localName.equals("settlementName")) {
			mEXMLData.setSettlementName(builder.toString());
		}
		// Clearing here stops one element's text from leaking into the next element's value.
		builder.setLength(0);
	}
		
	/**
	 * Attributes are only readable here, because endElement receives none.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// JFPay matches none of the branches below, so it also reaches the fallback that clears
		// the buffer.
		if(localName.equals("JFPay")){
			mEXMLData.setApplication(attributes.getValue("application"));
			mEXMLData.setVersion(attributes.getValue("version"));
			mEXMLData.setOsType(attributes.getValue("osType"));
			mEXMLData.setAppUser(attributes.getValue("appUser"));
			mEXMLData.setClientType(attributes.getValue("clientType"));
			mEXMLData.setIMEI(attributes.getValue("mobileSerialNum"));
		}
		
		// value and message feed the same fields as the respCode and respDesc elements.
		if (localName.equals("result")) {
			mEXMLData.setResultValue(attributes.getValue("value"));
			mEXMLData.setResultMessage(attributes.getValue("message"));
		}else if(localName.equals("product")){
		}else if(localName.equals("distances")){
			mEXMLData.setDistance(attributes.getValue("value"));
		}else if(localName.equals("money")){
			mEXMLData.setMoney(attributes.getValue("value"));
		}else if(localName.equals("golf")||localName.equals("carhire")||localName.equals("barCode")){
			mEXMLData.setOrderId(attributes.getValue("orderNumber"));
			mEXMLData.setCashAmt(attributes.getValue("totalPrice"));
		}else{
			if (localName.equals("orderNumber")) {
				mEXMLData.setOrderId(attributes.getValue("value"));
			}
			
			if (localName.equals("orderAmt")) {
				mEXMLData.setOrderAmt(attributes.getValue("orderAmt"));
			}
			
			// The buffer is reset only on this path, so text for an ordinary element starts empty.
			builder.setLength(0);
			super.startElement(uri, localName, qName, attributes);
		}
	}
}
