/*
 * Configures an audio driver from per-model XML settings kept in the app's assets. Loaders parse
 * one of two asset files, or a string from the caller, with MobileConfigHandler and cache the
 * resulting MobileConfig in a static field for each device type. doConfig and checkConfig then
 * push each field into DovilaApi through the apply helpers, and any helper that fails stops the
 * chain. autoDetect tries the 14700 profile first and keeps it only when DovilaApi.changeBaudrate
 * succeeds, then may fall back to 3675. All state is static and shared by every call, so
 * getConfigSummary reflects whichever configuration call ran last.
 */
package com.cylalix.audio.config.D;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.cylalix.audio.driver.core.D.DovilaApi;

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

public class DovilaConfig  extends Activity{
	
	private static final boolean DEBUG_MODE = false;
	
	/**
	 * Cached parse of the 3675 asset, or of a string given to loadConfigFromString. It stays null
	 * until a load runs, and is null again when no mobile entry matched this device's model.
	 */
	private static MobileConfig config3675;
	private static MobileConfig config14700;
	/**
	 * FAILURE also serves as the lastStatus value that makes getConfigSummary return null.
	 */
	private static final int FAILURE = -1;
	public static final int SUCCESS = 1;
	private static final int ERROR_NO_CONFIG = 2;
	private static final int ERROR_UNSUPPORTED_DEVICE = -2;
	/**
	 * Device type codes that callers pass in; DEVICE_14700's value 3 is also handed straight to
	 * DovilaApi.initSDK and changeBaudrate.
	 */
	private final static int DEVICE_3675 = 0;
	private final static int DEVICE_14700 = 3;

	private static final String CONFIG_3675_ASSET = "D/mobileConfig3675.xml";
	private static final String CONFIG_14700_ASSET = "D/mobileConfig14700.xml";

	private static final boolean LOG_ENABLED = true;
	
	/**
	 * Used only while useReflectiveApi is true; the apply helpers look up its declared static
	 * methods by name and invoke them with the class itself as the ignored receiver.
	 */
	private static Class apiClass = null;
	private static boolean useReflectiveApi = false;
	

	/**
	 * Starts as FAILURE, so getConfigSummary returns null until a configuration call succeeds.
	 */
	private static int lastStatus = FAILURE;
	/**
	 * Picks which asset getConfigSummary reloads; any value other than DEVICE_3675 selects the
	 * 14700 asset.
	 */
	private static int currentDeviceType = DEVICE_3675;
	
	
	
	/**
	 * Clears the class reference too, so reflection needs a new setApiClass call before it can be
	 * used again.
	 */
	public static void resetApi(){
		useReflectiveApi = false;
		apiClass = null;
	}
	
	/**
	 * Nothing is checked here; a missing method only surfaces later as a caught exception, which
	 * makes the apply helper return false.
	 */
	public static void setApiClass(Class targetedApiClass){
		useReflectiveApi = true;
		apiClass = targetedApiClass;
	}

	/**
	 * Writes a 7-byte frame into the caller's array, which must hold at least 7 bytes: five fixed
	 * bytes with commandCode in byte 3, then value as a big-endian 16-bit number in bytes 5 and 6.
	 * For example, 300 (0x012C) gives 0x01, 0x2C, and 100 gives 0x00, 0x64; bits above 16 are
	 * dropped.
	 */
	private static void fillCommandHeader(byte[] tosendCommand, int commandCode, int value) {
		tosendCommand[0] = (byte) 0xf0;
		tosendCommand[1] = (byte) 0xc6;
		tosendCommand[2] = 0x00;
		tosendCommand[3] = (byte) commandCode;
		tosendCommand[4] = (byte) 0x02;
		// For values 0 to 254 this branch gives the same bytes as the else branch, since the high
		// byte is zero.
		if (value < 0xff) {
			tosendCommand[5] = (byte) 0x00;
			tosendCommand[6] = (byte) value;
		} else {
			tosendCommand[5] = (byte) (value >> 8 & 0xff);
			tosendCommand[6] = (byte) (value & 0xff);
		}
	}

