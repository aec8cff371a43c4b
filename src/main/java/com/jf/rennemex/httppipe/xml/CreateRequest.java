/*
 * Builds a signed XML request string whose root element is JFPay. createSendData writes each
 * declared field of an XMLHeader, built from the static context, as an attribute on the root. It
 * then writes each declared field of the body object as a child element with URL-encoded text,
 * followed by a trailer holding date, time, log number and a sign placeholder. setExtraData then
 * substitutes the marker strings and swaps the placeholder for a digest of the whole text. The
 * serializer, writer, tempStr and cryptoUtils live in instance fields, so these private steps only
 * work in the order createSendData calls them.
 */
package com.jf.rennemex.httppipe.xml;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.jf.rennemex.httppipe.model.XMLHeader;
import com.jf.rennemex.httppipe.utils.CryptoUtils;
import com.jf.rennemex.httppipe.utils.SaveFileUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlSerializer;

public class CreateRequest {
    private XmlSerializer xmlSerializer = null;
    private StringWriter xmlWriter = null;
    public static Context mContext = null;
    public static CreateRequest instance = null;
    private final String TEMPSTR = "TEMPAPPLICATION";
    private final String TEMPTOKEN = "TEMPTOKEN";
    private String tempStr = "";
    private String resultData = "";
    private String token;
    private long transLog;
    private CryptoUtils cryptoUtils;
    private String sign;
    private SaveFileUtil mSaveFileUtil;

    /**
     * Each call overwrites the shared static context and returns a brand-new instance, so no state
     * carries over between requests except mContext, which createSendData reads from the static
     * field.
     */
    public static synchronized CreateRequest getInstance(Context context) {
        mContext = context;
        instance = new CreateRequest();
        return instance;
    }

    /**
     * Form-style URL encoding in UTF-8, for example "a b&c" becomes "a+b%26c".
     */
    private String str2Utf8(String srcStr) throws UnsupportedEncodingException {
        String utf8Str = URLEncoder.encode(srcStr, "utf-8");
        return utf8Str;
    }

    /**
     * Returns the finished XML, or null when reflection or serialization throws one of the caught
     * exceptions; tempStr is set first because getTransLogNo and setExtraData both read it.
     */
    public String createSendData(String application, Object obj) {
        mSaveFileUtil = new SaveFileUtil(mContext);
        tempStr = application;
        xmlSerializer = Xml.newSerializer();
        xmlWriter = new StringWriter();
        XMLHeader hader = new XMLHeader(mContext);
        hader.setApplication(application);
        try {
            xmlSerializer.setOutput(xmlWriter);
            xmlSerializer.startTag(null, "JFPay");
            // The JVM does not guarantee the order of getDeclaredFields, so attribute order
            // follows whatever the runtime returns.
            Field[] f = XMLHeader.class.getDeclaredFields();// 获得成员变量数组
            for (Field field : f) {
                field.setAccessible(true);// 抑制Java对其的检查

                // A null header field makes toString throw NullPointerException, which is not one
                // of the caught types and so leaves this method.
                xmlSerializer.attribute(null, field.getName(),
                        field.get(hader).toString() + "");
            }


            if (obj != null) {
                // Each declared field of the body object becomes an element named after the field,
                // and static fields count too; a null or empty value gives an empty element.
                Field[] bodyField = obj.getClass()
                        .getDeclaredFields();
                for (Field mField : bodyField) {
                    mField.setAccessible(true);
                    xmlSerializer.startTag(null, mField.getName());
                    xmlSerializer.text(mField.get(obj) == null || TextUtils.isEmpty(mField.get(obj).toString()) ? ""
                            : str2Utf8(mField.get(obj).toString()));

                    xmlSerializer.endTag(null, mField.getName());


                }
            }
            // The trailer comes after the body so that the sign placeholder sits inside the text
            // that setExtraData later digests.
            getEndXmlSerializer();
            xmlSerializer.endTag(null, "JFPay");
            xmlSerializer.flush();
            // This runs after flush because the writer only holds the complete document once the
            // serializer has flushed.
            setExtraData();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return resultData;
    }

    /**
     * 装配报文尾部：交易日期、交易时间、流水号和签名占位
     *
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     */
    private void getEndXmlSerializer() throws IllegalArgumentException,
            IllegalStateException, IOException {
        // The cryptoUtils set here is also used by getTransLogNo and setExtraData, so this method
        // must run before both.
        cryptoUtils = CryptoUtils.getInstance();
        String transDate = cryptoUtils.getTransDate();
        xmlSerializer.startTag(null, "transDate");
        xmlSerializer.text(transDate);
        xmlSerializer.endTag(null, "transDate");

        String transTime = cryptoUtils.getTransTime();
        xmlSerializer.startTag(null, "transTime");
        xmlSerializer.text(transTime);
        xmlSerializer.endTag(null, "transTime");

        xmlSerializer.startTag(null, "transLogNo");
        xmlSerializer.text(getTransLogNo());
        xmlSerializer.endTag(null, "transLogNo");

        // This literal must match the one replaced in setExtraData exactly, or the signature is
        // never inserted.
        xmlSerializer.startTag(null, "sign");
        // 签名占位，在setExtraData中替换为实际签名
        xmlSerializer.text("36f9c59d46ad450f84c47f81e10b429c");
        xmlSerializer.endTag(null, "sign");

    }

    /**
     * 装拼流水号
     *
     * @return
     */
    private String getTransLogNo() {
        // 以下交易不更新流水号
        if (tempStr.equals("UserRegister") || tempStr.equals("UserUpdatePwd") || tempStr.equals("PrepaidPay")
                || tempStr.equals("RenneMexCash") || tempStr.equals("QueryHoldCardPerson") || tempStr.equals("SearchContactsPerson")||
                tempStr.equals("RenneMexCardPay") || tempStr.equals("JFPalCardPay3") || tempStr.equals("BankCardBalance")) {
            // The listed application names pass false to setTransLogUpdate and all others pass
            // true; the effect of the flag lies inside CryptoUtils.
            cryptoUtils.setTransLogUpdate(false);
        } else {
            cryptoUtils.setTransLogUpdate(true);

        }
        // The stored counter is advanced on every request, listed names included; for example, a
        // stored value of 41 yields a log number built from 41, and 42 is saved.
        transLog = mSaveFileUtil.getTranslog();

        cryptoUtils.setTransLogNo(transLog);
        String sResult = cryptoUtils.getTransLogNo();
        // 保存下一次使用的流水号
        transLog = (long) (transLog + 1);
        mSaveFileUtil.setTranslog(transLog);

        return sResult;

    }

    /**
     * 创建数据完成，将值替换
     *
     * @throws UnsupportedEncodingException
     */
    private void setExtraData() throws UnsupportedEncodingException {
        resultData = xmlWriter.toString();
        // replaceAll reads its first argument as a regex and its second as a replacement pattern,
        // so a '$' or '\' in the application name or token would be read as a group reference.
        resultData = resultData.replaceAll(TEMPSTR, tempStr);
        // replace token
        resultData = resultData.replaceAll(TEMPTOKEN, token);
        // set sign
        sign = URLDecoder.decode(resultData, "UTF-8");
        sign = URLEncoder.encode(sign, "UTF-8");
        sign = cryptoUtils.EncodeDigest(sign.getBytes());
        // The placeholder is replaced only after signing, so the digest covers the text as it was
        // with the placeholder.
        resultData = resultData.replaceAll("36f9c59d46ad450f84c47f81e10b429c", sign);
    }

}
