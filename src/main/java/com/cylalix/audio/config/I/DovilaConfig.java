/*
 * Loads per-model audio settings from XML, either bundled assets for the 3675 and 14700 types or a
 * caller's string, and pushes each one to DovilaApi or, after setTargetClass, to same-named
 * methods of a given class through reflection. Parsing yields the MobileConfig entry that matches
 * Build.MODEL. autoConfig and autoFix pick or load that entry, then doConfig or validateConfig
 * call the apply* setters in a fixed order and record the outcome in lastResult. All state is
 * static and shared: the two cached configs, the reflection switch and target, currentMode and
 * lastResult. Response delay and response pre-length go to the device as byte frames through
 * transCommand.
 */
package com.cylalix.audio.config.I;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.cylalix.audio.driver.core.I.DovilaApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 3675和14700配置器
 */
public class DovilaConfig extends Activity {
	/**
	 * 配置成功
	 */
	public static final int RESULT_OK = 1;
	/**
	 * 配置失败
	 */
	private static final int RESULT_FAILED = -1;
	/**
	 * 错误的配置类型
	 */
	private static final int RESULT_INVALID_TYPE = -2;
	/**
	 * 未找到当前型号
	 */
	private static final int RESULT_NOT_FOUND = 2;

	// 开关(disable)
	private static final boolean FLAG_DISABLED = false;

	// 开关(enabled)
	private static final boolean FLAG_ENABLED = true;

	// mobileConfig3675.xml类型
	private static final int MODE_3675 = 0;

	// mobileConfig14700.xml类型
	private static final int MODE_14700 = 3;

	// 3675
	private static MobileConfig config3675;

	// 14700
	private static MobileConfig config14700;

	/**
	 * 静态配置方式
	 */
	// 3675
	private static final String PATH_3675_XML = "I/mobileConfig3675.xml";

	// 14700
	private static final String PATH_14700_XML = "I/mobileConfig14700.xml";

	/**
	 * 自定义配置方式
	 */
	private static boolean useReflection = FLAG_DISABLED;

	// 自定义配置类
	private static Class targetClass = null;

	// 配置结果
	private static int lastResult = RESULT_FAILED;

	// 当前型号(默认3675)
	private static int currentMode = MODE_3675;

	/**
	 * 配置参数验证
	 * 
	 * @param dovilaConfig
	 * @return 错误码
	 */
	protected static int validateConfig(MobileConfig dovilaConfig) {

		// Calls the same setters as doConfig in the same order, except ResponseDelayFir and the
		// two device commands, and leaves lastResult alone. A value of "n" skips its setter. The
		// && chain stops at the first setter that returns false. A non-numeric value throws
		// NumberFormatException to the caller.
		return ((dovilaConfig.getMinAmplitude().equals("n") || applyMinAmplitude(Integer.valueOf(dovilaConfig.getMinAmplitude())))
				&& (dovilaConfig.getPCMBuffer().equals("n") || applyPcmBuffer(Integer.valueOf(dovilaConfig.getPCMBuffer())))
				&& (dovilaConfig.getSampleRate().equals("n") || applySampleRate(Integer.valueOf(dovilaConfig.getSampleRate())))
				&& (dovilaConfig.getTimeout().equals("n") || applyTimeout(Integer.valueOf(dovilaConfig.getTimeout())))
				&& (dovilaConfig.getPlayDelay().equals("n") || applyPlayDelay(Integer.valueOf(dovilaConfig.getPlayDelay())))
				&& (dovilaConfig.getInitTrackArgs().equals("n") || applyInitTrackArgs(Integer.valueOf(dovilaConfig.getInitTrackArgs())))
				&& (dovilaConfig.getMaxAmplitude().equals("n") || applyMaxAmplitude(Integer.valueOf(dovilaConfig.getMaxAmplitude())))
				&& (dovilaConfig.getPreLength().equals("n") || applyPreLength(Integer.valueOf(dovilaConfig.getPreLength())))
				&& (dovilaConfig.getEndLength().equals("n") || applyEndLength(Integer.valueOf(dovilaConfig.getEndLength())))) ? RESULT_OK :
					RESULT_FAILED;
	}