	/**
	 * version
	 *
	 * @return String
	 */
	public static String getVersion() {
		return "V1.00.00.B1172";
	}

	/**
	 * Fields whose text is exactly "n" are skipped; the rest are parsed with Integer.valueOf and
	 * applied in this fixed order. A NumberFormatException from non-numeric text reaches the
	 * caller. Because && short-circuits, the first helper that returns false stops the later
	 * steps, while the settings already applied stay in effect. For example, MinAmplitude "500"
	 * calls applyMinAmplitude(500) before anything else runs.
	 */
	protected static int doConfig(MobileConfig mobileConfig){
		int res = FAILURE;
		if ((mobileConfig.getMinAmplitude().equals("n") || applyMinAmplitude(Integer.valueOf(mobileConfig.getMinAmplitude()).intValue()))
				&& (mobileConfig.getPCMBuffer().equals("n") || applyInitBufferArgs(Integer.valueOf(mobileConfig.getPCMBuffer()).intValue()))
				&& (mobileConfig.getSampleRate().equals("n") || applySampleRate(Integer.valueOf(mobileConfig.getSampleRate()).intValue()))
				&& (mobileConfig.getResponseDelayFir().equals("n") || applyResponseDelay(Integer.valueOf(mobileConfig.getResponseDelayFir()).intValue()))
				&& (mobileConfig.getTimeout().equals("n") || applyTimeout(Integer.valueOf(mobileConfig.getTimeout()).intValue()))
				&& (mobileConfig.getPlayDelay().equals("n") || applyPlayDelay(Integer.valueOf(mobileConfig.getPlayDelay()).intValue()))
				&& (mobileConfig.getInitTrackArgs().equals("n") || applyInitTrackBufferArgs(Integer.valueOf(mobileConfig.getInitTrackArgs()).intValue()))
				&& (mobileConfig.getMaxAmplitude().equals("n") || applyMaxAmplitude(Integer.valueOf(mobileConfig.getMaxAmplitude()).intValue()))
				&& (mobileConfig.getPreLength().equals("n") || applyPreLength(Integer.valueOf(mobileConfig.getPreLength()).intValue()))
				&& (mobileConfig.getEndLength().equals("n") || applyEndLength(Integer.valueOf(mobileConfig.getEndLength()).intValue()))) {
			byte[] resultBuffer = {};
			wrapCommand(resultBuffer);
			// the response settings are sent twice; their results do not change the outcome
			for (int i = 0; i < 2; i++) {
				if (!mobileConfig.getResponseDelay().equals("n")) {
					applyResponseDelay(Integer.valueOf(mobileConfig.getResponseDelay()).intValue());
				}
				if (!mobileConfig.getResponsePreLength().equals("n")) {
					applyResponsePreLength(Integer.valueOf(mobileConfig.getResponsePreLength()).intValue());
				}
			}

			res = SUCCESS;
		}
		// lastStatus records this outcome, so getConfigSummary returns data only after a success.
		lastStatus = res;
		return res;
	}
	/**
	 * Applies the config without the response delay settings.
	 *
	 * @param mobileConfig
	 * @return int
	 */
	protected static int checkConfig(MobileConfig mobileConfig) {
		// Unlike doConfig, it never writes lastStatus, so the status from an earlier call stays in
		// place.
		int res = FAILURE;
		if ((mobileConfig.getMinAmplitude().equals("n") || applyMinAmplitude(Integer.valueOf(mobileConfig.getMinAmplitude()).intValue()))
				&& (mobileConfig.getPCMBuffer().equals("n") || applyInitBufferArgs(Integer.valueOf(mobileConfig.getPCMBuffer()).intValue()))
				&& (mobileConfig.getSampleRate().equals("n") || applySampleRate(Integer.valueOf(mobileConfig.getSampleRate()).intValue()))
				&& (mobileConfig.getTimeout().equals("n") || applyTimeout(Integer.valueOf(mobileConfig.getTimeout()).intValue()))
				&& (mobileConfig.getPlayDelay().equals("n") || applyPlayDelay(Integer.valueOf(mobileConfig.getPlayDelay()).intValue()))
				&& (mobileConfig.getInitTrackArgs().equals("n") || applyInitTrackBufferArgs(Integer.valueOf(mobileConfig.getInitTrackArgs()).intValue()))
				&& (mobileConfig.getMaxAmplitude().equals("n") || applyMaxAmplitude(Integer.valueOf(mobileConfig.getMaxAmplitude()).intValue()))
				&& (mobileConfig.getPreLength().equals("n") || applyPreLength(Integer.valueOf(mobileConfig.getPreLength()).intValue()))
				&& (mobileConfig.getEndLength().equals("n") || applyEndLength(Integer.valueOf(mobileConfig.getEndLength()).intValue()))) {
			res = SUCCESS;
		}
		return res;
	}

