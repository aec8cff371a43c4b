/*
 * Turns the SAX events of a payment response into fields on one IpayXMLData object. Character data
 * collects in a shared StringBuilder. startElement reads attributes for a few elements and empties
 * the buffer for most others. endElement copies the collected text into the setter that matches
 * the element's local name, then empties the buffer again. The data object is created once with
 * the handler and startDocument does not reset it, so a reused handler keeps earlier values
 * wherever a later document sets nothing.
 */
package com.vallanor.impay.xml;

import com.vallanor.impay.utils.LogUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class IpayXMLHandler extends DefaultHandler {

	/**
	 * Result holder that callers read after parsing. When several elements feed the same setter,
	 * the one handled last wins.
	 */
	public IpayXMLData mEXMLData = new IpayXMLData();

	/**
	 * Holds only the text seen since the last clear, which happens at most element starts and at
	 * every element end.
	 */
	private StringBuilder builder;

	public void startDocument() throws SAXException {
		// The buffer exists only after this event, so characters would hit a null buffer if the
		// parser skipped startDocument.
		builder = new StringBuilder();
		super.startDocument();
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	// startElement：元素开始节点 uri:命名空间，localName：元素的本地名称（不带前缀），qName：元素的限定名（带前缀），
	// atts：attributes接口的一个实现，允许访问元素的属性。
	// endElement：元素结束节点
	// characters：字符节点，ch 是接收到的Char[]字符数据，start 是从ch中开始读取字符数据的下标值，length表示要读取的字符数量
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one text node over several calls, so the text is appended rather than
		// assigned. For example, "10" followed by "0.50" gives "100.50".
		builder.append(ch, start, length);
	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {

		// The root element's attributes fill the header fields, and an absent attribute yields
		// null from getValue. JFPay then falls through to the else branch below, so the buffer is
		// cleared for it too.
		if (localName.equals("JFPay")) {
			// 必备属性 根元素属性 描述及用法；
			mEXMLData.setApplication(atts.getValue("application"));
			mEXMLData.setVersion(atts.getValue("version"));
			mEXMLData.setOsType(atts.getValue("osType"));
			mEXMLData.setAppUser(atts.getValue("appUser"));
			mEXMLData.setClientType(atts.getValue("clientType"));
			mEXMLData.setIMEI(atts.getValue("mobileSerialNum"));
		}

		// result, product, distances, money, golf, carhire and barCode carry their data in
		// attributes only. The buffer is not cleared here, and endElement stores nothing for these
		// names and only clears it.
		if (localName.equals("result")) {
			// 应答码
			mEXMLData.setResultValue(atts.getValue("value"));
			mEXMLData.setResultMessage(atts.getValue("message"));
		} else if (localName.equals("product")) {
			// 商品名称
		} else if (localName.equals("distances")) {
			mEXMLData.setDistance(atts.getValue("value"));
		} else if (localName.equals("money")) {
			// 交易金额
			mEXMLData.setMoney(atts.getValue("value"));
		}

		else if (localName.equals("golf") || localName.equals("carhire")
				|| localName.equals("barCode")) {

			// The order number and total price come from attributes here. An orderId or cashAmt
			// element that ends later overwrites them.
			mEXMLData.setOrderId(atts.getValue("orderNumber"));
			mEXMLData.setCashAmt(atts.getValue("totalPrice"));
			// Logs the two values as read back from the data object just after setting them.
			LogUtil.printInfo(mEXMLData.getOrderId());
			LogUtil.printInfo(mEXMLData.getCashAmt());
		} else {
			if (localName.equals("orderNumber")) {
				// 商户订单号
				mEXMLData.setOrderId(atts.getValue("value"));
			}
			// This takes the attribute value. When the same element ends, its text replaces it
			// only if that text is not empty.
			if (localName.equals("orderAmt")) {
				// 订单金额
				mEXMLData.setOrderAmt(atts.getValue("orderAmt"));
			}
			// Drops text left over from before this element, so endElement sees only this
			// element's own content.
			builder.setLength(0);
			super.startElement(uri, localName, qName, atts);
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// Matching is by exact, case-sensitive local name, and the first matching branch is the
		// one taken. Names that no branch matches leave the data unchanged.
		if (localName.equals("respCode")) {
			// 应答码
			mEXMLData.setResultValue(builder.toString());
		} else if (localName.equals("respDesc")) {
			// 应答消息
			mEXMLData.setResultMessage(builder.toString());
		} else if (localName.equals("sign")) {
			// 签名
			mEXMLData.setSign(builder.toString());
		} else if (localName.equals("mustUpdate")) {
			// 强制版本更新标识
			mEXMLData.setUpdateMust(builder.toString());
		} else if (localName.equals("newVersion")) {
			// 版本号
			mEXMLData.setUpdateVersion(builder.toString());
		} else if (localName.equals("updatePath")) {
			// 手机客户端更新地址
			mEXMLData.setUpdateUrl(builder.toString());
		} else if (localName.equals("userName")) {
			// 用户注册帐号
			mEXMLData.setUserName(builder.toString());
		} else if (localName.equals("availableAmt")) {
			// availableAmt fills only the balance value, while balance also fills balance. If both
			// elements appear, whichever ends last decides the balance value.
			mEXMLData.setBalanceValue(builder.toString());
		} else if (localName.equals("balance")) {
			// 余额
			mEXMLData.setBalanceValue(builder.toString());
			mEXMLData.setBalance(builder.toString());
		} else if (localName.equals("cashAvailableAmt")) {
			mEXMLData.setBalanceB(builder.toString());
		} else if (localName.equals("lastDetail")) {
			// 最近交易
			mEXMLData.setLastDetail(builder.toString());
		} else if (localName.equals("detailCnt")) {
			// 交易记录笔数
			mEXMLData.setDetailCnt(builder.toString());
		} else if (localName.equals("paymentDetail")) {
			// 交易记录详情
			mEXMLData.setTransSet(builder.toString());
		} else if (localName.equals("numOfCard")) {
			// 用户绑定银行卡数
		} else if (localName.equals("cardList")) {
			// 用户银行卡信息
			mEXMLData.setCardInfoList(builder.toString());
		} else if (localName.equals("realName") || localName.equals("merchantName")) {
			// 用户真实姓名
			mEXMLData.setRealName(builder.toString());
		} else if (localName.equals("cashAmt")) {
			// 可提现金额
			mEXMLData.setCashAmt(builder.toString());
		} else if (localName.equals("token")) {
			// 设置token
			mEXMLData.setToken(builder.toString());
		} else if (localName.equals("cardAlias")) {
			mEXMLData.setName(builder.toString());
		} else if (localName.equals("balance")) {
			mEXMLData.setBalanceValue(builder.toString());
		} else if (localName.equals("orderId")) {
			// This is the text source for the order id, alongside the orderNumber attribute and
			// the golf, carhire and barCode attributes.
			mEXMLData.setOrderId(builder.toString());
		} else if (localName.equals("realAmt")) {
			mEXMLData.setRealAmt(builder.toString());
		} else if (localName.equals("payMode") || localName.equals("payTools")) {
			// 支付工具
			mEXMLData.setPayMode(builder.toString());
		} else if (localName.equals("cardIdx")) {
			// 银行卡索引
			mEXMLData.setCardIdx(builder.toString());
		} else if (localName.equals("data")) {
			mEXMLData.setJSONData(builder.toString());
		} else if (localName.equals("dataType")) {
			mEXMLData.setDataType(builder.toString());
		} else if (localName.equals("authenFlag")) {
			// 实名认证状态
			mEXMLData.setFlag(builder.toString());
		} else if (localName.equals("certPid")) {
			// 实名认证身份证
			mEXMLData.setIdentity(builder.toString());
		} else if (localName.equals("certType")) {
			// 实名认证身份证类型
			mEXMLData.setType(builder.toString());
		} else if (localName.equals("printInfo")) {
			mEXMLData.setPrintInfo(builder.toString());
		} else if (localName.equals("feeCode")) {
			mEXMLData.setFeeCode(builder.toString());
		}

		else if (localName.equals("signKey")) {

			mEXMLData.setSignKey(builder.toString());
		} else if (localName.equals("orderRemark")) {

			mEXMLData.setOrderRemarkHash(builder.toString());
		} else if (localName.equals("email")) {

			mEXMLData.setEmail(builder.toString());
		} else if (localName.equals("productId")) {

			mEXMLData.setProductid(builder.toString());
		} 
		
		
		else if (localName.equals("orderAmt")) {

			// For example, an empty orderAmt element with attribute orderAmt="5" leaves 5 in
			// place, while the text 7 replaces it with 7.
			if (builder.length() > 0) mEXMLData.setOrderAmt(builder.toString());
		}
		else if (localName.equals("userStatus")) {

			mEXMLData.setUserStatus(builder.toString());
		}
		else if (localName.equals("bindStatus")) {

			mEXMLData.setBindStatus(builder.toString());
		}
		
		else if (localName.equals("settlementAccount")) {

			mEXMLData.setSettlementAccount(builder.toString());
		}else if (localName.equals("settlementName")) {

			mEXMLData.setSettlementName(builder.toString());
		}else if (localName.equals("subPartnerId")) {

			// subPartnerId here and partnerId below both feed setPartnerId, whereas the lower-case
			// subpartnerId goes to setSubPartnerId.
			mEXMLData.setPartnerId(builder.toString());
		}else if (localName.equals("productName")) {

			mEXMLData.setProductName(builder.toString());
		}else if (localName.equals("subpartnerId")) {

			mEXMLData.setSubPartnerId(builder.toString());
		}else if (localName.equals("notifyServer")) {

			mEXMLData.setNotifyServer(builder.toString());
		}else if (localName.equals("merchantName")) {

			mEXMLData.setMerchantName(builder.toString());
		}else if (localName.equals("notifyUrl")) {

			mEXMLData.setNotifyUrl(builder.toString());
		}else if (localName.equals("params")) {

			mEXMLData.setParams(builder.toString());
		}else if (localName.equals("scence")) {

			mEXMLData.setScence(builder.toString());
		}else if (localName.equals("payMethods")) {

			mEXMLData.setPayMethods(builder.toString());
		}else if (localName.equals("amount")) {

			mEXMLData.setAmount(builder.toString());
		}else if (localName.equals("sdksign")) {

			mEXMLData.setSdksign(builder.toString());
		}else if (localName.equals("partnerId")) {

			mEXMLData.setPartnerId(builder.toString());
		}else if (localName.equals("phone")) {

			mEXMLData.setPhone(builder.toString());
		}else if (localName.equals("userKey")) {

			mEXMLData.setUserKey(builder.toString());
		}else if (localName.equals("cardNo")) {

			mEXMLData.setCardNo(builder.toString());
		}else if (localName.equals("state")) {
			// 状态
			mEXMLData.setState(builder.toString());
		} else if (localName.equals("balance")) {
			// 余额
			mEXMLData.setBalance(builder.toString());
		} else if (localName.equals("availableBalance")) {
			// 可用余额
			mEXMLData.setAvailableBalance(builder.toString());
		} else if (localName.equals("frozenBalance")) {
			// 冻结余额
			mEXMLData.setFrozenBalance(builder.toString());
		} else if (localName.equals("passwordState")) {
			// 支付密码状态
			mEXMLData.setPasswordState(builder.toString());
		} else if (localName.equals("reimburseScale")) {
			// 报销比例
			mEXMLData.setReimburseScale(builder.toString());
		}
		
		else if (localName.equals("createTime")) {
            // 时间
            mEXMLData.setCreateTime(builder.toString());
        }

		// Clearing after every end tag means a parent's text covers only what follows its last
		// child. For <a>x<b>y</b>z</a>, b stores y and a sees z.
		builder.setLength(0);
	}

}