	/**
	 * The finally block closes the asset stream whether parsing succeeds or throws, and the
	 * exception still reaches the caller.
	 */
	private static void parseAsset(XMLReader reader, AssetManager assets,
			String path) throws IOException, SAXException {
		InputStream in = assets.open(path);
		try {
			reader.parse(new InputSource(in));
		} finally {
			in.close();
		}
	}

	/**
	 * 加载配置文件到MobileConfig对象里
	 * 
	 * @param mode
	 *            型号
	 * @param context
	 * @return mobileconfig对象
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public static MobileConfig loadConfig(int mode, Context context)
			throws IOException, ParserConfigurationException, SAXException {
		// Rereads the asset with a fresh handler on every call and overwrites that type's cache,
		// even with null when the file has no entry for Build.MODEL. With several matching
		// entries, the last one is returned.
		AssetManager assets = context.getAssets();

		if (mode == MODE_3675) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			MobileCfgHandler handler = new MobileCfgHandler();
			reader.setContentHandler(handler);
			parseAsset(reader, assets, PATH_3675_XML);
			config3675 = handler.getConfig();
			return config3675;
		} else if (mode == MODE_14700) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			MobileCfgHandler handler = new MobileCfgHandler();
			reader.setContentHandler(handler);
			parseAsset(reader, assets, PATH_14700_XML);
			config14700 = handler.getConfig();
			return config14700;
		}
		// Reached only for a mode other than 0 or 3; it returns null and leaves both caches
		// untouched.
		Log.d("DovilaConfig", "getConfigInfo finish...");
		return null;
	}

	/**
	 * 获取MobileConfig version
	 * 
	 * @param context
	 *            Android上下文
	 * @return String
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */

	public static String readConfigVersion(Context context)
			throws IOException, ParserConfigurationException, SAXException {
		// Always reads the 3675 asset. A missing version attribute becomes the string "null"
		// through the concatenation below.
		AssetManager assets = context.getAssets();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		MobileCfgHandler handler = new MobileCfgHandler();
		reader.setContentHandler(handler);
		parseAsset(reader, assets, PATH_3675_XML);
		return handler.getVersion() + "";
	}

	/**
	 * 删除自定义配置
	 */
	public static void resetTargetClass() {
		useReflection = FLAG_DISABLED;
		targetClass = null;
	}

	/**
	 * 设置自定义配置
	 * 
	 * @param target
	 */
	public static void setTargetClass(Class target) {
		// From here on, each apply* setter and both command senders call methods declared directly
		// on target (getDeclaredMethod skips inherited ones) instead of DovilaApi. A null target
		// makes each of them return false.
		useReflection = FLAG_ENABLED;
		targetClass = target;
	}

	/**
	 * 自定义配置
	 * 
	 * @param config
	 *            自定义xml文件
	 * @param mode
	 *            型号
	 * @param context
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public static void parseConfig(String config, int mode, Context context)
			throws IOException, ParserConfigurationException, SAXException {
		// Parses the caller's string rather than an asset, with the same model filter as
		// loadConfig.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		MobileCfgHandler handler = new MobileCfgHandler();
		reader.setContentHandler(handler);
		// 不加载外部实体
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// Each external entity, such as a DTD, resolves to an empty document, so nothing
				// outside the string is read.
				return new InputSource(new StringReader(""));
			}
		});
		StringReader stringReader = new StringReader(config);
		reader.parse(new InputSource(stringReader));
		// Set even for an unknown mode, in which case no cache changes and nothing is applied.
		currentMode = mode;
		if (mode == MODE_3675) {
			// Replaces the cache even with null, so a model missing from the string makes the next
			// autoConfig fall back to the asset.
			config3675 = handler.getConfig();
			if (null != config3675
					&& config3675.getImmediate().equals("true")) {
				// Only the exact, case-sensitive text "true" applies the entry now. autoConfig
				// then uses this freshly cached entry, and its result code is discarded.
				autoConfig(mode, context);
			}
		} else if (mode == MODE_14700) {
			config14700 = handler.getConfig();
			if (null != config14700
					&& config14700.getImmediate().equals("true")) {
				autoConfig(mode, context);
			}
		}
	}


	/**
	 * Writes a seven-byte header into cmd, which must hold at least seven bytes: the sync bytes, a
	 * zero address, paraAddr as the instruction, length 2, then paraLen big-endian in bytes 5 and
	 * 6, with bits above 16 dropped. For 300 those two bytes are 0x01 0x2C; for 40 they are 0x00
	 * 0x28.
	 */
	private static void fillCommandHeader(byte[] cmd, int paraAddr, int paraLen) {
		cmd[0] = (byte) 0xF0; // DATA 4同步字节
		cmd[1] = (byte) 0xC6; // DATA 5同步字节
		cmd[2] = 0x00; // 语音机地址字节,00为广播地址
		cmd[3] = (byte) paraAddr; // 指令
		cmd[4] = 0x02; // 数据长度
		if (paraLen < 255) {
			cmd[5] = 0x00;
			cmd[6] = (byte) paraLen;
		} else {
			cmd[5] = (byte) ((paraLen >> 8) & 0xFF);
			cmd[6] = (byte) (paraLen & 0xFF);
		}
	}