	/**
	 * autoDetect
	 *
	 * @param caller
	 * @return int
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public static int autoDetect(Context caller) throws IOException, ParserConfigurationException, SAXException {
		// The 3675 profile is tried only when the 14700 entry's _support_3675_only text,
		// lowercased, equals "s", and only when the 3675 entry has a numeric sample rate. If
		// neither profile takes, the SDK is left initialized for 14700 at 44100 and
		// ERROR_NO_CONFIG is returned. Missing asset files surface as the IOException from
		// AssetManager.open.
		boolean is14700 = false;
		String deviceModel = Build.MODEL;
		config14700 = loadConfig(DEVICE_14700,caller);
		if (config14700 != null) {
			// Both "S" and "s" give true; any other text, "n" included, gives false.
			is14700 = config14700.get_support_3675_only().toLowerCase().equals("s")  ? true : false;
			// A sample rate of "n" falls back to 44100; otherwise the entry's own rate is passed
			// to initSDK.
			String sampleRate = config14700.getSampleRate().equals("n") ? "44100" : config14700.getSampleRate();
			DovilaApi.initSDK(DEVICE_14700,Integer.valueOf(sampleRate));
			boolean isChanged = DovilaApi.changeBaudrate(DEVICE_14700);
			if (isChanged) {
				currentDeviceType = DEVICE_14700;
				return doConfig(config14700);
			}

		}
		// The 3675 asset is parsed and cached even when the fallback condition below is false.
		config3675 = loadConfig(DEVICE_3675,caller);
		if (is14700 && config3675 != null && !config3675.getSampleRate().equals("n")) {
			DovilaApi.initSDK(DEVICE_3675, Integer.valueOf(config3675.getSampleRate()));
			boolean isChanged = DovilaApi.changeBaudrate(DEVICE_3675);
			if (isChanged) {
				currentDeviceType = DEVICE_3675;
				return doConfig(config3675);
			}
		}
		// This reinitializes the SDK for 14700 at 44100 whichever initSDK call ran before.
		DovilaApi.initSDK(DEVICE_14700, 44100);
		lastStatus = FAILURE;
		return ERROR_NO_CONFIG;
	}
	
	/**
	 * A config already cached for the type, including one from loadConfigFromString, takes
	 * precedence over the asset. The result is doConfig's result, ERROR_NO_CONFIG when no entry
	 * matches this model, or ERROR_UNSUPPORTED_DEVICE for any other code.
	 */
	public static int autoConfig(int deviceType,Context caller) throws IOException, ParserConfigurationException, SAXException {
		MobileConfig mobileConfig;
		if (deviceType == DEVICE_3675) {
			Log.d("DovilaConfig", "autoConfig 3675!");
			if (config3675 == null) {
				mobileConfig = loadConfig(deviceType,caller);
			} else {
				mobileConfig = config3675;
			}
		} else if (deviceType  == DEVICE_14700) {
			Log.d("DovilaConfig", "autoConfig 14700!");
			if (config14700 == null) {
				mobileConfig = loadConfig(deviceType,caller);
			} else {
				mobileConfig = config14700;
			}
		} else {
			lastStatus = FAILURE;
			return ERROR_UNSUPPORTED_DEVICE;		
		}
		// This is set before the null check, so a missing config still changes which asset
		// getConfigSummary would read; lastStatus is FAILURE in that case, so the summary stays
		// null.
		currentDeviceType = deviceType;
		
		if (mobileConfig != null) {
			return doConfig(mobileConfig);
		} else {
			lastStatus = FAILURE;
			return ERROR_NO_CONFIG;
		}
	}

