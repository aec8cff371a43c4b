/*
 * Exposes the audio device SDK through static methods that wrap DovilaApi and keep the current
 * baudrate code, sample rate and auto check flags in shared static fields. The static initializer
 * turns logging on and initializes the SDK with baudrate code 3 and 44100 Hz before any method
 * runs. Auto check probes the device with a fixed command, first under code 3 and then under
 * MODE_NONE, and accepts a reply whose last two bytes are 0x90 then 0x00. handleHeadSet runs that
 * check on a one-thread executor when a headset is plugged in and releases audio when it is
 * removed. transCommand joins chunked replies into one buffer.
 */
package com.cylalix.audio.driver.D;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;

import com.cylalix.audio.config.D.DovilaConfig;
import com.cylalix.audio.config.D.MobileConfig;
import com.cylalix.audio.driver.core.D.DovilaApi;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DovilaSDKInterface {
    /**
     * Result codes of autoCheck2 and autoCheckWithConfig, which AutoCheckTask maps to a Boolean.
     */
    protected static final int RESULT_SKIPPED = 1000;
    protected static final int RESULT_FAILED = 1001;
    protected static final int RESULT_SUCCESS = 1002;
    public static final String TAG = "DovilaSDKInterface";
    public static final String HEADSET_PLUG_ACTION = "Headset Plug State";
    public static final String DOVILA_STATE_ACTION = "Dovila State";
    public static final String AUTO_CHECK_ACTION = "cn.com.whty.DovilaSDKLib.AUTO_CHECK";
    /**
     * Negative codes that transCommand returns when its arguments fail validation, before anything
     * is sent.
     */
    public static final int ERR_CMD_NULL = -11;
    public static final int ERR_RES_NULL = -12;
    public static final int ERR_INVALID_LENGTH = -13;
    public static final int ERR_TRANS_FAILED = -14;
    public static final int ERR_TIMEOUT = -15;
    public static final int MODE_NONE = 0;
    /**
     * Baudrate values here are codes handed to DovilaApi; applyBaudrate accepts only this one and
     * MODE_NONE.
     */
    public static final int BAUDRATE_14700 = 3;
    public static final int SAMPLE_RATE_44100 = 44100;
    public static final int SAMPLE_RATE_22050 = 22050;
    public static final int SAMPLE_RATE_11025 = 11025;
    /**
     * Last baudrate code that DovilaApi accepted. It is updated by applyBaudrate, changeBaudrate
     * and both auto checks, and read by getBaudrate.
     */
    private static int baudrate = 3;
    private static int sampleRate = 44100;
    private static boolean autoConfigEnabled = true;
    /**
     * When false, both auto check methods return RESULT_SKIPPED without touching the device.
     */
    private static boolean autoCheckEnabled = true;
    private static int lastStatus = 0;
    private static boolean sdkInitialized = false;
    /**
     * Outcome of the most recent probe. Each auto check path and checkResponse set it together
     * with clearing checking.
     */
    protected static boolean autoCheckPassed = false;
    /**
     * True while a probe is running. setAutoCheck sets it to the opposite of the enabled flag.
     */
    private static boolean checking = false;
    /**
     * One worker thread, so submitted auto checks run one after another. handleHeadSet calls
     * shutdownNow on unplug and builds a new pool on the next plug.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);

    static {
        setLog(true);
        // The static initializer runs on first use of the class, so the SDK is set up before any
        // wrapper is called.
        initDovilaSDK();
    }

    private static void setAutoConfig(boolean enabled) {
        if (enabled) {
            DovilaLog.info(TAG, "openAutoConfig");
            autoConfigEnabled = true;
        } else {
            DovilaLog.info(TAG, "closeAutoConfig");
            autoConfigEnabled = false;
        }

    }

    /**
     * Disabling the check also marks checking as true, and enabling clears it.
     */
    private static void setAutoCheck(boolean enabled) {
        if (enabled) {
            DovilaLog.info(TAG, "openAutoCheck");
            autoCheckEnabled = true;
            checking = false;
        } else {
            DovilaLog.info(TAG, "closeAutoCheck");
            autoCheckEnabled = false;
            checking = true;
        }

    }

    /**
     * Guarded by sdkInitialized, so a second call only logs. The defaults it applies are code 3,
     * 44100 Hz, command prefix on, debug mode on and file save mode 0.
     */
    private static void initDovilaSDK() {
        DovilaLog.info(TAG, "Call DovilaSDKInterface.initDovilaSDK().");
        if (!sdkInitialized) {
            baudrate = BAUDRATE_14700;
            sampleRate = SAMPLE_RATE_44100;
            DovilaApi.initSDK(baudrate, sampleRate);
            DovilaApi.setCmdPrefix(true);
            DovilaApi.debugModel(true);
            DovilaApi.setFileSaveMode(0);
            DovilaLog.info(TAG, "initDovilaSDK() finished.");
            sdkInitialized = true;
        }

    }

    public static int getSampleRate() {
        return sampleRate;
    }

    /**
     * Tries code 3 first and MODE_NONE second. Each attempt switches the baudrate, applies the
     * stored config when auto config is enabled, sets a 2000 ms timeout and sends the probe
     * command. The first attempt whose reply ends in 0x90, 0x00 wins and fixes baudrate to that
     * code. For example, resLen 4 with res[2] == 0x90 and res[3] == 0x00 succeeds, while a
     * negative error code or a single byte fails that attempt.
     */
    static int autoCheck2(Context context) throws IOException, ParserConfigurationException, SAXException {
        if (!autoCheckEnabled) {
            return RESULT_SKIPPED;
        } else {
            DovilaLog.info(TAG, "Call DovilaSDKInterface.autoCheck().");
        }
        checking = true;
        byte cmd[] = {(byte) 0xF0, (byte) 0xC3, 0, 0, (byte) 0x04, 0, 0, 0, 0};
        byte res[] = new byte[260];
        // A failed baudrate switch ends the check at once; it does not go on to the other mode.
        if (!applyBaudrate(BAUDRATE_14700)) {
            checking = false;
            autoCheckPassed = false;
            return RESULT_FAILED;
        }
        runAutoConfig(BAUDRATE_14700, context);
        DovilaApi.setTimeOut(2000);
        int resLen = DovilaApi.transCommand(cmd, cmd.length, res);
        // The resLen >= 2 test comes first so that the two tail indexes stay inside the reply.
        if (resLen >= 2 && res[resLen - 1] == (byte) 0x00 && res[resLen - 2] == (byte) 0x90) {
            DovilaLog.info(TAG, "autoCheck() success. Current baudrate = 14700.");
            checking = false;
            autoCheckPassed = true;
            baudrate = BAUDRATE_14700;
            return RESULT_SUCCESS;
        }

        // Fall back to the 3675 baudrate.
        if (!applyBaudrate(MODE_NONE)) {
            checking = false;
            autoCheckPassed = false;
            return RESULT_FAILED;
        }
        runAutoConfig(MODE_NONE, context);
        DovilaApi.setTimeOut(2000);
        resLen = DovilaApi.transCommand(cmd, cmd.length, res);
        if (resLen >= 2 && res[resLen - 1] == (byte) 0x00 && res[resLen - 2] == (byte) 0x90) {
            DovilaLog.info(TAG, "autoCheck() success. Current baudrate = 3675.");
            checking = false;
            autoCheckPassed = true;
            baudrate = MODE_NONE;
            return RESULT_SUCCESS;
        }
        DovilaLog.warn(TAG, "autoCheck() failed. Current baudrate = 3675.");
        checking = false;
        autoCheckPassed = false;
        return RESULT_FAILED;
    }

    /**
     * Sends any command and applies the same tail test as the auto checks. On a match it logs the
     * given message and sets autoCheckPassed; in every case it clears checking.
     */
    protected static int checkResponse(byte[] cmd, byte[] res, String message) {
        int resLen = DovilaApi.transCommand(cmd, cmd.length, res);
        if (resLen >= 2) {
            if (res[resLen - 1] == (byte) 0x00 &&
                    res[resLen - 2] == (byte) 0x90) {
                DovilaLog.info(TAG, message);
                checking = false;
                autoCheckPassed = true;
                return RESULT_SUCCESS;
            }
        }
        checking = false;
        autoCheckPassed = false;
        return RESULT_FAILED;
    }

    /**
     * Config loading is skipped entirely when auto config is disabled, and the probe then runs
     * with the settings already in place.
     */
    private static void runAutoConfig(int type, Context context) throws IOException, ParserConfigurationException, SAXException {
        if (autoConfigEnabled) {
            DovilaLog.info(TAG, "Call DovilaSDKInterface.autoConfig(int).");
            DovilaConfig.autoConfigAndSetTimeout(type, context);
        }
    }

    public static void configure(String file, int type, Context context)
            throws IOException, ParserConfigurationException, SAXException {
        DovilaConfig.loadConfigFromString(file, type, context);
    }

    /**
     * Stores the track buffer argument and then restarts audio. Any exception from these three
     * steps is logged and gives false.
     */
    public static boolean setAudioTrackBuffer(int i) {
        try {
            DovilaApi.setInitTrackBufferArgs(i);
            DovilaApi.uninitAudio();
            DovilaApi.initAudio();
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.warn(TAG, "Fail: Fail to setAudioTrackBuffer! ==> DovilaSDKInterface.setAudioTrackBuffer(...)");
            return false;
        }
        DovilaLog.debug(TAG, "Success: set AudioTrackBuffer to " + String.valueOf(i));
        return true;
    }

    /**
     * Unlike autoCheck2, this method picks a single mode up front from the configs that load. Code
     * 3 is chosen when its config exists, otherwise MODE_NONE. It sends a shorter probe with a
     * 1000 ms timeout and does not retry in the other mode. It returns RESULT_FAILED when neither
     * config loads.
     */
    static int autoCheckWithConfig(Context context) throws IOException, ParserConfigurationException, SAXException {
        int result = RESULT_FAILED;

        if (!autoCheckEnabled) {
            return RESULT_SKIPPED;
        }

        MobileConfig cfg_MODE_NONE = DovilaConfig.loadConfig(MODE_NONE, context);
        MobileConfig cfg_BAUDRATE_14700 = DovilaConfig.loadConfig(BAUDRATE_14700, context);
        if (cfg_MODE_NONE == null && cfg_BAUDRATE_14700 == null) {
            return RESULT_FAILED;
        }
        if (cfg_BAUDRATE_14700 != null) {
            if (!applyBaudrate(BAUDRATE_14700)) {
                checking = false;
                autoCheckPassed = false;
                return RESULT_FAILED;
            } else {
                baudrate = BAUDRATE_14700;
            }
        } else if (cfg_MODE_NONE != null) {
            if (!applyBaudrate(MODE_NONE)) {
                checking = false;
                autoCheckPassed = false;
                return RESULT_FAILED;
            } else {
                baudrate = MODE_NONE;
            }
        }
        // checking is set only after the baudrate switch has succeeded. It is cleared again only
        // on a successful reply.
        checking = true;
        byte cmd[] = {(byte) 0xF0, (byte) 0xC3, 0, 0, 0};
        byte res[] = new byte[260];
        DovilaApi.setTimeOut(1000);
        int resLen = DovilaApi.transCommand(cmd, cmd.length, res);
        if (resLen >= 2) {
            if (res[resLen - 1] == (byte) 0x00 &&
                    res[resLen - 2] == (byte) 0x90) {
                result = RESULT_SUCCESS;
                // The log names the rate from baudrate, which the branch above has just set.
                if (baudrate == MODE_NONE) {
                    DovilaLog.info(TAG, "autoCheck() success. Current baudrate = 3675.");
                } else if (baudrate == BAUDRATE_14700) {
                    DovilaLog.info(TAG, "autoCheck() success. Current baudrate = 14700.");
                }
                checking = false;
                autoCheckPassed = true;
            }
        }
        return result;
    }

    /**
     * Stores the record buffer argument and then restarts audio. Any exception from these three
     * steps gives false.
     */
    public static boolean setAudioRecordBuffer(int i) {
        try {
            DovilaApi.setInitBufferArgs(i);
            DovilaApi.uninitAudio();
            DovilaApi.initAudio();
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.warn(TAG, "Fail: Fail to setAudioRecordBuffer! ==> DovilaSDKInterface.setAudioRecordBuffer(...)");
            return false;
        }
        DovilaLog.debug(TAG, "Success: set AudioRecordBuffer to " + String.valueOf(i));
        return true;
    }

    public static String getConfigInfo(Context context) throws IOException, ParserConfigurationException, SAXException {
        return DovilaConfig.getAssetVersion(context);
    }

    /**
     * Any code other than MODE_NONE or 3 is rejected without calling DovilaApi. The stored
     * baudrate changes only when DovilaApi reports success.
     */
    private static boolean applyBaudrate(int baudrate) {
        boolean res = false;
        DovilaLog.info(TAG, "Call DovilaSDKInterface.changeBaudrate(int)");
        if (baudrate != MODE_NONE && baudrate != BAUDRATE_14700) {
            DovilaLog.warn(TAG, "Wrong baudrate.");
        } else if (DovilaApi.changeBaudrate(baudrate)) {
            DovilaLog.info(TAG, "Change baudrate success.");
            DovilaSDKInterface.baudrate = baudrate;
            res = true;
        } else {
            DovilaLog.warn(TAG, "Change baudrate failed.");
        }
        return res;
    }

    /**
     * Applies no range check. The result reports only whether an exception occurred: if DovilaApi
     * returns false, baudrate keeps its old value but this still returns true.
     */
    public static boolean changeBaudrate(int baudrate) {
        try {
            if (DovilaApi.changeBaudrate(baudrate)) {
                DovilaSDKInterface.baudrate = baudrate;
            }
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.warn(TAG, "Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
            return false;
        }
        DovilaLog.debug(TAG, "Success:change baudrate to " + String.valueOf(baudrate));
        return true;
    }

    /**
     * As with changeBaudrate, sampleRate is stored only when DovilaApi returns true, and the
     * result is false only on an exception.
     */
    public static boolean changeSampleRate(int sampleRate) {
        try {
            if (DovilaApi.changeSampleRate(sampleRate)) {
                DovilaSDKInterface.sampleRate = sampleRate;
            }
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.warn(TAG, "Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
            return false;
        }
        DovilaLog.debug(TAG, "Success:change samplerate to " + String.valueOf(sampleRate));
        return true;
    }

    /**
     * Accepts only 44100, 22050 or 11025 Hz. Any other value is logged and returns false with no
     * DovilaApi call.
     */
    private static boolean applySampleRate(int sampleRate) {
        boolean res = false;
        DovilaLog.info(TAG, "Call DovilaSDKInterface.changeSamplerate(int)");
        if (sampleRate != SAMPLE_RATE_44100 && sampleRate != SAMPLE_RATE_22050 &&
                sampleRate != SAMPLE_RATE_11025) {
            DovilaLog.warn(TAG, "Wrong samplerate.");
        } else if (DovilaApi.changeSampleRate(sampleRate)) {
            DovilaLog.info(TAG, "Change samplerate success.");
            DovilaSDKInterface.sampleRate = sampleRate;
            res = true;
        } else {
            DovilaLog.warn(TAG, "Change samplerate failed.");
        }
        return res;
    }

    /**
     * Exceptions are printed and swallowed, so the caller cannot tell whether the debug file
     * settings took.
     */
    public static void debugFile(boolean enable, boolean saveInput, boolean saveOutput,
                                 boolean saveWave, String path) {
        try {
            DovilaApi.debugFile(enable, saveInput, saveOutput, saveWave, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void debugModel(boolean enable) {
        try {
            DovilaApi.debugModel(enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void debugModel(boolean enable, boolean debugResponseAmp, boolean logPhase) {
        try {
            DovilaApi.debugModel(enable, debugResponseAmp, logPhase);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true whenever DovilaApi.fixWave returns without throwing.
     */
    public static boolean fixWave(boolean enable) {
        boolean flag = false;
        try {
            DovilaApi.fixWave(enable);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static int getBaudrate() {
        return baudrate;
    }

    public static int getMinAmplitude() {
        return DovilaApi.getMinAmplitude();
    }

    /**
     * On an exception the initial default string is returned in place of the version.
     */
    public static String getSdkVersion() {
        String ver = "";
        try {
            ver = DovilaApi.getSdkVersion();
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.warn(TAG, "Fail: Fail to get SDK version! ==> DovilaSDKInterface.getSdkVersion()");
        }
        return ver;
    }

    /**
     * On plug it raises music volume to maximum, runs AutoCheckTask on the worker thread and
     * blocks until it finishes. Exceptions thrown inside the task reach the caller as
     * ExecutionException. On unplug it releases audio, stops the executor and always returns true.
     */
    public static boolean handleHeadSet(Context context,boolean plugged) throws InterruptedException, ExecutionException {
		DovilaLog.info(TAG,"handleHeadSet to " + plugged);
		boolean result = true;
        
        if(plugged){            
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			DovilaLog.info(TAG, "Set music volumn to max.");

            // An earlier unplug may have shut the pool down, and a shut down executor rejects new
            // tasks.
            if(executor.isShutdown())
            	executor = Executors.newFixedThreadPool(1);
            
            // Looper.prepare throws if the thread already has a Looper, so it is called only when
            // there is none.
            if(Looper.myLooper() == null)
            	Looper.prepare();

            // Run the auto check on the worker thread and wait for its result.
            java.util.concurrent.Future<Boolean> future = executor.submit(new AutoCheckTask(context));
            Boolean f = future.get();
            
            if(f == true){
            	DovilaLog.warn(TAG,"handleHeadSet() success.");
                result = true;
            } else {
            	DovilaLog.warn(TAG,"handleHeadSet() failed.");
                result = false;
            }
        } else {  
            result = true;
			DovilaApi.uninitAudio();
            executor.shutdownNow();
		}
        
        return result;
    }

    public static void initAudio() {
        DovilaApi.initAudio();
    }

    /**
     * Passes the values straight to DovilaApi. The stored baudrate and sampleRate fields are not
     * changed, so getBaudrate and getSampleRate still report the earlier values.
     */
    public static boolean initSDK(int baudrate, int sampleRate) {
        try {
            DovilaApi.initSDK(baudrate, sampleRate);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.warn(TAG, "Fail: Fail to init SDK! ==> DovilaSDKInterface.initSDK()");
            return false;
        }
        DovilaLog.debug(TAG, "Success: InitSDK Success, baudrate = " + String.valueOf(baudrate) + ", samplerate = " + String.valueOf(sampleRate));
        return true;
    }

    public static boolean registerFileUtils(Class cls) {
        try {
            DovilaApi.registerFileUtils(cls);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.warn(TAG, "Fail: Fail to registerFileUtils! ==> DovilaSDKInterface.registerFileUtils()");
            return false;
        }
        DovilaLog.debug(TAG, "Success: RegisterFileUtils Success");
        return true;
    }

    public static void setAbsZero(boolean zero) {
        try {
            DovilaApi.setAbsZero(zero);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean setCmdPrefix(boolean enable) {
        try {
            DovilaApi.setCmdPrefix(enable);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.warn(TAG, "Fail: Fail to setCmdPrefix! ==> DovilaSDKInterface.setCmdPrefix(...)");
            return false;
        }
        DovilaLog.debug(TAG, "Success: Set CmdPrefix to " + String.valueOf(enable));
        return true;
    }

    public static void setEnableAmpDecode(boolean enable) {
        DovilaApi.setEnableAmpDecode(enable);
    }

    public static boolean setEndLength(int endLength) {
        try {
            DovilaApi.setEndLength(endLength);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.warn(TAG, "Fail: Fail to setEndLength! ==> DovilaSDKInterface.setEndLength(...)");
            return false;
        }
        DovilaLog.debug(TAG, "Success: set setEndLength to " + String.valueOf(endLength));
        return true;
    }

    public static boolean setFileSaveMode(int mode) {
        try {
            DovilaApi.setFileSaveMode(mode);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.warn(TAG, "Fail: Fail to setFileSaveMode! ==> DovilaSDKInterface.setFileSaveMode(...)");
            return false;
        }
        DovilaLog.debug(TAG, "Success: set FileSaveMode to " + String.valueOf(mode));
        return true;
    }

    public static boolean setInitBufferArgs(int bufferArgs) {
        try {
            DovilaApi.setInitBufferArgs(bufferArgs);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.warn(TAG, "Fail: Fail to setInitBufferArgs! ==> DovilaSDKInterface.setInitBufferArgs(...)");
            return false;
        }
        DovilaLog.debug(TAG, "Success: setInitBuffer ");
        return true;
    }

    public static boolean setInitTrackBufferArgs(int bufferArgs) {
        try {
            DovilaApi.setInitTrackBufferArgs(bufferArgs);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.warn(TAG, "Fail: Fail to setInitTrackBufferArgs! ==> DovilaSDKInterface.setInitTrackBufferArgs(...)");
            return false;
        }
        DovilaLog.debug(TAG, "Success: setInitTrackBuffer ");
        return true;
    }

    /**
     * Switches DovilaApi debug mode and DovilaLog output together to the same state.
     */
    public static void setLog(boolean enable) {
        if (enable) {
            DovilaApi.debugModel(enable);
            DovilaLog.enable();
        } else {
            DovilaApi.debugModel(enable);
            DovilaLog.disable();
        }
    }

    public static void setMaxAmpDecodeTime(long time) {
        DovilaApi.setMaxAmpDecodeTime(time);
    }

    public static boolean setMaxAmplitude(int max) {
        try {
            DovilaApi.setMaxAmplitude(max);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.warn(TAG, "Fail: Fail to setMaxAmplitude! ==> DovilaSDKInterface.setMaxAmplitude(...)");
            return false;
        }
        DovilaLog.debug(TAG, "Success: set MaxAmplitude to " + String.valueOf(max));
        return true;
    }

    public static boolean setMinAvailableAmplitude(int min) {
        try {
            DovilaApi.setMinAvailableAmplitude(min);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.warn(TAG, "Fail: Fail to setMinAvailableAmplitude! ==> DovilaSDKInterface.setMinAvailableAmplitude(...)");
            return false;
        }
        DovilaLog.debug(TAG, "Success: set MinAvailableAmplitude to " + String.valueOf(min));
        return true;
    }

    public static boolean setPlayDelay(int delay) {
        try {
            DovilaApi.setPlayDelay(delay);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.warn(TAG, "Fail: Fail to setPlayDelay! ==> DovilaSDKInterface.setPlayDelay(...)");
            return false;
        }
        DovilaLog.debug(TAG, "Success: set PlayDelay to " + String.valueOf(delay));
        return true;
    }

    public static boolean setPreLength(int preLength) {
        try {
            DovilaApi.setPreLength(preLength);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.warn(TAG, "Fail: Fail to setPreLength! ==> DovilaSDKInterface.setPreLength(...)");
            return false;
        }
        DovilaLog.debug(TAG, "Success: set setPreLength to " + String.valueOf(preLength));
        return true;
    }

    public static boolean setTimeOut(int timeOut) {
        try {
            DovilaApi.setTimeOut(timeOut);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.warn(TAG, "Fail: Fail to setTimeOut! ==> DovilaSDKInterface.setTimeOut(...)");
            return false;
        }
        DovilaLog.debug(TAG, "Success: set Timeout to " + String.valueOf(timeOut));
        return true;
    }

    /**
     * Checks its arguments and then loops. Each reply lands in tmp; a reply ending 0x88, 0x81 is a
     * chunk whose bytes at tail-4 and tail-3 give a big-endian chunkSize. Everything before those
     * four trailer bytes is appended to res, and a follow-up command is sent. For example, a
     * 10-byte reply ending 00 20 88 81 gives chunkSize 32 and copies 6 bytes to res[0..5]. A next
     * reply of 8 bytes ending 00 00 88 81 copies 4 bytes to res[6..9] and returns 10.
     */
    public static int transCommand(byte[] cmd, int cmdLen, byte[] res) {
        DovilaLog.info(TAG, "Call DovilaSDKInterface.transCommand(byte[], int, byte[])");

        // Each single reply must fit these 300 bytes; res only collects the joined data.
        byte[] tmp = new byte[300];
        if(cmd == null || cmd.length < 5) {
            DovilaLog.warn(TAG, "cmd is null, or too short.");
            return ERR_CMD_NULL;
        }
        // res must hold at least 250 bytes, and the joined output is cut at res.length.
        if(res == null || res.length < 250) {
            DovilaLog.warn(TAG, "res is null, or too short.");
            return ERR_RES_NULL;
        }
        if(cmdLen <= 0 || cmdLen > cmd.length) {
            DovilaLog.warn(TAG, "cmdLen is less than 0, or larger than length of cmd.");
            return ERR_INVALID_LENGTH;
        }
        
        byte[] cmdToSend = cmd;
        // posTmp counts the bytes already stored in res, so it is also the length returned once
        // the loop stops.
        int posTmp = 0;             // pos where next chunk data should be put in res[].
        
        int tmpResLen = 0;
        while(true) {
            // Send cmd, receive response chunk into tmp[].
            tmpResLen = DovilaApi.transCommand(cmdToSend, cmdLen, tmp);
            Log.d(TAG, "complete Dovila Api transCommand...");

            // Zero or negative results from DovilaApi are passed back unchanged, and anything
            // already copied into res is discarded.
            if(tmpResLen <= 0) {    // Fail to transCommand.
                return tmpResLen;
            } else {    // Success to transCommand.
                if(tmp[tmpResLen - 2] == (byte)0x88 && tmp[tmpResLen - 1] == (byte)0x81) {   // chunk
                    // The low byte is masked so its sign bit is not extended; for example, bytes
                    // 0x01 and 0xF0 give 0x01F0 = 496.
                    int chunkSize = (tmp[tmpResLen - 4] << 8) | (tmp[tmpResLen - 3] & 0x00ff);
                    if(chunkSize > 0) {
                        int restlen = tmpResLen - 4;
                        tmpResLen = posTmp + tmpResLen - 4;
                        // Here tmpResLen holds the total length after this chunk. If that total
                        // would reach res.length, only the free tail of res is filled and
                        // res.length is returned.
                        if(tmpResLen < res.length){
                            posTmp = posTmp + restlen;
                            System.arraycopy(tmp, 0, res, posTmp - restlen, restlen);
                            // The follow-up command carries only the low byte of chunkSize in its
                            // last position.
                            cmdToSend = new byte[] {(byte)0xF0, (byte)0x80, 0, 0, (byte) chunkSize};
                            cmdLen = cmdToSend.length;
                        } else {
                            tmpResLen = res.length - posTmp ;
                            System.arraycopy(tmp, 0, res, posTmp, tmpResLen);
                            return posTmp + tmpResLen;                            
                        }
                    } else if(chunkSize == 0) { // receive chunk data finished.
                        int restlen = tmpResLen - 4;
                        tmpResLen = posTmp + restlen;
                        if(tmpResLen < res.length){
                            System.arraycopy(tmp, 0, res, posTmp, restlen);
                            return tmpResLen;
                        } else {
                           tmpResLen = res.length - posTmp ;
                           System.arraycopy(tmp, 0, res, posTmp, tmpResLen);
                           return posTmp + tmpResLen; 
                        }
                    }
                } else {    // common response.
                    // It follows any chunks already in res and is cut to the space left there.
                    tmpResLen = Math.min(tmpResLen, res.length - posTmp);
                    // For a reply with no chunk trailer, all its bytes, including its own last
                    // two, are copied.
                    System.arraycopy(tmp, 0, res, posTmp, tmpResLen);
                    return posTmp + tmpResLen;
                }
            }
        }
    }

    public static void uninitAudio() {
        DovilaApi.uninitAudio();
    }

}