	public static void main(String args[]) {
		System.out.print(MODE_3675);
		
	}
	/**
	 * Same layout as fillCommandHeader but in a new array, with second sync byte 0xC7 and
	 * instruction 0. For example, paraLen 1000 gives bytes 5 and 6 of 0x03 0xE8.
	 */
	public static byte[] buildCommandFrame(int paraLen) {
		byte[] cmd = new byte[7]; // 指令长度
		cmd[0] = (byte) 0xF0; // DATA 4同步字节
		cmd[1] = (byte) 0xC7; // DATA 5同步字节
		cmd[2] = 0x00; // 语音机地址字节,00为广播地址
		cmd[3] = 0x00; // DATA1  //指令
		cmd[4] = 0x02; // 数据长度
		if (paraLen < 255) {
			cmd[5] = 0x00;
			cmd[6] = (byte) paraLen;
		} else {
			cmd[5] = (byte) ((paraLen >> 8) & 0xFF);
			cmd[6] = (byte) (paraLen & 0xFF);
		}
		return cmd;
	}
	/**
	 * 在数据前加上指令头
	 * 
	 * @param cmd
	 * @return 封装后的指令
	 */
	
	public static byte[] wrapCommand(byte[] cmd) {
		
		// Prepends a five-byte header (sync 0xF0 0xC3, zero address and instruction, one length
		// byte) to a copy of cmd.
		byte[] Pkcmd = new byte[cmd.length+5]; // 指令长度
		Pkcmd[0] = (byte) 0xF0; // DATA 4同步字节
		Pkcmd[1] = (byte) 0xC3; // DATA 5同步字节
		Pkcmd[2] = 0x00; // 语音机地址字节,00为广播地址
		Pkcmd[3] = 0x00; // DATA1
		// The cast keeps only the low eight bits, so a 300-byte payload records 0x2C (44).
		Pkcmd[4] = (byte)cmd.length; // 数据长度
		for(int i = 0;i<cmd.length;i++) {
			Pkcmd[5+i] = cmd[i];
		}
		return Pkcmd;
	}

	/**
	 * 成功:型号3675 RESULT_OK(1) 型号14700 RESULT_OK(1) 失败:错误的配置类型返回
	 * RESULT_INVALID_TYPE(-2) 配置失败返回 RESULT_FAILED(-1) 未找到当前型号返回
	 * RESULT_NOT_FOUND(2)
	 */

