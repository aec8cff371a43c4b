/*
 * Builds the per-phone driver table from assets. getSDKConfig reads config.xml into SdkBeans;
 * getMobileConfigs parses each non-default driver's parameter file and tags every resulting entry
 * with that driver's classes and baud code; addDefaultConfig then appends default entries after
 * them. Lookups take this combined list: getCurrentDeviceConfig finds a PN-specific entry and
 * getDefaultDeviceConfig copies a default one for that PN. Parse errors are printed and swallowed,
 * so callers see shorter lists rather than exceptions.
 */
package com.cylalix.audio.manage.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.cylalix.audio.manage.model.MobileConfig;
import com.cylalix.audio.manage.model.SdkBean;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;

/**
 * 读取assets中的驱动列表(config.xml)和各驱动的手机参数文件，并在参数列表中查找设备的配置。
 * config.xml: &lt;sdk targetClass=".." configClass=".." mobileConfigClass=".." configFile=".." baudrate="3" default="false"/&gt;
 */
public class XmlUtil {
	private static final String TAG = "XmlUtil";
	private static final String XMLCONFIGS = "config.xml";

	/**
	 * 读取驱动列表；文件不存在或解析失败时返回空列表
	 */
	public static List<SdkBean> getSDKConfig(Context ctx) {
		List<SdkBean> beans = new ArrayList<SdkBean>();
		InputStream in = IOUtils.getAssetsFileInputStream(ctx.getAssets(), XMLCONFIGS);
		// A missing asset yields an empty list, which makes getMobileConfigs add nothing and
		// addDefaultConfig fall back to the built-in driver.
		if (in == null) {
			Log.d(TAG, "没有驱动列表文件" + XMLCONFIGS);
			return beans;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "utf-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "sdk".equals(parser.getName())) {
					SdkBean bean = new SdkBean();
					bean.setTargetClass(parser.getAttributeValue(null, "targetClass"));
					bean.setConfigClass(parser.getAttributeValue(null, "configClass"));
					bean.setMobileConfigClass(parser.getAttributeValue(null, "mobileConfigClass"));
					bean.setConfigFile(parser.getAttributeValue(null, "configFile"));
					String baudrate = parser.getAttributeValue(null, "baudrate");
					// A non-numeric baudrate throws and ends parsing; the catch keeps the beans
					// already added, so later sdk elements are not read.
					bean.setBaudrate(baudrate == null ? 0 : Integer.valueOf(baudrate));
					bean.setDefaultSDK("true".equals(parser.getAttributeValue(null, "default")));
					beans.add(bean);
				}
				event = parser.next();
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * 各非默认驱动的参数文件中本机型号的配置项，带上该驱动的类名和波特率
	 */
	public static List<MobileConfig> getMobileConfigs(Context ctx, List<SdkBean> sdkConfigs) {
		List<MobileConfig> configs = new ArrayList<MobileConfig>();
		for (SdkBean bean : sdkConfigs) {
			// Default drivers have no per-phone file here; addDefaultConfig adds them separately.
			if (bean.isDefaultSDK() || bean.getConfigFile() == null) {
				continue;
			}
			InputStream in = IOUtils.getAssetsFileInputStream(ctx.getAssets(), bean.getConfigFile());
			if (in == null) {
				continue;
			}
			try {
				XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				// 不加载外部实体
				reader.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				MobileCfgHandler handler = new MobileCfgHandler();
				reader.setContentHandler(handler);
				reader.parse(new InputSource(in));
				// Each entry parsed from this file inherits the driver it came from; if parsing
				// fails partway, none of this file's entries are added and the loop moves on to
				// the next bean.
				for (MobileConfig config : handler.getConfigList()) {
					config.setTargetClass(bean.getTargetClass());
					config.setConfigClass(bean.getConfigClass());
					config.setMobileConfigClass(bean.getMobileConfigClass());
					config.setBaudrate(bean.getBaudrate());
					configs.add(config);
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return configs;
	}

	/**
	 * 把默认驱动加到列表末尾；驱动列表中没有默认驱动时用内置的D驱动
	 */
	public static void addDefaultConfig(Context ctx, List<SdkBean> sdkConfigs, List<MobileConfig> configs) {
		boolean added = false;
		for (SdkBean bean : sdkConfigs) {
			if (bean.isDefaultSDK()) {
				MobileConfig config = new MobileConfig();
				config.setTargetClass(bean.getTargetClass());
				config.setConfigClass(bean.getConfigClass());
				config.setMobileConfigClass(bean.getMobileConfigClass());
				config.setDefaultSDK(true);
				configs.add(config);
				added = true;
			}
		}
		// With no default sdk in config.xml, one built-in entry is appended, so a list passed
		// through here always holds a default entry; several defaults in config.xml are all
		// appended.
		if (!added) {
			MobileConfig config = new MobileConfig();
			config.setTargetClass("com.cylalix.audio.driver.D.DovilaSDKInterface");
			config.setConfigClass("com.cylalix.audio.config.D.DovilaConfig");
			config.setMobileConfigClass("com.cylalix.audio.config.D.MobileConfig");
			config.setDefaultSDK(true);
			configs.add(config);
		}
	}

	/**
	 * 设备PN对应的配置项(不含默认驱动项)，没有时返回null
	 */
	public static MobileConfig getCurrentDeviceConfig(List<MobileConfig> configs, String pn) {
		if (configs == null || pn == null) {
			return null;
		}
		for (MobileConfig config : configs) {
			// Default entries are skipped, so a PN covered only by the fallback returns null here;
			// the first match in list order wins.
			if (config != null && !config.isDefaultSDK() && pn.equalsIgnoreCase(config.getDeviceType())) {
				return config;
			}
		}
		return null;
	}

	/**
	 * 默认驱动项的副本，设备类型为pn；列表中没有默认驱动时返回null
	 */
	public static MobileConfig getDefaultDeviceConfig(List<MobileConfig> configs, String pn) {
		if (configs == null) {
			return null;
		}
		for (MobileConfig config : configs) {
			if (config != null && config.isDefaultSDK()) {
				MobileConfig deviceConfig = new MobileConfig();
				// A new object receives the PN, so the default entry in the list keeps its own
				// deviceType.
				BeanUtil.copyProperties(deviceConfig, config);
				deviceConfig.setDeviceType(pn);
				return deviceConfig;
			}
		}
		return null;
	}
}
