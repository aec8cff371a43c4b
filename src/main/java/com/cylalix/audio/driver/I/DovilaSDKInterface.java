/*
 * Wraps DovilaApi in a static facade that records the current baud-rate code, sample rate and
 * probe flags, and initialises the SDK when the class loads. On a headset plug-in, handleHeadSet
 * maximises music volume and runs AutoCheckTask on a one-thread executor. That task restarts audio
 * and calls autoCheck3, which tries 14700 and then 3675; at each rate it loads the matching config
 * when auto config is on and sends a fixed probe, stopping at the first reply that passes.
 * transCommand checks the caller's buffers and joins chained device replies into one receive
 * buffer. Most remaining public methods forward one setting to DovilaApi, catch and log any
 * exception, and report the outcome as a boolean.
 */
package com.cylalix.audio.driver.I;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;

import com.cylalix.audio.config.I.DovilaConfig;
import com.cylalix.audio.config.I.MobileConfig;
import com.cylalix.audio.driver.core.I.DovilaApi;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DovilaSDKInterface {
	public static final String TAG = "DovilaSDKInterface";
	public static final String AUTO_CHECK_ACTION = "cn.com.whty.DovilaSDKLib.AUTO_CHECK"; // 自动检测动作常量
	public static final String DOVILA_STATE = "Dovila State"; // Dovila状态常量
	public static final String HEADSET_PLUG_STATE = "Headset Plug State"; // 耳机插拔状态常量
	public static final int ERROR_CMD_NULL = -11; // cmd为空或长度小于5时错误码
	public static final int ERROR_RES_NULL = -12; // res为空或长度小于250时错误码
	public static final int ERROR_CMD_LENGTH = -13; // cmdLen不在(0, cmd.length]范围内时错误码
	public static final int ERROR_RESERVED_14 = -14; // 预留
	public static final int ERROR_RESERVED_15 = -15; // 预留
	/**
	 * The baud-rate constants are codes passed to DovilaApi rather than rates: 0 selects 3675 and
	 * 3 selects 14700. applyBaudrate accepts only these two values, and currentBaudrate,
	 * getBaudrate and the success logs use the same codes.
	 */
	public static final int BAUDRATE_3675 = 0; // 波特率有2个选项:3675,14700,缺省为14700,
												// 可以使用changeBaudrate(int)进行切换，
	public static final int BAUDRATE_14700 = 3; // 并且使用getBaudrate()获取当前波特率
	public static final int SAMPLERATE_44100 = 44100; // 采样率有3个选项:44100,22050,11025，缺省为44100,
														// 可以使用changeSampleRate(int)进行切换，
	public static final int SAMPLERATE_22050 = 22050; // 并且使用getSamplerate()获取当前采样率
	public static final int SAMPLERATE_11025 = 11025;
	/**
	 * autoCheck3 and autoCheckWithConfig return RESULT_NONE only when autoCheckEnabled is false.
	 * AutoCheckTask maps every code except RESULT_SUCCESS to false.
	 */
	protected static final int RESULT_NONE = 1000; // 检测结果常数：未检测，用于区分不需要检测和检测失败
	protected static final int RESULT_FAILED = 1001; // 检测结果常数：检测失败
	protected static final int RESULT_SUCCESS = 1002; // 检测结果常数：检测通过
	private static int currentBaudrate = 3; // 当前波特率缺省值，值为3，代表14700
	private static int currentSamplerate = 44100; // 当前采样率缺省值
	private static boolean autoConfigEnabled = true; // 自动配置开关
	private static boolean autoCheckEnabled = true; // 自动设备检测开关
	private static int pendingCount = 0;
	/**
	 * Set true as the last step of initDovilaSDK, after every setup call to DovilaApi has
	 * returned.
	 */
	private static boolean initialized = false;
	/**
	 * True only after a probe reply passes the check in autoCheck3, checkResponse or
	 * autoCheckWithConfig. Every failing return of autoCheck3 and checkResponse resets it to
	 * false.
	 */
	protected static boolean deviceReady = false;
	/**
	 * Raised while autoCheck3 or autoCheckWithConfig is probing, and lowered on every return of
	 * autoCheck3. setAutoCheck(false) also raises it.
	 */
	private static boolean autoCheckRunning = false;
	/**
	 * A single worker thread, so AutoCheckTask runs submitted by handleHeadSet execute one at a
	 * time. The no-headset branch shuts it down, and the next plug-in replaces it.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(1);

	static {
		// Runs once when the class is first used. Any call into this class therefore first enables
		// logging and starts the SDK at code 3 (14700) and 44100 Hz with the command prefix on.
		setLog(true);
		initDovilaSDK();
	}

	// 依次使用14700、3675波特率做auto check
	static int autoCheck3(Context context) throws IOException,
			ParserConfigurationException, SAXException {
		// RESULT_NONE survives only when autoCheckEnabled is false, telling callers that no probe
		// was attempted rather than that one failed.
		int result = RESULT_NONE;
		if (autoCheckEnabled) { // 自动设备检测模式
			Logger.debug(TAG, "Call DovilaSDKInterface.autoCheck().");
			autoCheckRunning = true;
			// The same probe bytes and reply buffer serve both rates, and the second attempt
			// overwrites testRes.
			byte[] testCMD = { (byte) 0xF0, (byte) 0xC3, 0x00, 0x00, 0x00 };
			byte[] testRes = new byte[260];
			int len;

			// 1. Change Baudrate to 14700.
			if (!applyBaudrate(BAUDRATE_14700)) {
				autoCheckRunning = false;
				deviceReady = false;
				return RESULT_FAILED;
			}

			// 2. Read Dovila Config files.
			autoConfig(BAUDRATE_14700, context);

			// 3. Start Auto Check with 14700 baudrate.
			DovilaApi.setTimeOut(1000);
			// This calls DovilaApi.transCommand directly, so this class's chained-reply handling
			// is not applied. A reply passes when it has at least 2 bytes, its last byte is 0 and
			// the byte before that is 0x90. For example, a 12-byte reply needs testRes[11] == 0
			// and testRes[10] == 0x90.
			len = DovilaApi.transCommand(testCMD, testCMD.length, testRes);
			// A length below 2 also covers zero and negative error returns, and keeps testRes[len
			// - 1] from indexing below 0.
			if ((len < 2) || (testRes[len - 1] != 0)) {
				// Try 3675 baudrate.
			} else {
				len = len - 2;
				// CHECK: response == 0x90
				if (testRes[len] != (byte) 0x90) {
					// Try 3675 baudrate.
				} else {
					Logger.debug(TAG,
							"autoCheck() success. Current baudrate = 14700.");
					// Success at 14700 leaves the SDK at that rate and skips the 3675 attempt
					// entirely.
					autoCheckRunning = false;
					deviceReady = true;
					currentBaudrate = BAUDRATE_14700;
					result = RESULT_SUCCESS;
					return result;
				}
			}

			// 4. Change Baudrate to 3675.
			if (!applyBaudrate(BAUDRATE_3675)) {
				// Reached when the 14700 probe got no acceptable reply and the switch to 3675 also
				// failed, so the check ends without probing again.
				autoCheckRunning = false;
				deviceReady = false;
				return RESULT_FAILED;
			}

			// 5. Read Dovila Config files.
			autoConfig(BAUDRATE_3675, context);

			// 6. Start Auto Check with 3675 baudrate.
			DovilaApi.setTimeOut(1000);
			// Config for 3675 has already been read above; this attempt uses the same acceptance
			// test as the 14700 one.
			len = DovilaApi.transCommand(testCMD, testCMD.length, testRes);
			if ((len < 2) || (testRes[len - 1] != 0)) {
				// Auto Check Failed.
			} else {
				len = len - 2;
				// CHECK: response == 0x90
				if (testRes[len] != (byte) 0x90) {
					// Auto Check Failed.
				} else {
					Logger.debug(TAG,
							"autoCheck() success. Current baudrate = 3675.");
					autoCheckRunning = false;
					deviceReady = true;
					currentBaudrate = BAUDRATE_3675;
					result = RESULT_SUCCESS;
					return result;
				}
			}

			// Both rates failed, and the SDK stays at 3675 because applyBaudrate has already
			// switched to it.
			Logger.error(TAG, "autoCheck() failed. Current baudrate = 3675.");
			autoCheckRunning = false;
			deviceReady = false;
			return RESULT_FAILED;
		}
		return result;
	}

	/**
	 * Sends testCMD once through DovilaApi.transCommand and applies the same test as autoCheck3: a
	 * reply of 2 or more bytes ending 0x90, 0x00. It logs msg on success. Unlike autoCheck3, it
	 * neither sets the timeout nor changes or records the baud rate.
	 */
	protected static int checkResponse(byte[] testCMD, byte[] testRes,
			String msg) {
		int len = 0;
		len = DovilaApi.transCommand(testCMD, testCMD.length, testRes);
		if (len >= 2) {
			if (testRes[len - 1] == 0) { // lrc = 0x00
				len = len - 2;
				// CHECK: response == 0x90
				if (testRes[len] == (byte) 0x90) {
					Logger.debug(TAG, msg);
					autoCheckRunning = false;
					deviceReady = true;
					return RESULT_SUCCESS;
				}
			}
		}
		autoCheckRunning = false;
		deviceReady = false;
		return RESULT_FAILED;
	}

	/**
	 * Does nothing while autoConfigEnabled is false, and setAutoConfig is the only place that
	 * changes that flag. Exceptions from DovilaConfig.autoConfig propagate through autoCheck3 to
	 * AutoCheckTask.
	 */
	private static void autoConfig(int baudrate, Context context)
			throws IOException, ParserConfigurationException, SAXException {
		if (autoConfigEnabled) { // 自动配置模式
			Logger.debug(TAG, "Call DovilaSDKInterface.autoConfig(int).");
			DovilaConfig.autoConfig(baudrate, context);
		}
	}

	/**
	 * Unlike autoConfig, this parses the given XML path regardless of autoConfigEnabled.
	 */
	public static void configure(String xmlPath, int baudrate, Context context)
			throws IOException, ParserConfigurationException, SAXException {
		DovilaConfig.parseConfig(xmlPath, baudrate, context);
	}

	private static void setAutoConfig(boolean flag) {
		if (flag) {
			Logger.debug(TAG, "openAutoConfig");
			autoConfigEnabled = true;
		} else {
			Logger.debug(TAG, "closeAutoConfig");
			autoConfigEnabled = false;
		}
	}

	/**
	 * Stores the size, then tears audio down and initialises it again. Any exception from these
	 * three calls is caught and reported as false.
	 */
	public static boolean setAudioTrackBuffer(int size) {
		try {
			DovilaApi.setInitTrackBufferArgs(size);
			DovilaApi.uninitAudio();
			DovilaApi.initAudio();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(
					TAG,
					"Fail: Fail to setAudioTrackBuffer! ==> "
							+ "DovilaSDKInterface.setAudioTrackBuffer(...)");
			return false;
		}
		Logger.info(TAG, "Success: set AudioTrackBuffer to " + String.valueOf(size));
		return true;
	}

	/**
	 * Loads the stored configuration for both rates and chooses one, with no second attempt: 14700
	 * (code 3) when its config exists, otherwise 3675 (code 0). If neither config loads, it
	 * returns RESULT_FAILED before touching the baud rate. It then sends one probe and applies the
	 * same acceptance test as autoCheck3.
	 */
	static int autoCheckWithConfig(Context context) throws IOException,
			ParserConfigurationException, SAXException {
		int result = RESULT_NONE;
		if (autoCheckEnabled) { // 自动设备检测模式
			MobileConfig config03 = DovilaConfig.loadConfig(BAUDRATE_3675,
					context);
			MobileConfig config14 = DovilaConfig.loadConfig(BAUDRATE_14700,
					context);
			if ((config03 == null) && (config14 == null)) {
				return RESULT_FAILED;
			} else if (config14 != null) {
				if (!applyBaudrate(3)) {
					autoCheckRunning = false;
					deviceReady = false;
					return RESULT_FAILED;
				}
				currentBaudrate = 3;
			} else if (config03 != null) {
				if (!applyBaudrate(0)) {
					autoCheckRunning = false;
					deviceReady = false;
					return RESULT_FAILED;
				}
				currentBaudrate = 0;
			}
			autoCheckRunning = true;
			byte[] testCMD = { (byte) 0xF0, (byte) 0xC3, 0x00, 0x00, 0x00 };
			byte[] testRes = new byte[260];
			int len;

			// Start Auto Check with the configured baudrate.
			DovilaApi.setTimeOut(1000);
			len = DovilaApi.transCommand(testCMD, testCMD.length, testRes);
			if ((len < 2) || (testRes[len - 1] != 0)) {
				// Auto Check Failed.
			} else {
				len = len - 2;
				// CHECK: response == 0x90
				if (testRes[len] != (byte) 0x90) {
					// Auto Check Failed.
				} else {
					// applyBaudrate has just set currentBaudrate, so it is 0 or 3 here, and this
					// only chooses the log message.
					if (currentBaudrate == 0) {
						Logger.debug(TAG,
								"autoCheck() success. Current baudrate = 3675.");
					} else if (currentBaudrate == 3) {
						Logger.debug(TAG,
								"autoCheck() success. Current baudrate = 14700.");
					}
					autoCheckRunning = false;
					deviceReady = true;
					result = RESULT_SUCCESS;
					return result;
				}
			}
			return RESULT_FAILED;
		}
		return result;
	}

	/**
	 * Same steps as setAudioTrackBuffer, but for the record buffer, through setInitBufferArgs.
	 */
	public static boolean setAudioRecordBuffer(int size) {
		try {
			DovilaApi.setInitBufferArgs(size);
			DovilaApi.uninitAudio();
			DovilaApi.initAudio();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(
					TAG,
					"Fail: Fail to setAudioRecordBuffer! ==> "
							+ "DovilaSDKInterface.setAudioRecordBuffer(...)");
			return false;
		}
		Logger.info(TAG, "Success: set AudioRecordBuffer to " + String.valueOf(size));
		return true;
	}
	
	/**
	 * Returns the version text DovilaConfig reads for this context; parse and I/O errors propagate
	 * to the caller.
	 */
	public static String getConfig(Context context) throws IOException, ParserConfigurationException, SAXException {
		return DovilaConfig.readConfigVersion(context);
	}

	/**
	 * Rejects any code other than BAUDRATE_3675 or BAUDRATE_14700 without calling DovilaApi.
	 * Otherwise it records the code only when DovilaApi reports success. For example,
	 * applyBaudrate(14700) returns false because 14700 is a rate, not a code.
	 */
	private static boolean applyBaudrate(int baudrate) {
		boolean flag = false;
		Logger.debug(TAG, "Call DovilaSDKInterface.changeBaudrate(int)");
		if (baudrate != BAUDRATE_3675
				&& baudrate != BAUDRATE_14700) {
			Logger.error(TAG, "Wrong baudrate.");
			flag = false;
		} else {
			if (DovilaApi.changeBaudrate(baudrate)) {
				// Change baudrate success.
				Logger.debug(TAG, "Change baudrate success.");
				currentBaudrate = baudrate;
				flag = true;
			} else {
				Logger.error(TAG, "Change baudrate failed.");
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * Passes the value to DovilaApi without the range check of applyBaudrate. It returns true
	 * unless an exception is thrown, so a false result from DovilaApi.changeBaudrate only leaves
	 * currentBaudrate unchanged.
	 */
	public static boolean changeBaudrate(int baudrate) {
		try {
			if (DovilaApi.changeBaudrate(baudrate)) {
				currentBaudrate = baudrate;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG,
					"Fail: Fail to change baudrate! ==>" +
							" DovilaSDKinterface.changeBaudrate(...)");
			return false;
		}
		Logger.info(TAG, "Success:change baudrate to " + String.valueOf(baudrate));
		return true;
	}

	/**
	 * Like changeBaudrate, this returns true unless DovilaApi throws. currentSamplerate changes
	 * only when the SDK accepts the new rate, and the value is not checked against the SAMPLERATE
	 * constants.
	 */
	public static boolean changeSampleRate(int sampleRate) {
		try {
			if (DovilaApi.changeSampleRate(sampleRate)) {
				currentSamplerate = sampleRate;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to change samplerate! ==> "
					+ "DovilaSDKinterface.changeSampleRate(...)");
			return false;
		}
		Logger.info(TAG, "Success:change samplerate to " + String.valueOf(sampleRate));
		return true;
	}

	/**
	 * Accepts only 44100, 22050 or 11025 before calling DovilaApi, and records currentSamplerate
	 * only when the change succeeds.
	 */
	private static boolean applySamplerate(int samplerate) {
		boolean flag = false;
		Logger.debug(TAG, "Call DovilaSDKInterface.changeSamplerate(int)");
		if (samplerate != SAMPLERATE_44100
				&& samplerate != SAMPLERATE_22050
				&& samplerate != SAMPLERATE_11025) {
			Logger.error(TAG, "Wrong samplerate.");
			flag = false;
		} else {
			if (DovilaApi.changeSampleRate(samplerate)) {
				// Change samplerate success.
				Logger.debug(TAG, "Change samplerate success.");
				currentSamplerate = samplerate;
				flag = true;
			} else {
				Logger.error(TAG, "Change samplerate failed.");
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * This method, both debugModel overloads and setAbsZero print and then swallow any exception
	 * from DovilaApi, so callers get no failure signal.
	 */
	public static void debugFile(boolean ifSendEnable, boolean ifReceiveEnable,
			boolean ifDecodeEnable, boolean ifInputEnable,
			String debugFileNamePrefix) {
		try {
			DovilaApi.debugFile(ifSendEnable, ifReceiveEnable, ifDecodeEnable,
					ifInputEnable, debugFileNamePrefix);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void debugModel(boolean ifDebugModel) {
		try {
			DovilaApi.debugModel(ifDebugModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void debugModel(boolean showAudioInfo,
			boolean showTransInfo, boolean errAudioInfo) {
		try {
			DovilaApi.debugModel(showAudioInfo, showTransInfo, errAudioInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only when DovilaApi.fixWave throws.
	 */
	public static boolean fixWave(boolean fixWave) {
		try {
			DovilaApi.fixWave(fixWave);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns the code, not the rate in baud: 0 or 3 after applyBaudrate, or any value DovilaApi
	 * accepted through changeBaudrate.
	 */
	public static int getBaudrate() {
		return currentBaudrate;
	}

	/**
	 * An exception is logged and turned into an empty string.
	 */
	public static String getSdkVersion() {
		String versionInfo = "";
		try {
			versionInfo = DovilaApi.getSdkVersion();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to get SDK version! ==>"
					+ " DovilaSDKInterface.getSdkVersion()");
			return "";
		}
		return versionInfo;
	}

	public static int getSamplerate() {
		return currentSamplerate;
	}

	/**
	 * Blocks the calling thread until the auto check finishes, which takes at least the 1.5 s
	 * sleep in AutoCheckTask plus the probes. An exception thrown inside the task surfaces here as
	 * ExecutionException. On unplug, the method stops the worker, releases audio and returns true.
	 */
	public static boolean handleHeadSet(Context context, boolean bHaveHeadSet)
			throws InterruptedException, ExecutionException {
		Logger.debug(TAG, "handleHeadSet to " + bHaveHeadSet);
		boolean result = true;
		if (bHaveHeadSet) {
			// 1. 调整多媒体音量到最大。
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// Volume is raised before the probe is submitted, so the check runs at full
			// music-stream volume. Flags 0 request no UI or sound feedback.
			am.setStreamVolume(AudioManager.STREAM_MUSIC,
					am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			Logger.debug(TAG, "Set music volumn to max.");

			// 2. 启动一个线程完成下列任务。
			if (executor.isShutdown()) {
				// Needed because the unplug branch calls shutdownNow, and a shut-down executor
				// rejects new tasks.
				executor = Executors.newFixedThreadPool(1);
			}
			// Looper.prepare throws if the thread already has a Looper, hence the check.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			// The task restarts audio and calls autoCheck3; ret.get() below waits for it and
			// unboxes the Boolean that runAutoCheck returns.
			Future<Boolean> ret = executor.submit(new AutoCheckTask(context));

			// 3. 读取Mobile_XXXXX.xml组配置文件。
			// 4. 初始化Dovila SDK。
			// 5. 检测设备。
			if (ret.get()) {
				Logger.error(TAG, "handleHeadSet() success.");
				result = true;
			} else {
				Logger.error(TAG, "handleHeadSet() failed.");
				result = false;
			}
		} else { // have no headset
			// shutdownNow may interrupt a running check, in which case the task's Thread.sleep
			// throws InterruptedException.
			executor.shutdownNow();
			DovilaApi.uninitAudio();
		}
		return result;
	}

	/**
	 * initAudio and uninitAudio forward straight to DovilaApi with no catch. AutoCheckTask calls
	 * both before each probe.
	 */
	public static void initAudio() {
		DovilaApi.initAudio();
	}

	/**
	 * Resets both current values to their defaults before passing them to DovilaApi.initSDK, so
	 * the recorded state matches the values the SDK was started with.
	 */
	private static void initDovilaSDK() {
		Logger.debug(TAG, "Call DovilaSDKInterface.initDovilaSDK().");
		currentBaudrate = 3;
		currentSamplerate = 44100;
		DovilaApi.initSDK(currentBaudrate, currentSamplerate);
		DovilaApi.setCmdPrefix(true);
		DovilaApi.debugModel(true);
		DovilaApi.setFileSaveMode(0);
		Logger.debug(TAG, "initDovilaSDK() finished.");
		initialized = true;
	}

	/**
	 * Unlike initDovilaSDK, this does not update currentBaudrate or currentSamplerate, so
	 * getBaudrate and getSamplerate keep their previous values.
	 */
	public static boolean initSDK(int baudRate, int sampleRate) {
		try {
			DovilaApi.initSDK(baudRate, sampleRate);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to init SDK! ==> "
					+ "DovilaSDKInterface.initSDK()");
			return false;
		}
		Logger.info(TAG, "Success: InitSDK Success," + " baudrate = " + String.valueOf(baudRate)
				+ ", samplerate = " + String.valueOf(sampleRate));
		return true;
	}

	@SuppressWarnings("rawtypes")
	public static boolean registerFileUtils(Class inputAudioUtils) {
		try {
			DovilaApi.registerFileUtils(inputAudioUtils);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG,
					"Fail: Fail to registerFileUtils! ==> "
							+ "DovilaSDKInterface.registerFileUtils()");
			return false;
		}
		Logger.info(TAG, "Success: RegisterFileUtils Success");
		return true;
	}

	public static void setAbsZero(boolean enableAbsZero) {
		try {
			DovilaApi.setAbsZero(enableAbsZero);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Disabling also raises autoCheckRunning, and enabling lowers it. While disabled, autoCheck3
	 * and autoCheckWithConfig return RESULT_NONE.
	 */
	private static void setAutoCheck(boolean flag) {
		if (flag) {
			Logger.debug(TAG, "openAutoCheck");
			autoCheckEnabled = true;
			autoCheckRunning = false;
		} else {
			Logger.debug(TAG, "closeAutoCheck");
			autoCheckEnabled = false;
			autoCheckRunning = true;
		}
	}

	/**
	 * AutoCheckTask turns the prefix off for its probe and back on afterwards, replacing any value
	 * set here.
	 */
	public static boolean setCmdPrefix(boolean enable) {
		try {
			DovilaApi.setCmdPrefix(enable);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(
					TAG,
					"Fail: Fail to setCmdPrefix! ==> "
							+ "DovilaSDKInterface.setCmdPrefix(...)");
			return false;
		}
		Logger.info(TAG, "Success: Set CmdPrefix to " + String.valueOf(enable));
		return true;
	}

	public static boolean setEndLength(int endBufferLength) {
		try {
			DovilaApi.setEndLength(endBufferLength);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to setEndLength! ==>"
					+ " DovilaSDKInterface.setEndLength(...)");
			return false;
		}
		Logger.info(TAG, "Success: set setEndLength to " + String.valueOf(endBufferLength));
		return true;
	}

	/**
	 * initDovilaSDK starts the SDK with mode 0; this replaces that value.
	 */
	public static boolean setFileSaveMode(int fileSaveMode) {
		try {
			DovilaApi.setFileSaveMode(fileSaveMode);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(
					TAG,
					"Fail: Fail to setFileSaveMode! ==> "
							+ "DovilaSDKInterface.setFileSaveMode(...)");
			return false;
		}
		Logger.info(TAG, "Success: set FileSaveMode to " + String.valueOf(fileSaveMode));
		return true;
	}

	public static boolean setInitBufferArgs(int millionSecond) {
		try {
			DovilaApi.setInitBufferArgs(millionSecond);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to setInitBufferArgs! ==>"
					+ " DovilaSDKInterface.setInitBufferArgs(...)");
			return false;
		}
		Logger.info(TAG, "Success: setInitBuffer ");
		return true;
	}

	public static boolean setInitTrackBufferArgs(int millionSecond) {
		try {
			DovilaApi.setInitTrackBufferArgs(millionSecond);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to setInitTrackBufferArgs! ==>"
					+ " DovilaSDKInterface.setInitTrackBufferArgs(...)");
			return false;
		}
		Logger.info(TAG, "Success: setInitTrackBuffer ");
		return true;
	}

	/**
	 * Switches the SDK debug model and this class's Logger together; the static initializer calls
	 * it with true.
	 */
	public static void setLog(boolean enabled) {
		if (enabled) {
			DovilaApi.debugModel(true);
			Logger.enable();
		} else {
			DovilaApi.debugModel(false);
			Logger.disable();
		}
	}

	public static boolean setMaxAmplitude(int max) {
		try {
			DovilaApi.setMaxAmplitude(max);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to setMaxAmplitude! ==>"
					+ " DovilaSDKInterface.setMaxAmplitude(...)");
			return false;
		}
		Logger.info(TAG, "Success: set MaxAmplitude to " + String.valueOf(max));
		return true;
	}

	public static boolean setMinAvailableAmplitude(int min) {
		try {
			DovilaApi.setMinAvailableAmplitude(min);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to setMinAvailableAmplitude! ==>"
					+ " DovilaSDKInterface.setMinAvailableAmplitude(...)");
			return false;
		}
		Logger.info(TAG, "Success: set MinAvailableAmplitude to " + String.valueOf(min));
		return true;
	}

	public static boolean setPlayDelay(int delayCount) {
		try {
			DovilaApi.setPlayDelay(delayCount);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(
					TAG,
					"Fail: Fail to setPlayDelay! ==> "
							+ "DovilaSDKInterface.setPlayDelay(...)");
			return false;
		}
		Logger.info(TAG, "Success: set PlayDelay to " + String.valueOf(delayCount));
		return true;
	}

	public static boolean setPreLength(int preBufferLength) {
		try {
			DovilaApi.setPreLength(preBufferLength);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "Fail: Fail to setPreLength! ==>"
					+ " DovilaSDKInterface.setPreLength(...)");
			return false;
		}
		Logger.info(TAG, "Success: set setPreLength to " + String.valueOf(preBufferLength));
		return true;
	}

	/**
	 * AutoCheckTask, autoCheck3 and autoCheckWithConfig overwrite the timeout, and AutoCheckTask
	 * leaves it at 3000 afterwards, so a value set here does not survive an auto check.
	 */
	public static boolean setTimeOut(int timeOut) {
		try {
			DovilaApi.setTimeOut(timeOut);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(
					TAG,
					"Fail: Fail to setTimeOut! ==> "
							+ "DovilaSDKInterface.setTimeOut(...)");
			return false;
		}
		Logger.info(TAG, "Success: set Timeout to " + String.valueOf(timeOut));
		return true;
	}

	/**
	 * 
	 * transCommand returns the received length, or a negative error code.
	 * 
	 */
	public static int transCommand(byte[] send, int sendLen, byte[] receive) {
		Logger.debug(TAG, "Call DovilaSDKInterface.transCommand(byte[], int, byte[])");
		int result = 0;
		// The checks run in this order, so the first failing one decides the code. For example, a
		// null send gives -11 even when receive is also invalid.
		if ((send == null) || (send.length < 5)) {
			Logger.error(TAG, "cmd is null, or too short.");
			result = ERROR_CMD_NULL;
		} else if ((receive == null) || (receive.length < 250)) {
			Logger.error(TAG, "res is null, or too short.");
			result = ERROR_RES_NULL;
		} else if ((sendLen <= 0) || (sendLen > send.length)) {
			Logger.error(TAG, "cmdLen is less than 0, or larger than length of cmd.");
			result = ERROR_CMD_LENGTH;
		} else {
			byte[] fromDevice;
			// command starts as the caller's buffer and is replaced by a 5-byte follow-up request
			// after each continuation frame. currentDataIndex counts the bytes already copied into
			// receive.
			byte[] command = send;
			int commandLen = sendLen;
			int currentDataIndex = 0;
			while (true) {
				// A fresh 300-byte buffer for each chunk keeps bytes from an earlier chunk from
				// being read as this chunk's trailer.
				fromDevice = new byte[300];
				result = DovilaApi.transCommand(command, commandLen,
						fromDevice);
				Log.d(TAG, "complete Dovila Api transCommand...");
				// Zero or a negative error from DovilaApi is returned as is, without the count of
				// chunks already copied into receive.
				if (result <= 0) {
					return result;
				}
				// Clamps a reported length to the buffer size so the trailer indexes below stay
				// inside fromDevice.
				if (result > fromDevice.length) {
					result = fromDevice.length;
				}
				// A chunk counts as a continuation frame only if it is at least 4 bytes and ends
				// with 0x88 0x81; anything else is treated as the final reply and copied as is,
				// truncated to the space left in receive. The length returned counts the earlier
				// chunks too.
				if ((result < 4)
						|| (fromDevice[(result - 2)] != (byte) 0x88)
						|| (fromDevice[(result - 1)] != (byte) 0x81)) {
					result = Math.min(result, receive.length - currentDataIndex);
					System.arraycopy(fromDevice, 0, receive,
							currentDataIndex,
							result);
					return currentDataIndex + result;
				}
				// Frame ends with a 2-byte remaining length followed by 0x88 0x81.
				int dataLen = result - 4;
				// Reads a big-endian 16-bit value from the two bytes before the trailer; masking
				// with 0xFF keeps bytes above 0x7F positive. For example, a 10-byte chunk ending
				// 01 02 88 81 gives dataLen 6 and len 258.
				int len = 256 * (0xFF & fromDevice[(result - 4)])
						+ (0xFF & fromDevice[(result - 3)]);
				// len is built from two unsigned bytes, so it is never negative, and the two
				// branches below cover every continuation frame.
				if (len > 0) {
					// overflow < 0 means the chunk fits with room left over. For example, with a
					// 260-byte receive, currentDataIndex 250 and dataLen 6, overflow is -4, so six
					// bytes are copied and another chunk is requested. With dataLen 12, overflow
					// is 2, so only 10 bytes are copied and 260 is returned.
					int overflow = currentDataIndex + dataLen - receive.length;
					if (overflow < 0) {
						System.arraycopy(fromDevice, 0, receive,
								currentDataIndex, dataLen);
						currentDataIndex += dataLen;
						// The follow-up request is F0 80 00 00, with (byte) len from the device's
						// trailer as its last byte.
						command = new byte[] { -16, -128, 0, 0,
								(byte) len };
						commandLen = 5;
						continue;
					}
					System.arraycopy(fromDevice, 0, receive,
							currentDataIndex, receive.length - currentDataIndex);
					return receive.length;
				}
				// A zero remaining length marks the last chunk: its data, without the 4 trailer
				// bytes, is appended and the running total is returned.
				if (len == 0) {
					int overflow = currentDataIndex + dataLen - receive.length;
					if (overflow < 0) {
						System.arraycopy(fromDevice, 0, receive,
								currentDataIndex, dataLen);
						return currentDataIndex + dataLen;
					}
					System.arraycopy(fromDevice, 0, receive,
							currentDataIndex, receive.length - currentDataIndex);
					return receive.length;
				}
			}
		}

		return result;
	}

	public static void uninitAudio() {
		DovilaApi.uninitAudio();
	}
}