	public static int autoConfig(int mode, Context context) throws IOException,
			ParserConfigurationException, SAXException {
		MobileConfig dovilaConfig;
		if (mode == MODE_3675) {
			Log.d("DovilaConfig", "autoConfig 3675!");
			// The cache is used when it is filled. Otherwise the asset is loaded, and exceptions
			// from that load propagate before the timeout changes.
			if (config3675 == null) {
				dovilaConfig = loadConfig(mode, context);
			} else {
				dovilaConfig = config3675;
			}
		} else if (mode == MODE_14700) {
			Log.d("DovilaConfig", "autoConfig 14700!");
			if (config14700 == null) {
				dovilaConfig = loadConfig(mode, context);
			} else {
				dovilaConfig = config14700;
			}
		} else {
			// An unknown mode returns -2 without loading anything or changing currentMode.
			lastResult = RESULT_FAILED;
			return RESULT_INVALID_TYPE;
		}
		currentMode = mode;
		// A 1000 timeout is set while configuring. Every path afterwards sets it back to 3000,
		// including exceptions caught in the finally block, or to the config's own Timeout.
		DovilaApi.setTimeOut(1000);

		if (dovilaConfig != null) {
			try {
				return doConfig(dovilaConfig);
			} catch (Exception e) {
				// Any exception while applying, such as NumberFormatException for a non-numeric
				// value, becomes RESULT_FAILED instead of propagating. doConfig's own result is
				// returned only after the finally block runs.
				e.printStackTrace();
				lastResult = RESULT_FAILED;
				return RESULT_FAILED;
			} finally {
				// This runs after doConfig, so the Timeout it applied is replaced by 3000 and then
				// re-applied. "5000" ends at 5000, while "n", "-1" or a null value (String.valueOf
				// gives "null") fails the one-to-nine-digit pattern and leaves 3000.
				DovilaApi.setTimeOut(3000);
				// the config's own timeout stands after the restore
				if (String.valueOf(dovilaConfig.getTimeout()).matches("\\d{1,9}"))
					applyTimeout(Integer.parseInt(dovilaConfig.getTimeout()));
			}
		} else
			DovilaApi.setTimeOut(3000);

		// This is reached when no entry matches the device model.
		lastResult = RESULT_FAILED;
		return RESULT_NOT_FOUND;
	}

	/**
	 * Tries the 14700 entry for Build.MODEL first, calling initSDK and then changeBaudrate. Only
	 * if that fails does it try 3675, and then only when the 14700 entry's _support_3675_only is
	 * "s" in any case and the 3675 entry has a sample rate. Unlike autoConfig(mode, ...), it does
	 * not touch the timeout, and exceptions from doConfig propagate.
	 */
	public static int autoConfig(Context context) throws IOException,
			ParserConfigurationException, SAXException {
		MobileConfig dovilaConfig;
		String Model = Build.MODEL;
		boolean bSuccess = false;

		boolean b3675Only = false;

		dovilaConfig = loadConfig(MODE_14700, context);
		if (dovilaConfig != null) {
			b3675Only = "s".equals(dovilaConfig.get_support_3675_only()
					.toLowerCase());
			// A SampleRate of "n" falls back to 44100.
			DovilaApi.initSDK(
					MODE_14700,
					!"n".equals(dovilaConfig.getSampleRate()) ? Integer
							.valueOf(dovilaConfig.getSampleRate()) : 44100);
			if (DovilaApi.changeBaudrate(MODE_14700)) {
				bSuccess = true;
				currentMode = MODE_14700;
			}
		}

		if (!bSuccess) {
			dovilaConfig = loadConfig(MODE_3675, context);
			// b3675Only can be true only if a 14700 entry was found, so a model absent from that
			// file never tries 3675.
			if ((b3675Only)
					&& (dovilaConfig != null)
					&& (!"n".equals(dovilaConfig.getSampleRate()))) {
				DovilaApi.initSDK(MODE_3675, Integer
						.valueOf(dovilaConfig.getSampleRate()));
				if (DovilaApi.changeBaudrate(MODE_3675)) {
					bSuccess = true;
					currentMode = MODE_3675;
				}
			}
		}

		if (bSuccess) {
			return doConfig(dovilaConfig);
		}

		// 这一串内容是为了默认14700
		DovilaApi.initSDK(MODE_14700, 44100);

		// The fallback returns RESULT_NOT_FOUND (2) whether or not any entry was found, and
		// records failure.
		lastResult = RESULT_FAILED;
		return RESULT_NOT_FOUND;
	}
	
	/**
	 * 纠错程序
	 * 成功:型号3675 RESULT_OK(1) 型号14700 RESULT_OK(1) 失败:错误的配置类型返回
	 * RESULT_INVALID_TYPE(-2) 配置失败返回 RESULT_FAILED(-1) 未找到当前型号返回
	 * RESULT_NOT_FOUND(2)
	 */

