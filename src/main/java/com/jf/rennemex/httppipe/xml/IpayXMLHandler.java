/*
 * Fills one IpayXMLData from a response document through SAX callbacks. startElement copies JFPay
 * root attributes and attribute-carried values of a few elements. characters appends text into one
 * shared buffer, and endElement passes the buffered text to the setter chosen by the element name,
 * then empties the buffer. Parser reads mEXMLData once parsing returns, so one handler instance
 * serves one document.
 */
package com.jf.rennemex.httppipe.xml;

import com.jf.rennemex.httppipe.model.IpayXMLData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class IpayXMLHandler extends DefaultHandler {

	/**
	 * This is public so Parser can read the result after parsing; later values overwrite earlier
	 * ones on this single object.
	 */
	public IpayXMLData mEXMLData = new IpayXMLData();
	private StringBuilder builder;

	// 开始解析
	public void startDocument() throws SAXException {
		// SAX calls startDocument before any characters, so the buffer exists by the time text
		// arrives.
		builder = new StringBuilder(); // 实例化字符缓冲区
		super.startDocument();
	}

	// 遇到文本内容时调用,负责装载数据到缓冲区
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one text node across several calls, so text is appended rather than
		// assigned.
		builder.append(ch, start, length);
	}

	// 解析结束
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	// 遇到结束标签时调用,获取缓存数据
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// Matching uses localName, not qName. Because the buffer is emptied at every end tag, in
		// <a>x<b>y</b>z</a> ending b gives "y" and ending a gives only "z".
		if (localName.equals("respCode")) {
			// Both respCode here and the result element's value attribute set the same field, so
			// whichever is processed last wins.
			mEXMLData.setResultValue(builder.toString());
		} else if (localName.equals("respDesc")) {
			mEXMLData.setResultMessage(builder.toString());
		} else if (localName.equals("sign")) {
			mEXMLData.setSign(builder.toString());
		} else if (localName.equals("mustUpdate")) {
			// 版本更新信息
			mEXMLData.setUpdateMust(builder.toString());
		} else if (localName.equals("newVersion")) {
			// 版本更新信息
			mEXMLData.setUpdateVersion(builder.toString());
		} else if (localName.equals("updatePath")) {
			// 版本更新信息
			mEXMLData.setUpdateUrl(builder.toString());
		} else if (localName.equals("userName")) {
			// 查询用户名和个人详细信息
			mEXMLData.setUserName(builder.toString());
		} else if (localName.equals("availableAmt")) {
			// 查询账号余额
			mEXMLData.setBalanceValue(builder.toString());
		} else if (localName.equals("balance")) {
			// availableAmt and balance share one setter, so when both appear the one that ends
			// later wins.
			mEXMLData.setBalanceValue(builder.toString());
		} else if (localName.equals("cashAvailableAmt")) {
			// cashAvailableAmt is kept separately from the balance value set by availableAmt or
			// balance.
			mEXMLData.setBalanceB(builder.toString());
		} else if (localName.equals("lastDetail")) {
			// 交易明细信息
			mEXMLData.setLastDetail(builder.toString());
		} else if (localName.equals("detailCnt")) {
			// 交易明细信息
			mEXMLData.setDetailCnt(builder.toString());
		} else if (localName.equals("paymentDetail")) {
			mEXMLData.setTransSet(builder.toString());
		} else if (localName.equals("numOfCard")) {
			// 卡数量不作处理
		} else if (localName.equals("cardList")) {
			mEXMLData.setCardInfoList(builder.toString());
		} else if (localName.equals("realName")
				|| localName.equals("merchantName")) {
			// realName and merchantName share one setter, so the later element wins.
			mEXMLData.setRealName(builder.toString());
		} else if (localName.equals("cashAmt")) {
			// 收银返回的实际总金额
			mEXMLData.setCashAmt(builder.toString());
		} else if (localName.equals("token")) {
			// Token
			mEXMLData.setToken(builder.toString());
		} else if (localName.equals("cardAlias")) {
			// 别名
			mEXMLData.setName(builder.toString());
		} else if (localName.equals("balance")) {
			// 账号余额
			mEXMLData.setBalanceValue(builder.toString());
		} else if (localName.equals("orderId")) {
			// 订单号
			mEXMLData.setOrderId(builder.toString());
		} else if (localName.equals("realAmt")) {
			mEXMLData.setRealAmt(builder.toString());
		} else if (localName.equals("payMode")
				|| localName.equals("payTools")) {
			// 支付方式
			mEXMLData.setPayMode(builder.toString());
		} else if (localName.equals("cardIdx")) {
			mEXMLData.setCardIdx(builder.toString());
		} else if (localName.equals("data")) {
			mEXMLData.setJSONData(builder.toString());
		}else if (localName.equals("dataType")) {
			mEXMLData.setDataType(builder.toString());
		}else if (localName.equals("authenFlag")) {
			// 是否实名认证

			mEXMLData.setFlag(builder.toString());
		}else if (localName.equals("certPid")) {
			// 身份证号

			mEXMLData.setIdentity(builder.toString());
		}else if (localName.equals("certType")) {
			// 证件类型

			mEXMLData.setType(builder.toString());
		}else if (localName.equals("printInfo")) {
			// 小票信息

			mEXMLData.setPrintInfo(builder.toString());
		}else if (localName.equals("feeCode")) {
			// 行业编码

			mEXMLData.setFeeCode(builder.toString());
		}else if (localName.equals("signKey")) {
			// 操作密钥

			mEXMLData.setSignKey(builder.toString());
		}else if (localName.equals("orderRemark")) {
			// 订单备注

			mEXMLData.setOrderRemarkHash(builder.toString());
		}else if (localName.equals("email")) {
			// 邮箱

			mEXMLData.setEmail(builder.toString());
		}
		else if (localName.equals("productId")) {
			// 商户号
			mEXMLData.setProductid(builder.toString());
		}
		else if (localName.equals("orderAmt")) {
			// 订单金额
			if (builder.length() > 0) mEXMLData.setOrderAmt(builder.toString());
		}
		else if (localName.equals("userStatus")) {
			// 实名认证
			mEXMLData.setUserStatus(builder.toString());
		}else if (localName.equals("bindStatus")) {
			// 是否绑定银行卡
			mEXMLData.setBindStatus(builder.toString());
		}
        else if (localName.equals("settlementAccount")) {
            // 结算账户
            mEXMLData.setSettlementAccount(builder.toString());
        }
        else if (localName.equals("settlementName")) {
            // 结算户名
            mEXMLData.setSettlementName(builder.toString());
        }
		// Emptying the buffer here keeps one element's text from leaking into its parent's value.
		builder.setLength(0); // 置空之前解析的数据
	}

	// 每次遇到开始标签时调用,获取相应属性的值
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// getValue returns null for a missing attribute, and that null is stored as is.
		if (localName.equals("JFPay")) {
			// 报文头属性
			mEXMLData.setApplication(attributes.getValue("application"));
			mEXMLData.setVersion(attributes.getValue("version"));
			mEXMLData.setOsType(attributes.getValue("osType"));
			mEXMLData.setAppUser(attributes.getValue("appUser"));
			mEXMLData.setClientType(attributes.getValue("clientType"));
			mEXMLData.setIMEI(attributes.getValue("mobileSerialNum"));
		}

		// Only the else branch below clears the buffer at the start tag; for the named elements
		// here, leftover text stays until their own end tag clears it.
		if (localName.equals("result")) {
			// Body
			mEXMLData.setResultValue(attributes.getValue("value"));
			mEXMLData.setResultMessage(attributes.getValue("message"));
		} else if (localName.equals("product")) {

		} else if (localName.equals("distances")) {
			mEXMLData.setDistance(attributes.getValue("value"));
		} else if (localName.equals("money")) {
			mEXMLData.setMoney(attributes.getValue("value"));
		} else if (localName.equals("golf") || localName.equals("carhire") || localName.equals("barCode")) {
			// golf, carhire and barCode carry the order number and total price as attributes, and
			// the total price is stored as the cash amount.
			mEXMLData.setOrderId(attributes.getValue("orderNumber"));
			mEXMLData.setCashAmt(attributes.getValue("totalPrice"));
		} else {
			// The order amount taken from the attribute here survives the end tag when the element
			// has no text, because endElement only overwrites it when the buffer is non-empty.
			if (localName.equals("orderNumber")) {
				// 预支付传过来的订单号
				mEXMLData.setOrderId(attributes.getValue("value"));
			} else if (localName.equals("orderAmt")) {
				// 预支付传过来的订单金额
				mEXMLData.setOrderAmt(attributes.getValue("orderAmt"));
			}
			builder.setLength(0); // 置空之前解析的数据
			super.startElement(uri, localName, qName, attributes);
		}
	}
}