	/**
	 * loadConfigFromString
	 *
	 * @param xmlString
	 * @param deviceType
	 * @param caller
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public static void loadConfigFromString(String xmlString,int deviceType,Context caller) throws IOException, ParserConfigurationException, SAXException{
		// use SAX parser
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Parses caller-supplied XML and replaces the cached config for the given type with the
		// entry matching this model, or with null when none matches. When that entry's immediate
		// text is exactly "true", autoConfig applies it at once. For an unknown type the parse
		// still runs but nothing is stored.
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		try {
			// Turning off external general and parameter entities keeps the parser from loading
			// outside resources named in the string.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// not every parser knows these features
		}
		MobileConfigHandler mobileConfigHandler = new MobileConfigHandler();
		xr.setContentHandler(mobileConfigHandler);
		StringReader configReader =new StringReader(xmlString);
		InputSource sxx = new InputSource(configReader);
		// parse XML
		xr.parse(sxx);
		// This is assigned before the type is checked, so an unsupported code still changes it.
		currentDeviceType = deviceType;
		if (deviceType == DEVICE_3675) {
			config3675 = mobileConfigHandler.getConfig();
			if (config3675 != null && config3675.getImmediate().equals("true")) {
				autoConfig(deviceType,caller);
			}
		} else if (deviceType == DEVICE_14700) {
			config14700 = mobileConfigHandler.getConfig();
			if (config14700 != null && config14700.getImmediate().equals("true")) {
				autoConfig(deviceType,caller);
			}
		}

	}

	/**
	 * loadConfig
	 *
	 * @param deviceType
	 * @param caller
	 * @return MobileConfig, or null for an unknown device type
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public static MobileConfig loadConfig(int deviceType,Context caller) throws IOException, ParserConfigurationException, SAXException {
		// Each call reparses the asset and overwrites the cache, replacing any config set by
		// loadConfigFromString. It returns null when no mobile entry matches Build.MODEL or when
		// the type is unknown. The finally block closes the stream even if parsing throws.
		AssetManager assetManager = caller.getAssets();
		if (deviceType == DEVICE_3675) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			MobileConfigHandler mobileConfigHandler = new MobileConfigHandler();
			xr.setContentHandler(mobileConfigHandler);
			InputStream configInput =assetManager.open(CONFIG_3675_ASSET);
			try {
				InputSource sxx = new InputSource(configInput);
				// parse XML
				xr.parse(sxx);
			} finally {
				configInput.close();
			}
			config3675 = mobileConfigHandler.getConfig();
			return config3675;
		} else if (deviceType == DEVICE_14700) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			MobileConfigHandler mobileConfigHandler = new MobileConfigHandler();
			xr.setContentHandler(mobileConfigHandler);
			InputStream configInput =assetManager.open(CONFIG_14700_ASSET);
			try {
				InputSource sxx = new InputSource(configInput);
				// parse XML
				xr.parse(sxx);
			} finally {
				configInput.close();
			}
			config14700 = mobileConfigHandler.getConfig();
			return config14700;
		} else {
			Log.d("DovilaConfig", "getConfigInfo finish...");
			return null;
		}
	}

	/**
	 * autoConfigAndSetTimeout
	 *
	 * @param deviceType
	 * @param caller
	 * @return int
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public static int autoConfigAndSetTimeout(int deviceType,Context caller) throws IOException, ParserConfigurationException, SAXException {
		// Same lookup as autoConfig, but it presets a 1000 timeout and then applies the config
		// through checkConfig, so lastStatus is left unchanged on that path.
		MobileConfig mobileConfig;
		if (deviceType == DEVICE_3675) {
			Log.d("DovilaConfig", "autoConfig 3675!");
			if (config3675 == null) {
				mobileConfig = loadConfig(deviceType,caller);
			} else {
				mobileConfig = config3675;
			}
		} else if (deviceType  == DEVICE_14700) {
			Log.d("DovilaConfig", "autoConfig 14700!");
			if (config14700 == null) {
				mobileConfig = loadConfig(deviceType,caller);
			} else {
				mobileConfig = config14700;
			}
		} else {
			lastStatus = FAILURE;
			return ERROR_UNSUPPORTED_DEVICE;
		}
		currentDeviceType = deviceType;
		
		// This call goes straight to DovilaApi even after setApiClass, and it runs even when no
		// config is found. A Timeout field other than "n" replaces it in checkConfig.
		DovilaApi.setTimeOut(1000);
		
		if (mobileConfig != null) {
			return checkConfig(mobileConfig);
		} else {
			lastStatus = FAILURE;
			return ERROR_NO_CONFIG;
		}
	}

	/**
	 * getConfigSummary
	 *
	 * @param caller
	 * @return String[]
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public static String[] getConfigSummary(Context caller) throws IOException, ParserConfigurationException, SAXException {
		// When lastStatus is not FAILURE, the asset for currentDeviceType is reloaded, so the
		// values come from the asset file rather than a string-loaded config, and the cache is
		// refreshed.
		String[] summary = null;
		if (lastStatus != FAILURE) {
			MobileConfig mobileConfig = null;
			if (currentDeviceType == DEVICE_3675) {
				mobileConfig = loadConfig(DEVICE_3675,caller);
			} else {
				mobileConfig = loadConfig(DEVICE_14700,caller);
			}

			// Callers read this array by position: MinAmplitude, PCMBuffer, SampleRate,
			// ResponseDelayFir, Timeout, PlayDelay, InitTrackArgs, MaxAmplitude.
			summary = new String[] {
					mobileConfig.getMinAmplitude(),
					mobileConfig.getPCMBuffer(),
					mobileConfig.getSampleRate(),
					mobileConfig.getResponseDelayFir(),
					mobileConfig.getTimeout(),
					mobileConfig.getPlayDelay(),
					mobileConfig.getInitTrackArgs(),
					mobileConfig.getMaxAmplitude()
			};
		}
		return summary;
	}

	/**
	 * getAllConfigInfo
	 *
	 * @param deviceType
	 * @param caller
	 * @return List, or null for an unknown device type
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public static List getAllConfigInfo(int deviceType,Context caller) throws IOException, ParserConfigurationException, SAXException {
		
		// Parses like loadConfig and refreshes the same cache, but returns the handler's list.
		// That list has one entry for each mobile element whose model equals Build.MODEL, in
		// document order; the cached config is the last of them. An unknown type returns null.
		AssetManager assetManager = caller.getAssets();
		
		List configList = null;
		if (deviceType == DEVICE_3675) {
			//Parse XML
			//Use SAX parser
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			MobileConfigHandler mobileConfigHandler = new MobileConfigHandler();
			xr.setContentHandler(mobileConfigHandler);

			InputStream is = assetManager.open(CONFIG_3675_ASSET);
			try {
				InputSource sxx = new InputSource(is);
				//parsing XML file
				xr.parse(sxx);
			} finally {
				is.close();
			}
			config3675 = mobileConfigHandler.getConfig();
			configList = mobileConfigHandler.getConfigList();

			
		} else if (deviceType == DEVICE_14700) {
			//Parse XML
			//use SAX parser
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			MobileConfigHandler mobileConfigHandler = new MobileConfigHandler();
			xr.setContentHandler(mobileConfigHandler);

			InputStream is = assetManager.open(CONFIG_14700_ASSET);
			try {
				InputSource sxx = new InputSource(is);
				//Parse XML
				xr.parse(sxx);
			} finally {
				is.close();
			}
			config14700 = mobileConfigHandler.getConfig();
			configList = mobileConfigHandler.getConfigList();
		} else {
			Log.d("DovilaConfig", "getConfigInfo finish...");
		}
		return configList;
		
	}

	/**
	 * getAssetVersion
	 *
	 * @param caller
	 * @return String
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public static String getAssetVersion(Context caller) throws IOException, ParserConfigurationException, SAXException{
		// Always reads the 3675 asset. Appending to "" means the result is never null; with no
		// version element it becomes the text "null".
		String version = "";
		AssetManager assetManager = caller.getAssets();
		{
			
			//Parse XML
			//Use SAX parser
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			MobileConfigHandler mobileConfigHandler = new MobileConfigHandler();
			xr.setContentHandler(mobileConfigHandler);

			InputStream is = assetManager.open(CONFIG_3675_ASSET);
			try {
				InputSource sxx = new InputSource(is);
				//parsing XML File
				xr.parse(sxx);
			} finally {
				is.close();
			}
			version += mobileConfigHandler.getVersion();
		}

		return version;
	}
	
	
	//  Api calls go to DovilaApi directly, or through reflection on the class set with setApiClass.
	private static boolean applyInitBufferArgs(int initBuffer) {

		// Returns true only when no exception is thrown; the return values of the DovilaApi calls
		// are not examined. After the setter, audio is restarted with uninitAudio followed by
		// initAudio.
		boolean success = false;
		try {
			if (!useReflectiveApi) {
				
				DovilaApi.setInitBufferArgs(initBuffer);
				DovilaApi.uninitAudio();
				DovilaApi.initAudio();	
				}
			else if (useReflectiveApi) {
				// getDeclaredMethod finds only methods declared on apiClass itself, not inherited
				// ones; a failed lookup lands in the catch and yields false.
				Method  method = apiClass.getDeclaredMethod("setInitBufferArgs", new Class[] {int.class});
				method.invoke(apiClass, initBuffer);
				Method  unInitAudioMethod = apiClass.getDeclaredMethod("uninitAudio", new Class[] {});
				unInitAudioMethod.invoke(apiClass);				
				Method  initAudioMethod = apiClass.getDeclaredMethod("initAudio", new Class[] {});
				initAudioMethod.invoke(apiClass);				
			}
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	
	private static boolean applyTimeout(int timeout) {
		boolean success = false;
		try {
			if (!useReflectiveApi) {
				
				// The same pattern holds in every setter helper below: success means only that the
				// call did not throw.
				DovilaApi.setTimeOut(timeout);
				
				}
			else if (useReflectiveApi) {
				Method  method = apiClass.getDeclaredMethod("setTimeOut", new Class[] {int.class});
				method.invoke(apiClass, timeout);
			}
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	
	
	private static boolean applySampleRate(int sampleRate) {
		boolean success = false;
		try {
			if (!useReflectiveApi) {
				
				// Runs during doConfig after the buffer restart, so the rate change follows any
				// new PCM buffer.
				DovilaApi.changeSampleRate(sampleRate);
				
				}
			else if (useReflectiveApi) {
				Method  method = apiClass.getDeclaredMethod("changeSampleRate", new Class[] {int.class});
				method.invoke(apiClass, sampleRate);
			}
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	private static boolean applyMinAmplitude(int minAmplitude) {
		boolean success = false;
		try {
			if (!useReflectiveApi) {
				
				DovilaApi.setMinAvailableAmplitude(minAmplitude);
				}
			else if (useReflectiveApi) {
				Method  method = apiClass.getDeclaredMethod("setMinAvailableAmplitude", new Class[] {int.class});
				method.invoke(apiClass, minAmplitude);
			}
			
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	private static boolean applyResponseDelay(int responseDelay) {

		// Sends a 7-byte frame with command code 0x00 through transCommand into a 7-byte reply
		// buffer. Success means transCommand returned a positive count, and exceptions give false.
		System.out.println("call setResponseDelay(" + responseDelay + ")");
		boolean success = false;
		try {
			byte[] tosendCommand = new byte[7];
			byte[] responseBuffer = new byte[7];
			fillCommandHeader(tosendCommand, 0x00, responseDelay);
			int result = 0;
			if (!useReflectiveApi) {
				
				result = DovilaApi.transCommand(tosendCommand, tosendCommand.length, responseBuffer);			
				}
			else if (useReflectiveApi) {
				Method  method = apiClass.getDeclaredMethod("transCommand", new Class[] {byte[].class, int.class, byte[].class});
				// A reflective method that returns a non-Integer throws ClassCastException here,
				// which the catch turns into false.
				result = (Integer) method.invoke(apiClass, tosendCommand, tosendCommand.length, responseBuffer);
			}
			
			success = result > 0 ? true : false;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}


	/**
	 * Builds the same bytes that fillCommandHeader(array, 0x00, preLength) writes, in a new array.
	 */
	public static byte[] buildQueryCommand(int preLength) {
		byte[] toSendCommand = new byte[7];
		toSendCommand[0] = (byte) 0xf0;
		toSendCommand[1] = (byte) 0xc6;
		toSendCommand[2] = 0x00;
		toSendCommand[3] = (byte) 0x00;
		toSendCommand[4] = (byte) 0x02;
		if (preLength < 0xff) {
			toSendCommand[5] = (byte) 0x00;
			toSendCommand[6] = (byte) preLength;
		} else {
			toSendCommand[5] = (byte) (preLength >> 8 & 0xff);
			toSendCommand[6] = (byte) (preLength & 0xff);
		}
		return toSendCommand;
	}
	