	public static int autoFix(int mode, Context context) throws IOException,
			ParserConfigurationException, SAXException {
		// Mirrors autoConfig(mode, ...), including cache use and the timeout restore, but runs
		// validateConfig instead of doConfig.
		MobileConfig dovilaConfig;
		if (mode == MODE_3675) {
			Log.d("DovilaConfig", "autoConfig 3675!");
			if (config3675 == null) {
				dovilaConfig = loadConfig(mode, context);
			} else {
				dovilaConfig = config3675;
			}
		} else if (mode == MODE_14700) {
			Log.d("DovilaConfig", "autoConfig 14700!");
			if (config14700 == null) {
				dovilaConfig = loadConfig(mode, context);
			} else {
				dovilaConfig = config14700;
			}
		} else {
			lastResult = RESULT_FAILED;
			return RESULT_INVALID_TYPE;
		}
		currentMode = mode;
		DovilaApi.setTimeOut(1000);

		if (dovilaConfig != null) {
			try {
				// validateConfig never writes lastResult, so a RESULT_OK or RESULT_FAILED here
				// leaves lastResult unchanged. Only an exception or a missing entry records
				// failure.
				return validateConfig(dovilaConfig);
			} catch (Exception e) {
				e.printStackTrace();
				lastResult = RESULT_FAILED;
				return RESULT_FAILED;
			} finally {
				DovilaApi.setTimeOut(3000);
				// the config's own timeout stands after the restore
				if (String.valueOf(dovilaConfig.getTimeout()).matches("\\d{1,9}"))
					applyTimeout(Integer.parseInt(dovilaConfig.getTimeout()));
			}
		} else
			DovilaApi.setTimeOut(3000);

		lastResult = RESULT_FAILED;
		return RESULT_NOT_FOUND;
	}
	
	/**
	 * Equals what fillCommandHeader writes with paraAddr 0 into a fresh seven-byte array, with
	 * second sync byte 0xC6.
	 */
	public static byte[] buildCommandAlt(int paraLen) {
		byte[] cmd = new byte[7]; // 指令长度
		cmd[0] = (byte) 0xF0; // DATA 4同步字节
		cmd[1] = (byte) 0xC6; // DATA 5同步字节
		cmd[2] = 0x00; // 语音机地址字节,00为广播地址
		cmd[3] = 0x00; // DATA1  //指令
		cmd[4] = 0x02; // 数据长度
		if (paraLen < 255) {
			cmd[5] = 0x00;
			cmd[6] = (byte) paraLen;
		} else {
			cmd[5] = (byte) ((paraLen >> 8) & 0xFF);
			cmd[6] = (byte) (paraLen & 0xFF);
		}
		return cmd;
	}

