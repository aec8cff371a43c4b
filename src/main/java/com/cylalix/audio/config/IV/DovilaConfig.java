/*
 * Loads per-model audio settings from XML assets or from a supplied string and pushes them into
 * the audio driver. Each load builds a fresh SAX reader with MobileConfigHandler, which keeps only
 * entries whose model equals Build.MODEL, and the chosen entry is cached in config3675 or
 * config14700. configureDevice, autoConfig and autoConfigValidate pick a cached or freshly parsed
 * entry and hand it to doConfig or applyConfig, which call one setter per field in a fixed order.
 * Each setter reaches the driver either directly through DovilaApi or, after setTargetClass, by
 * reflection on the supplied class, and resetTarget switches back. configuredResult and activeType
 * record the last outcome and device type, and getConfigValues reads them.
 */
package com.cylalix.audio.config.IV;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.cylalix.audio.driver.core.IV.DovilaApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 模块初始化和预配置。
 */

public class DovilaConfig extends Activity {

	/**
	 * Result codes: SUCCESS and FAILURE come from doConfig and applyConfig, while ERROR_NO_CONFIG
	 * and ERROR_INVALID_TYPE are returned by the configure methods when no entry exists for this
	 * model or the type code is unknown.
	 */
	private final static int FAILURE = -1;
	public final static int SUCCESS = 1;
	private final static int ERROR_NO_CONFIG = 2;
	private final static int ERROR_INVALID_TYPE = -2;
	/**
	 * Device type codes; the same numbers go to DovilaApi.initSDK and changeBaudrate and choose
	 * which asset and which cache field loadConfig uses.
	 */
	private final static int DEVICE_14700 = 3;
	private final static int DEVICE_3675 = 0;
	private static final boolean DEBUG = false;
	private static final boolean VERBOSE = true;

	private static final String ASSET_PATH_3675 = "IV/mobileConfig3675.xml";
	private static final String ASSET_PATH_14700 = "IV/mobileConfig14700.xml";
	/**
	 * When true, each setter below looks the driver method up by name on targetClass and invokes
	 * it instead of calling DovilaApi directly.
	 */
	private static boolean useReflection = false;
	private static Class targetClass = null;
	/**
	 * Starts at FAILURE and becomes SUCCESS only when doConfig completes its whole chain;
	 * getConfigValues returns null while it is FAILURE.
	 */
	private static int configuredResult = FAILURE;
	/**
	 * Device type of the last configure attempt, read by getConfigValues to decide which asset to
	 * parse again.
	 */
	private static int activeType = DEVICE_3675;
	/**
	 * Cached parse results; autoConfig and autoConfigValidate reuse them, while loadConfig always
	 * overwrites them with a fresh parse.
	 */
	private static MobileConfig config3675;
	private static MobileConfig config14700;

	public static void resetTarget() {
		useReflection = false;
		targetClass = null;
	}

	/**
	 * Switches every setter to reflection; with a null class each setter fails inside its try
	 * block and returns false, which stops the doConfig chain.
	 */
	public static void setTargetClass(Class targetClass) {
		useReflection = true;
		DovilaConfig.targetClass = targetClass;
	}

	private static void parseAsset(XMLReader xr, AssetManager assets,
			String path) throws SAXException, IOException {
		// The stream is closed in finally so a parse error does not leave the asset open.
		InputStream in = assets.open(path);
		try {
			xr.parse(new InputSource(in));
		} finally {
			in.close();
		}
	}

	public static String readXmlVersion(Context context)
			throws ParserConfigurationException, SAXException, IOException {
		AssetManager assets = context.getAssets();

		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		MobileConfigHandler mch = new MobileConfigHandler();
		xr.setContentHandler(mch);

		// Only the 3675 asset is parsed here, whatever device type is active.
		parseAsset(xr, assets, ASSET_PATH_3675);

		// String concatenation turns a missing version element into the four-character text null
		// instead of a null reference.
		return "" + mch.getVersion();

	}

	/**
	 * Returns each entry of the chosen asset whose model attribute equals Build.MODEL, since the
	 * handler skips all others; an unknown type only logs and returns null.
	 */
	public static List getAllConfigInfo(int type, Context context)
			throws ParserConfigurationException, SAXException, IOException {

		AssetManager assets = context.getAssets();
		List ret = null;

		if (type == DEVICE_3675) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			MobileConfigHandler mch = new MobileConfigHandler();
			xr.setContentHandler(mch);

			parseAsset(xr, assets, ASSET_PATH_3675);

			ret = mch.getConfigs();

		} else if (type == DEVICE_14700) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			MobileConfigHandler mch = new MobileConfigHandler();
			xr.setContentHandler(mch);