	/**
	 * Differs from buildQueryCommand only in byte 1. For example, preLength 512 (0x0200) gives
	 * 0x02, 0x00 in bytes 5 and 6.
	 */
	public static byte[] buildSetCommand(int preLength) {
		byte[] toSendCommand = new byte[7];
		toSendCommand[0] = (byte) 0xf0;
		toSendCommand[1] = (byte) 0xc7;
		toSendCommand[2] = 0x00;
		toSendCommand[3] = (byte) 0x00;
		toSendCommand[4] = (byte) 0x02;
		if (preLength < 0xff) {
			toSendCommand[5] = (byte) 0x00;
			toSendCommand[6] = (byte) preLength;
		} else {
			toSendCommand[5] = (byte) (preLength >> 8 & 0xff);
			toSendCommand[6] = (byte) (preLength & 0xff);
		}
		return toSendCommand;
	}
	
	/**
	 * Prefixes innerCmd with a 5-byte header whose last byte holds innerCmd's length. For example,
	 * a 7-byte inner command gives a 12-byte frame with byte 4 equal to 7; lengths above 255 wrap
	 * in the byte cast, so 256 becomes 0.
	 */
	public static byte[] wrapCommand(byte[] innerCmd) {
		byte[] toSendCommand = new byte[5 + innerCmd.length];
		toSendCommand[0] = (byte) 0xf0;
		toSendCommand[1] = (byte) 0xc3;
		toSendCommand[2] = (byte) 0x00;
		toSendCommand[3] = (byte) 0x00;
		toSendCommand[4] = (byte) innerCmd.length;

		for (int i = 0; i < innerCmd.length; i ++) {
			toSendCommand[5 + i] = innerCmd[i];
		}
		return toSendCommand;
	}
	