	/**
	 * 配置最小辨别音频幅度
	 * 
	 * @param value
	 * @return 成功返回true，否则false
	 */
	private static boolean applyMinAmplitude(int value) {
		// Each apply* setter has this shape: call DovilaApi when reflection is off, otherwise call
		// the same-named method with an int parameter on targetClass. True means the call returned
		// normally. Any exception, including a missing method, is printed and yields false.
		try {
			if (!useReflection) {
				DovilaApi.setMinAvailableAmplitude(value);

			} else if (useReflection) {
				Method setMinAmpMethod = targetClass.getDeclaredMethod(
						"setMinAvailableAmplitude", new Class[] { Integer.TYPE });

				// targetClass is passed as the receiver, which Method.invoke ignores for static
				// methods. For an instance method the call throws and the setter returns false.
				setMinAmpMethod.invoke(targetClass,new Object[] { value });
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 配置PCM缓冲区
	 * 
	 * @param value
	 * @return 成功返回true，否则false
	 */
	private static boolean applyPcmBuffer(int value) {
		// The value is set before audio is torn down and brought back up. If a later call throws,
		// false is returned even though earlier calls have already taken effect.
		try {
			if (!useReflection) {
				DovilaApi.setInitBufferArgs(value);
				DovilaApi.uninitAudio();
				DovilaApi.initAudio();
			} else if (useReflection) {
				Method setMinAmpMethod = targetClass.getDeclaredMethod(
						"setInitBufferArgs", new Class[] { Integer.TYPE });

				setMinAmpMethod.invoke(targetClass,new Object[] { value });
				
				Method unInitMethod = targetClass.getDeclaredMethod("uninitAudio");
				unInitMethod.invoke(targetClass);
				
				Method initAudioMethod = targetClass.getDeclaredMethod("initAudio");
				initAudioMethod.invoke(targetClass);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 配置参数
	 * 
	 * @param config
	 * @return 配置结果
	 */
	protected static int doConfig(MobileConfig config) {
		// Settings are applied top to bottom, with ResponseDelayFir after SampleRate. The && chain
		// stops at the first setter returning false, leaving result at RESULT_FAILED. A value of
		// "n" skips a setting, and a non-numeric value throws NumberFormatException, which skips
		// the lastResult update below.
		int result = RESULT_FAILED;
		if ((config.getMinAmplitude().equals("n") || applyMinAmplitude(Integer.valueOf(config.getMinAmplitude())))
				&& (config.getPCMBuffer().equals("n") || applyPcmBuffer(Integer.valueOf(config.getPCMBuffer()))) 
				&& (config.getSampleRate().equals("n") || applySampleRate(Integer.valueOf(config.getSampleRate())))
				&& (config.getResponseDelayFir().equals("n") || applyResponseDelay(Integer.valueOf(config.getResponseDelayFir())))
				&& (config.getTimeout().equals("n") || applyTimeout(Integer.valueOf(config.getTimeout())))
				&& (config.getPlayDelay().equals("n") || applyPlayDelay(Integer.valueOf(config.getPlayDelay())))
				&& (config.getInitTrackArgs().equals("n") || applyInitTrackArgs(Integer.valueOf(config.getInitTrackArgs())))
				&& (config.getMaxAmplitude().equals("n") || applyMaxAmplitude(Integer.valueOf(config.getMaxAmplitude())))
				&& (config.getPreLength().equals("n") || applyPreLength(Integer.valueOf(config.getPreLength())))
				&& (config.getEndLength().equals("n") || applyEndLength(Integer.valueOf(config.getEndLength())))) {
			wrapCommand(new byte[0]);
			// Once every setting succeeds, ResponseDelay and ResponsePreLength are each sent
			// twice, and their outcomes do not change the RESULT_OK result.
			for (int i = 0; i < 2; i++) {
				if (!config.getResponseDelay().equals("n"))
					if (!applyResponseDelay(Integer.valueOf(config.getResponseDelay())));
				if (!config.getResponsePreLength().equals("n"))
					if (applyResponsePreLength(Integer.valueOf(config.getResponsePreLength())))
						;
			}

			result = RESULT_OK;
			}

		lastResult = result;
		return result;
	}

	/**
	 * 配置采样率
	 * 
	 * @param value
	 * @return 成功返回true，否则false
	 */
	private static boolean applySampleRate(int value) {
		try {
			if (!useReflection) {
				DovilaApi.changeSampleRate(value);
			} else if (useReflection) {
				Method setMinAmpMethod = targetClass.getDeclaredMethod(
						"changeSampleRate", new Class[] { Integer.TYPE });
				setMinAmpMethod.invoke(targetClass,new Object[] { value });
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 配置响应延迟
	 * 
	 * @param value
	 * @return 成功返回true，否则false
	 */
	private static boolean applyResponseDelay(int value) {
		// Sends a frame from fillCommandHeader with MODE_3675 (0) as the instruction byte and
		// value as the parameter; value 300 gives F0 C6 00 00 02 01 2C. Success requires
		// transCommand to report more than zero bytes read into the seven-byte reply buffer.
		System.out.println("call setResponseDelay(" + value + ")");
		boolean ret = false;
		try {
			byte[] cmd = new byte[7]; // 指令长度
			byte[] ReadData = new byte[7];
			int ReadLen = 0;
			fillCommandHeader(cmd, MODE_3675, value);
			
			if (!useReflection) {
				ReadLen = DovilaApi.transCommand(cmd, cmd.length, ReadData);
			} else if (useReflection) {
				Method set = targetClass.getDeclaredMethod("transCommand",
						new Class[] { byte[].class, Integer.TYPE, byte[].class });
				// The reflective transCommand must take (byte[], int, byte[]) and return an int,
				// which arrives boxed as Integer.
				ReadLen = ((Integer) set.invoke(targetClass,
						new Object[] { cmd, Integer.valueOf(cmd.length), ReadData }))
						.intValue();
			}
			ret = ReadLen > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 配置超时时间
	 * 
	 * @param value
	 * @return 成功返回true，否则false
	 */
	private static boolean applyTimeout(int value) {
		// autoConfig and autoFix also call this to re-apply a config's timeout after restoring
		// 3000.
		try {
			if (!useReflection) {
				DovilaApi.setTimeOut(value);
			} else if (useReflection) {
				Method setMinAmpMethod = targetClass.getDeclaredMethod(
						"setTimeOut", new Class[] { Integer.TYPE });

				setMinAmpMethod.invoke(targetClass,new Object[] { value });
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 解析xml文件到 MobileConfig
	 * 
	 * @param mode
	 *            型号
	 * @param context
	 *            android上下文
	 * @return list<MobileConfig>
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	@SuppressWarnings({ "unchecked" })
	public static List getAllConfigInfo(int mode, Context context)
			throws IOException, ParserConfigurationException, SAXException {
		// The handler lists only entries whose model equals Build.MODEL, so this returns this
		// device's entries, an empty list when none match. An unknown mode returns null. Neither
		// cache is touched.
		AssetManager assets = context.getAssets();

		if (mode == MODE_3675) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			MobileCfgHandler handler = new MobileCfgHandler();
			reader.setContentHandler(handler);
			parseAsset(reader, assets, PATH_3675_XML);
			return handler.getConfigList();
		} else if (mode == MODE_14700) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			MobileCfgHandler handler = new MobileCfgHandler();
			reader.setContentHandler(handler);
			parseAsset(reader, assets, PATH_14700_XML);
			return handler.getConfigList();
		}
		Log.d("DovilaConfig", "getConfigInfo finish...");
		return null;
	}

	/**
	 * 获取当前型号的配置信息
	 * 
	 * @param context
	 * @return String[8]
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public static String[] getConfigArgs(Context context) throws IOException,
			ParserConfigurationException, SAXException {

		// lastResult holds the outcome of the last configuration; if it failed, the method returns
		// null.
		if (lastResult != RESULT_FAILED) {
			// Values are reread from the asset for currentMode, not taken from the cache, so a
			// parseConfig string is not reflected here. Any mode other than 3675 reads the 14700
			// file.
			if (currentMode == MODE_3675) {
				MobileConfig dovilaConfig = loadConfig(MODE_3675, context);
				// The order is fixed: MinAmplitude, PCMBuffer, SampleRate, ResponseDelayFir,
				// Timeout, PlayDelay, InitTrackArgs, MaxAmplitude. PreLength, EndLength and the
				// response settings are left out.
				return new String[] { dovilaConfig.getMinAmplitude(),
						dovilaConfig.getPCMBuffer(),
						dovilaConfig.getSampleRate(),
						dovilaConfig.getResponseDelayFir(),
						dovilaConfig.getTimeout(),
						dovilaConfig.getPlayDelay(),
						dovilaConfig.getInitTrackArgs(),
						dovilaConfig.getMaxAmplitude() };
			}

			MobileConfig dovilaConfig = loadConfig(MODE_14700, context);
			return new String[] { dovilaConfig.getMinAmplitude(),
					dovilaConfig.getPCMBuffer(), dovilaConfig.getSampleRate(),
					dovilaConfig.getResponseDelayFir(),
					dovilaConfig.getTimeout(), dovilaConfig.getPlayDelay(),
					dovilaConfig.getInitTrackArgs(), dovilaConfig.getMaxAmplitude() };
		}
		return null;
	}

	/**
	 * 获取jar版本
	 * 
	 * @return String
	 */
	public static String getVersion() {
		return "V1.00.00.B1172";
	}
	
	/**
	 * 配置播放延迟
	 * @param value
	 * @return 成功返回true，否则false
	 */
	private static boolean applyPlayDelay(int value) {
		try {
			if (!useReflection) {
				DovilaApi.setPlayDelay(value);
				
			} else if (useReflection) {
				Method setPlayDelayMethod = targetClass.getDeclaredMethod(
						"setPlayDelay", new Class[] { Integer.TYPE });

				setPlayDelayMethod.invoke(targetClass,new Object[] { value });
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	
	/**
	 * 配置播放缓冲区参数
	 * @param value
	 * @return 成功返回true，否则false
	 */
	private static boolean applyInitTrackArgs(int value) {
		try {
			// Like applyPcmBuffer, restarts audio after setting the value, so a failure after the
			// set still reports false.
			if (!useReflection) {
				DovilaApi.setInitTrackBufferArgs(value);
				DovilaApi.uninitAudio();
				DovilaApi.initAudio();
				
			} else if (useReflection) {
				Method setInitTrackBufferArgs = targetClass.getDeclaredMethod(
						"setInitTrackBufferArgs", new Class[] { Integer.TYPE });

				setInitTrackBufferArgs.invoke(targetClass,new Object[] { value });
				
				Method unInitMethod = targetClass.getDeclaredMethod("uninitAudio");
				unInitMethod.invoke(targetClass);
				
				Method initAudioMethod = targetClass.getDeclaredMethod("initAudio");
				initAudioMethod.invoke(targetClass);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 配置最大音频幅度
	 * @param value
	 * @return 成功返回true，否则false
	 */
	private static boolean applyMaxAmplitude(int value) {
		try {
			if (!useReflection) {
				DovilaApi.setMaxAmplitude(value);
			} else if (useReflection) {
				Method setMaxAmplitude = targetClass.getDeclaredMethod(
						"setMaxAmplitude", new Class[] { Integer.TYPE });

				setMaxAmplitude.invoke(targetClass,new Object[] { value });
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 配置音频前字节长度
	 * @param value
	 * @return 成功返回true，否则false
	 */
	private static boolean applyPreLength(int value) {
		try {
			if (!useReflection) {
				DovilaApi.setPreLength(value);
			} else if (useReflection) {
				Method setMinAmpMethod = targetClass.getDeclaredMethod(
						"setPreLength", new Class[] { Integer.TYPE });

				setMinAmpMethod.invoke(targetClass,new Object[] { value });
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 配置音频后字节长度
	 * @param value
	 * @return 成功返回true，否则false
	 */
	private static boolean applyEndLength(int value) {
		try {
			if (!useReflection) {
				DovilaApi.setEndLength(value);
			} else if (useReflection) {
				Method getMinAmpMethod = targetClass.getDeclaredMethod(
						"setEndLength", new Class[] { Integer.TYPE });

				getMinAmpMethod.invoke(targetClass,new Object[] { value });
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	

	/**
	 * 配置响应前导长度
	 * @param value
	 * @return 成功返回true，否则false
	 */
	private static boolean applyResponsePreLength(int value) {
		// Sends buildCommandFrame(value); value 20 gives F0 C7 00 00 02 00 14. The reply buffer
		// holds 260 bytes, and only a positive read count counts as success. An exception also
		// yields false.
		System.out.println("call setResponsePreLength(" + value + ")");

		byte[] ReadData = new byte[260];
		int ReadLen = 0;
		
		byte[] cmd = buildCommandFrame(value); // 指令长度

		boolean ret = false;
		try {
			if (!useReflection) {
				ReadLen = DovilaApi.transCommand(cmd, cmd.length, ReadData);
			} else if (useReflection) {
				Method set = targetClass.getDeclaredMethod("transCommand",
						new Class[] { byte[].class, Integer.TYPE,
								byte[].class });
				ReadLen = ((Integer) set.invoke(targetClass, new Object[] {
						cmd, Integer.valueOf(cmd.length), ReadData }))
						.intValue();
			}

			if (ReadLen > 0) {
				ret = true;
			} else
				ret = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