			parseAsset(xr, assets, ASSET_PATH_14700);

			ret = mch.getConfigs();

		} else
			Log.d("DovilaConfig", "getConfigInfo finish...");
		return ret;
	}

	/*
	 * 按当前型号读取配置并实施：先尝试14700，配置允许时再尝试3675。
	 * 
	 * 本类方法调用 loadConfig和doConfig
	 */

	public static int configureDevice(Context context)
			throws ParserConfigurationException, SAXException, IOException {
		String model = Build.MODEL;
		boolean enab3675 = false;

		// The 14700 asset is always tried first; when it has no entry for this model, enab3675
		// stays false and the 3675 asset is never applied either.
		MobileConfig config = loadConfig(DEVICE_14700, context);

		if (config != null) {
			// Only the text s, in any letter case, allows the fallback to 3675 when the 14700
			// baud-rate change below fails.
			enab3675 = "s".equals((config.get_support_3675_only().toLowerCase()));

			// A sample rate of n defaults to 44100; any other text must parse as an int, or
			// Integer.valueOf throws NumberFormatException out of this method.
			int sampleRate = "n".equals(config.getSampleRate()) ? 44100
					: Integer.valueOf(config.getSampleRate());
			DovilaApi.initSDK(DEVICE_14700, sampleRate);

			// doConfig runs only after changeBaudrate reports success; otherwise control falls
			// through to the 3675 attempt.
			if (DovilaApi.changeBaudrate(DEVICE_14700)) {
				activeType = DEVICE_14700;
				return doConfig(config);
			}
		} else {
			enab3675 = false;
		}

		config = loadConfig(DEVICE_3675, context);
		// Requiring a sample rate other than n here means the 44100 default on the next line is
		// never taken on this path.
		if (enab3675 && (config != null)
				&& (!"n".equals(config.getSampleRate()))) {

			int sampleRate = "n".equals(config.getSampleRate()) ? 44100
					: Integer.valueOf(config.getSampleRate());

			DovilaApi.initSDK(DEVICE_3675, sampleRate);

			if (DovilaApi.changeBaudrate(DEVICE_3675)) {
				activeType = DEVICE_3675;
				return doConfig(config);
			}
		}

		// Neither device was configured: the SDK is still initialised as 14700 at 44100 and the
		// failure is recorded.
		DovilaApi.initSDK(DEVICE_14700, 44100);

		configuredResult = FAILURE;

		return ERROR_NO_CONFIG;
	}

	public static String[] getConfigValues(Context context)
			throws ParserConfigurationException, SAXException, IOException {
		MobileConfig config;
		String[] array = null;

		// Both branches parse the asset again instead of using the cache, so the values come from
		// the asset file even when loadConfigFromString supplied the active entry.
		if (configuredResult != FAILURE) {
			if (activeType == DEVICE_3675) {
				config = loadConfig(DEVICE_3675, context);
				// Order: minimum amplitude, PCM buffer, sample rate, ResponseDelayFir, timeout,
				// play delay, init track args, maximum amplitude.
				array = new String[] { config.getMinAmplitude(),
						config.getPCMBuffer(), config.getSampleRate(),
						config.getResponseDelayFir(), config.getTimeout(),
						config.getPlayDelay(), config.getInitTrackArgs(),
						config.getMaxAmplitude() };
			} else {
				config = loadConfig(DEVICE_14700, context);
				array = new String[] { config.getMinAmplitude(),
						config.getPCMBuffer(), config.getSampleRate(),
						config.getResponseDelayFir(), config.getTimeout(),
						config.getPlayDelay(), config.getInitTrackArgs(),
						config.getMaxAmplitude() };
			}
		}

		return array;
	}

	/*
	 * 方法读取配置文件
	 * 
	 * 返回的MobileConfig类是参数存储类 包括了当前手机型号(Build.MODEL)对应的配置参数
	 */

	public static MobileConfig loadConfig(int type, Context context)
			throws ParserConfigurationException, SAXException, IOException {
		MobileConfig config;
		AssetManager assets = context.getAssets();

		// Each call builds a new parser and handler, so the cache field is overwritten with the
		// latest entry for Build.MODEL, or with null when the asset has none.
		if (type == DEVICE_3675) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			MobileConfigHandler mch = new MobileConfigHandler();
			xr.setContentHandler(mch);

			parseAsset(xr, assets, ASSET_PATH_3675);

			// getConfig returns the last matching entry, so when one model appears twice in the
			// asset the later entry wins.
			config3675 = mch.getConfig();
			config = config3675;

		} else if (type == DEVICE_14700) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			MobileConfigHandler mch = new MobileConfigHandler();
			xr.setContentHandler(mch);

			parseAsset(xr, assets, ASSET_PATH_14700);

			config14700 = mch.getConfig();
			config = config14700;

		} else {
			Log.d("DovilaConfig", "getConfigInfo finish...");
			config = null;
		}
		return config;
	}

	public static void loadConfigFromString(String configsXmlString, int type,
			Context context) throws ParserConfigurationException, SAXException,
			IOException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		MobileConfigHandler mch = new MobileConfigHandler();
		xr.setContentHandler(mch);

		StringReader stringReader = new StringReader(configsXmlString);
		xr.parse(new InputSource(stringReader));

		// activeType is set before the type is checked, so an unknown type still changes it while
		// caching nothing.
		activeType = type;

		if (type == DEVICE_3675) {
			config3675 = mch.getConfig();
			// The empty branch means nothing happens unless the entry exists and its immediate
			// text is exactly true; then autoConfig applies the entry just cached.
			if (config3675 == null || !config3675.getImmediate().equals("true")) {
			} else {
				DovilaConfig.autoConfig(type, context);
			}
		} else if (type == DEVICE_14700) {
			config14700 = mch.getConfig();
			if (config14700 == null
					|| !config14700.getImmediate().equals("true")) {
			} else {
				DovilaConfig.autoConfig(type, context);
			}
		}
	}

	public static String getVersion() {
		return "V1.00.00.B1172";
	}

	public static int autoConfig(int type, Context context)
			throws ParserConfigurationException, SAXException, IOException {
		MobileConfig config = null;

		// 读取此型号配置信息
		if (type == DEVICE_3675) {
			Log.d("DovilaConfig", "autoConfig 3675!");

			// A cached entry, including one stored by loadConfigFromString, takes precedence over
			// the asset.
			if (config3675 == null) {
				config = DovilaConfig.loadConfig(type, context);
			} else {
				config = config3675;
			}
		} else if (type == DEVICE_14700) {
			Log.d("DovilaConfig", "autoConfig 14700!");
			if (config14700 == null) {
				config = DovilaConfig.loadConfig(type, context);
			} else {
				config = config14700;
			}
		} else {
			configuredResult = FAILURE;
			return ERROR_INVALID_TYPE;
		}

		activeType = type;

		// The driver timeout is held at 1000 while doConfig runs and set to 3000 afterwards in
		// finally.
		DovilaApi.setTimeOut(1000);

		if (config != null) {
			try {
				// Any exception from doConfig, such as NumberFormatException from a non-numeric
				// field, becomes FAILURE here; finally still runs after the return value is fixed.
				return doConfig(config);
			} catch (Exception e) {
				e.printStackTrace();
				configuredResult = FAILURE;
				return FAILURE;
			} finally {
				// Example: Timeout 2500 leaves the driver at 2500, while Timeout n or -5 fails the
				// one-to-nine-digit check and leaves 3000. The digit limit also keeps parseInt
				// inside int range, since 999999999 is below 2147483647.
				DovilaApi.setTimeOut(3000);
				// the config's own timeout stands after the restore
				if (String.valueOf(config.getTimeout()).matches("\\d{1,9}"))
					setTimeout(Integer.parseInt(config.getTimeout()));
			}
		} else
			DovilaApi.setTimeOut(3000);

		// Reached only when no entry exists for this model.
		configuredResult = FAILURE;

		return ERROR_NO_CONFIG;
	}

	/**
	 * Each setter returns true when the call finished without throwing and false when lookup or
	 * invocation threw; the exception is printed, not rethrown. In reflection mode
	 * getDeclaredMethod finds only methods declared on targetClass itself, with the exact
	 * parameter types given.
	 */
	private static boolean setTimeout(int value) {
		try {
			if (!useReflection) {
				DovilaApi.setTimeOut(value);
			} else if (useReflection) {
				Method md = targetClass.getDeclaredMethod("setTimeOut",
						new Class[] { int.class });
				md.invoke(targetClass, value);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean setMaxAmplitude(int value) {
		try {
			if (!useReflection) {
				DovilaApi.setMaxAmplitude(value);
			} else if (useReflection) {
				Method md = targetClass.getDeclaredMethod("setMaxAmplitude",
						new Class[] { int.class });
				md.invoke(targetClass, value);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * After the argument is stored, audio is shut down and started again with uninitAudio then
	 * initAudio; in reflection mode a failed lookup returns false, possibly after some of the
	 * three calls already ran.
	 */
	private static boolean setInitTrackArgs(int value) {
		try {
			if (!useReflection) {
				DovilaApi.setInitTrackBufferArgs(value);
				DovilaApi.uninitAudio();
				DovilaApi.initAudio();
			} else if (useReflection) {
				Method md = targetClass.getDeclaredMethod(
						"setInitTrackBufferArgs", new Class[] { int.class });
				md.invoke(targetClass, value);

				md = targetClass.getDeclaredMethod("uninitAudio",
						new Class[] {});
				md.invoke(targetClass);

				md = targetClass.getDeclaredMethod("initAudio", new Class[] {});
				md.invoke(targetClass);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean setPlayDelay(int value) {
		try {
			if (!useReflection) {
				DovilaApi.setPlayDelay(value);
			} else if (useReflection) {
				Method md = targetClass.getDeclaredMethod("setPlayDelay",
						new Class[] { int.class });
				md.invoke(targetClass, value);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean setEndLength(int value) {
		try {
			if (!useReflection) {
				DovilaApi.setEndLength(value);
			} else if (useReflection) {
				Method md = targetClass.getDeclaredMethod("setEndLength",
						new Class[] { int.class });
				md.invoke(targetClass, value);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean setPreLength(int value) {
		try {
			if (!useReflection) {
				DovilaApi.setPreLength(value);
			} else if (useReflection) {
				Method md = targetClass.getDeclaredMethod("setPreLength",
						new Class[] { int.class });
				md.invoke(targetClass, value);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean setMinAmplitude(int value) {
		try {
			if (!useReflection) {
				DovilaApi.setMinAvailableAmplitude(value);
			} else if (useReflection) {
				Method md = targetClass.getDeclaredMethod(
						"setMinAvailableAmplitude", new Class[] { int.class });
				md.invoke(targetClass, value);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends the seven-byte frame from buildGetCommand and treats any positive byte count from
	 * transCommand as success; the reply goes into the 260-byte buffer.
	 */
	private static boolean setResponsePreLength2(int value) {
		boolean result = false;
		System.out.println("call setResponsePreLength(" + value + ")");

		byte[] response = new byte[260];
		byte[] command = buildGetCommand(value);

		int len = 0x00;
		try {
			if (!useReflection) {
				len = DovilaApi.transCommand(command, command.length, response);
			} else if (useReflection) {
				Method md = targetClass.getDeclaredMethod("transCommand",
						new Class[] { byte[].class, int.class, byte[].class });
				len = (Integer) md.invoke(targetClass, command, command.length,
						response);
			}
			if (len > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * fillSetHeader with id 0 yields the same bytes as buildSetCommand(value); success again means
	 * transCommand reported a positive length.
	 */
	private static boolean setResponseDelay2(int value) {
		boolean bool = false;

		System.out.println("call setResponseDelay(" + value + ")");

		int responseSize = 0x07;
		int len = 0;
		byte[] req = new byte[responseSize];
		byte[] res = new byte[responseSize];

		fillSetHeader(req, 0x00, value);

		try {

			if (!useReflection) {
				len = DovilaApi.transCommand(req, req.length, res);
			} else if (useReflection) {
				Method md = targetClass.getDeclaredMethod("transCommand",
						new Class[] { byte[].class, int.class, byte[].class });
				len = (Integer) md.invoke(targetClass, req, req.length, res);
			}

			if (len > 0) {
				bool = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bool;
	}

	/**
	 * Same restart pattern as setInitTrackArgs, applied to the buffer argument.
	 */
	private static boolean applyPcmBuffer(int value) {
		try {
			if (!useReflection) {
				DovilaApi.setInitBufferArgs(value);
				DovilaApi.uninitAudio();
				DovilaApi.initAudio();
			} else if (useReflection) {
				Method md = targetClass.getDeclaredMethod("setInitBufferArgs",
						new Class[] { int.class });

				md.invoke(targetClass, value);
				md = targetClass.getDeclaredMethod("uninitAudio",
						new Class[] {});
				md.invoke(targetClass);
				md = targetClass.getDeclaredMethod("initAudio", new Class[] {});
				md.invoke(targetClass);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean setSampleRate(int value) {
		try {
			if (!useReflection) {
				DovilaApi.changeSampleRate(value);
			} else if (useReflection) {
				Method md = targetClass.getDeclaredMethod("changeSampleRate",
						new Class[] { int.class });
				md.invoke(targetClass, value);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Applies ten fields in this order: minimum amplitude, PCM buffer, sample rate,
	 * ResponseDelayFir, timeout, play delay, init track args, maximum amplitude, pre length, end
	 * length. n skips a field; the first setter returning false ends the chain with FAILURE and
	 * leaves earlier settings applied. A field that is neither n nor numeric throws
	 * NumberFormatException to the caller.
	 */
	protected static int doConfig(MobileConfig config) {
		if (config.getMinAmplitude().equals("n")
				|| setMinAmplitude(Integer.valueOf(config.getMinAmplitude()))) {
			if (config.getPCMBuffer().equals("n")
					|| applyPcmBuffer(Integer.valueOf(config.getPCMBuffer()))) {
				if (config.getSampleRate().equals("n")
						|| setSampleRate(Integer
								.valueOf(config.getSampleRate()))) {
					if (config.getResponseDelayFir().equals("n")
							|| setResponseDelay2(Integer.valueOf(config
									.getResponseDelayFir()))) {
						if (config.getTimeout().equals("n")
								|| setTimeout(Integer
										.valueOf(config.getTimeout()))) {
							if (config.getPlayDelay().equals("n")
									|| setPlayDelay(Integer.valueOf(config
											.getPlayDelay()))) {
								if (config.getInitTrackArgs().equals("n")
										|| setInitTrackArgs(Integer
												.valueOf(config
														.getInitTrackArgs()))) {
									if (config.getMaxAmplitude().equals("n")
											|| setMaxAmplitude(Integer
													.valueOf(config
															.getMaxAmplitude()))) {
										if (config.getPreLength().equals("n")
												|| setPreLength(Integer
														.valueOf(config
																.getPreLength()))) {
											if (config.getEndLength().equals(
													"n")
													|| setEndLength(Integer
															.valueOf(config
																	.getEndLength()))) {

												wrapPayload(new byte[] {});
												// SUCCESS is recorded before the extra sends below.
												configuredResult = SUCCESS;

												// 响应延时和响应前导长度各发送两次，结果不影响返回值
												for (int i = 0; i < 2; i++) {

													// ResponseDelay is a separate field from the
													// ResponseDelayFir sent earlier in the chain; both
													// go through setResponseDelay2.
													if (!config
															.getResponseDelay()
															.equals("n")
															&& setResponseDelay2(Integer
																	.valueOf(config
																			.getResponseDelay()))) {
													}

													if (!config
															.getResponsePreLength()
															.equals("n")
															&& setResponsePreLength2(Integer
																	.valueOf(config
																			.getResponsePreLength()))) {
													}

												}
												return SUCCESS;
											}
										}

									}
								}
							}
						}

					}
				}
			}
		}
		configuredResult = FAILURE;
		return FAILURE;
	}

	/**
	 * Same chain as doConfig but with nine fields (no ResponseDelayFir), no closing response sends
	 * and no change to configuredResult.
	 */
	protected static int applyConfig(MobileConfig config) {
		if (config.getMinAmplitude().equals("n")
				|| setMinAmplitude(Integer.valueOf(config.getMinAmplitude()))) {
			if (config.getPCMBuffer().equals("n")
					|| applyPcmBuffer(Integer.valueOf(config.getPCMBuffer()))) {
				if (config.getSampleRate().equals("n")
						|| setSampleRate(Integer
								.valueOf(config.getSampleRate()))) {
					if (config.getTimeout().equals("n")
							|| setTimeout(Integer.valueOf(config.getTimeout()))) {
						if (config.getPlayDelay().equals("n")
								|| setPlayDelay(Integer.valueOf(config
										.getPlayDelay()))) {
							if (config.getInitTrackArgs().equals("n")
									|| setInitTrackArgs(Integer.valueOf(config
											.getInitTrackArgs()))) {
								if (config.getMaxAmplitude().equals("n")
										|| setMaxAmplitude(Integer
												.valueOf(config
														.getMaxAmplitude()))) {
									if (config.getPreLength().equals("n")
											|| setPreLength(Integer
													.valueOf(config
															.getPreLength()))) {
										if (config.getEndLength()
												.equals("n")
												|| setEndLength(Integer
														.valueOf(config
																.getEndLength()))) {
											return SUCCESS;
										}
									}

								}
							}
						}
					}
				}
			}
		}
		return FAILURE;
	}

	/**
	 * Mirrors autoConfig but applies through applyConfig; here configuredResult is set to FAILURE
	 * on errors but never to SUCCESS.
	 */
	public static int autoConfigValidate(int type, Context context)
			throws ParserConfigurationException, SAXException, IOException {
		MobileConfig config = null;

		// 读取此型号配置信息
		if (type == DEVICE_3675) {
			Log.d("DovilaConfig", "autoConfig 3675!");

			if (config3675 == null) {
				config = DovilaConfig.loadConfig(type, context);
			} else {
				config = config3675;
			}
		} else if (type == DEVICE_14700) {
			Log.d("DovilaConfig", "autoConfig 14700!");
			if (config14700 == null) {
				config = DovilaConfig.loadConfig(type, context);
			} else {
				config = config14700;
			}
		} else {
			configuredResult = FAILURE;
			return ERROR_INVALID_TYPE;
		}

		activeType = type;

		DovilaApi.setTimeOut(1000);

		if (config != null) {
			try {
				return applyConfig(config);
			} catch (Exception e) {
				e.printStackTrace();
				configuredResult = FAILURE;
				return FAILURE;
			} finally {
				DovilaApi.setTimeOut(3000);
				// the config's own timeout stands after the restore
				if (String.valueOf(config.getTimeout()).matches("\\d{1,9}"))
					setTimeout(Integer.parseInt(config.getTimeout()));
			}
		} else
			DovilaApi.setTimeOut(3000);

		configuredResult = FAILURE;

		return ERROR_NO_CONFIG;
	}

	/* >>>> utils -- command >>>>>>>>>> */
	private static void fillSetHeader(byte[] buffer, int id, int value) {
		buffer[0] = (byte) 0xF0;
		buffer[1] = (byte) 0xC6;
		buffer[2] = 0x00;
		buffer[3] = (byte) id;
		buffer[4] = 0x02;

		if (value < 255) {
			buffer[5] = 0x00;
			buffer[6] = (byte) value;
		} else {
			buffer[5] = (byte) ((value >> 8) & 0xff);
			buffer[6] = (byte) (value & 0xff);
		}
	}

	/**
	 * Same layout as fillSetHeader with id 0, written into a new array.
	 */
	public static byte[] buildSetCommand(int value) {
		byte[] bytes = new byte[7];
		bytes[0] = (byte) 0xF0;
		bytes[1] = (byte) 0xC6;
		bytes[2] = 0x00;
		bytes[3] = 0x00;
		bytes[4] = 0x02;

		if (value < 255) {
			bytes[5] = 0;
			bytes[6] = (byte) value;
		} else {
			bytes[5] = (byte) ((value >> 8) & 0xff);
			bytes[6] = (byte) (value & 0xff);
		}

		return bytes;
	}

	/**
	 * Identical to buildSetCommand except that byte 1 is 0xC7 instead of 0xC6.
	 */
	public static byte[] buildGetCommand(int value) {
		byte[] bytes = new byte[7];
		bytes[0] = (byte) 0xF0;
		bytes[1] = (byte) 0xC7;
		bytes[2] = 0x00;
		bytes[3] = 0x00;
		bytes[4] = 0x02;

		if (value < 255) {
			bytes[5] = 0;
			bytes[6] = (byte) value;
		} else {
			bytes[5] = (byte) ((value >> 8) & 0xff);
			bytes[6] = (byte) (value & 0xff);
		}

		return bytes;
	}

	/**
	 * Prefixes the payload with five bytes, the last being the payload length; a length above 255
	 * keeps only its low eight bits. Example: a three-byte payload gives an eight-byte array with
	 * byte 4 equal to 3, and an empty payload gives only the five prefix bytes.
	 */
	public static byte[] wrapPayload(byte[] payload) {
		byte[] bytes = new byte[payload.length + 5];

		bytes[0] = (byte) 0xF0;
		bytes[0x01] = (byte) 0xC3;
		bytes[0x02] = 0x00;
		bytes[0x03] = 0x00;
		bytes[0x04] = (byte) payload.length;

		for (int i = 0; i < payload.length; i++) {
			bytes[i + 5] = payload[i];
		}

		return bytes;
	}

	public static void main(String[] args) {
		System.out.print(0);
	}
}