	private static boolean applyPreLength(int preLength) {
		boolean success = false;
		try {
			
			if (!useReflectiveApi) {
				
				DovilaApi.setPreLength(preLength);
				}
			else if (useReflectiveApi) {
				Method  method = apiClass.getDeclaredMethod("setPreLength", new Class[] {int.class});
				method.invoke(apiClass, preLength);
			}

			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	private static boolean applyResponsePreLength(int preLength) {
		System.out.println("call setResponsePreLength(" + preLength + ")");
		int actualReceived = 0;
		boolean success = false;
		try {
			// The reply buffer holds 260 bytes, far more than the 7-byte reply buffer of
			// applyResponseDelay.
			byte[] responseBuffer = new byte[256 + 4];
			byte[] tosendCommand = buildSetCommand(preLength);
			if (!useReflectiveApi) {
				
				actualReceived = DovilaApi.transCommand(tosendCommand, tosendCommand.length, responseBuffer);
				}
			else if (useReflectiveApi) {
				Method  method = apiClass.getDeclaredMethod("transCommand", new Class[] {byte[].class, int.class, byte[].class});
				actualReceived = (Integer) method.invoke(apiClass, tosendCommand, tosendCommand.length, responseBuffer);
			}

			// Success depends only on a positive byte count from transCommand, not on the reply's
			// contents.
			success = actualReceived > 0 ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	private static boolean applyEndLength(int endLength) {
		boolean success = false;
		try {
			
			if (!useReflectiveApi) {
				
				DovilaApi.setEndLength(endLength);
				}
			else if (useReflectiveApi) {
				Method  method = apiClass.getDeclaredMethod("setEndLength", new Class[] {int.class});
				method.invoke(apiClass, endLength);
			}

			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	private static boolean applyPlayDelay(int playDelay) {
		boolean success = false;
		try {
			
			if (!useReflectiveApi) {
				
				DovilaApi.setPlayDelay(playDelay);
				}
			else if (useReflectiveApi) {
				Method  method = apiClass.getDeclaredMethod("setPlayDelay", new Class[] {int.class});
				method.invoke(apiClass, playDelay);
			}

			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	private static boolean applyInitTrackBufferArgs(int initTrackBuffer) {
		boolean success = false;
		try {
			// Same restart pattern as applyInitBufferArgs: set the value, then uninitAudio
			// followed by initAudio.
			if (!useReflectiveApi) {
									
				DovilaApi.setInitTrackBufferArgs(initTrackBuffer);
				DovilaApi.uninitAudio();
				DovilaApi.initAudio();		
				}
			else if (useReflectiveApi) {
				Method  method = apiClass.getDeclaredMethod("setInitTrackBufferArgs", new Class[] {int.class});
				method.invoke(apiClass, initTrackBuffer);
				Method  unInitAudioMethod = apiClass.getDeclaredMethod("uninitAudio", new Class[] {});
				unInitAudioMethod.invoke(apiClass);				
				Method  initAudioMethod = apiClass.getDeclaredMethod("initAudio", new Class[] {});
				initAudioMethod.invoke(apiClass);				
			}
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	private static boolean applyMaxAmplitude(int maxAmplitude) {
		boolean success = false;
		try {
			if (!useReflectiveApi) {
				
				DovilaApi.setMaxAmplitude(maxAmplitude);
				}
			else if (useReflectiveApi) {
				Method  method = apiClass.getDeclaredMethod("setMaxAmplitude", new Class[] {int.class});
				method.invoke(apiClass, maxAmplitude);
			}

			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	public static void main(String[] args) {
		System.out.print(0);
	}

}
