/*
 * Applies per-model audio settings to the audio driver, reading them from bundled XML assets or
 * from an XML string. Calls go through DovilaApi, or, after setReflectTarget, through same-named
 * static methods found by reflection. loadConfig parses the asset chosen by device type 0 or 3
 * into a MobileConfig for the current Build.MODEL and caches it per type. autoConfig and
 * configureDevice hand that config to doConfig, which pushes each value that is not "n" and
 * records success in configStatus. configStatus and currentType are shared static state, so
 * getConfigValues only answers after a successful doConfig and follows the type configured last.
 */
package com.cylalix.audio.config.II;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.cylalix.audio.driver.core.II.DovilaApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Every member is static and nothing here reads Activity state, so the class is used through its
 * static methods without an instance.
 */
public class DovilaConfig extends Activity {
    /**
     * Per-type cache of the config matched to this model. loadConfig and loadConfigFromString
     * overwrite it, possibly with null when no entry matches. autoConfig and verifyAutoConfig read
     * it and parse the asset only while it is null.
     */
    private static MobileConfig cachedConfig3675;
    private static MobileConfig cachedConfig14700;
    private static final String CONFIG_FILE_3675 = "II/mobileConfig3675.xml";
    private static final String CONFIG_FILE_14700 = "II/mobileConfig14700.xml";

    public static final int RESULT_SUCCESS = 1;
    private static final int RESULT_NO_CHANGE = -1;
    private static final int RESULT_INVALID_TYPE = -2;
    private static final int RESULT_ERROR = 2;

    private static final boolean DEBUG_MODE = false;

    private static final boolean ENABLE_DEFAULT = true;

    private static final int DEVICE_TYPE_DEFAULT = 0;
    private static final int DEVICE_TYPE_14700 = 3;
    /**
     * When useReflection is true, every apply helper and transCommand call looks its method up by
     * name with getDeclaredMethod. The target class must therefore declare those methods itself,
     * because inherited ones are not found.
     */
    private static boolean useReflection = false;
    private static Class reflectTarget = null;
    /**
     * Stays -1 until doConfig completes; doConfig sets 1 only after every required step passes.
     * Failed steps, and the error paths of autoConfig, verifyAutoConfig and configureDevice, put
     * it back to -1.
     */
    private static int configStatus = -1;
    /**
     * Device type of the last autoConfig or verifyAutoConfig with a valid type, of a
     * configureDevice branch whose baud-rate change succeeded, or of loadConfigFromString;
     * getConfigValues treats any value other than 0 as type 3.
     */
    private static int currentType = DEVICE_TYPE_DEFAULT;

    /**
     * Routes later calls back to DovilaApi; reflectTarget is cleared too, so setReflectTarget must
     * be called again to use reflection.
     */
    public static void reset() {
        useReflection = false;
        reflectTarget = null;
    }

    /**
     * Switches every driver call to reflection on targetClass; a null class makes each helper fail
     * through a caught exception and return false.
     */
    public static void setReflectTarget(Class targetClass) {
        useReflection = true;
        reflectTarget = targetClass;
    }

    // 依次应用各项配置，任一项失败即返回-1
    protected static int checkConfigValues(MobileConfig config) {
        // A value of "n" skips that setting; any other value must parse as an integer, or
        // Integer.valueOf throws NumberFormatException out of this method. Settings applied before
        // a failing step stay applied, since nothing is rolled back. Unlike doConfig, this leaves
        // configStatus untouched and skips ResponseDelayFir and the trailing ResponseDelay and
        // ResponsePreLength commands.
        int status = 1;
        if ((!config.getMinAmplitude().equals("n")) && (!applyMinAmplitude(Integer.valueOf(config.getMinAmplitude()).intValue())))
            return -1;
        if ((!config.getPCMBuffer().equals("n")) && (!applyPcmBuffer(Integer.valueOf(config.getPCMBuffer()).intValue())))
            return -1;
        if ((!config.getSampleRate().equals("n")) && (!applySampleRate(Integer.valueOf(config.getSampleRate()).intValue())))
            return -1;
        if ((!config.getTimeout().equals("n")) && (!applyTimeout(Integer.valueOf(config.getTimeout()).intValue())))
            return -1;

        if ((!config.getPlayDelay().equals("n")) && (!applyPlayDelay(Integer.valueOf(config.getPlayDelay()).intValue())))
            return -1;

        if ((!config.getInitTrackArgs().equals("n")) && (!applyInitTrackBufferArgs(Integer.valueOf(config.getInitTrackArgs()).intValue())))
            return -1;

        if ((!config.getMaxAmplitude().equals("n")) && (!applyMaxAmplitude(Integer.valueOf(config.getMaxAmplitude()).intValue())))
            return -1;
        if (!config.getPreLength().equals("n"))
            if (!applyPreLength(Integer.valueOf(config.getPreLength()).intValue()))
                return -1;
        if (!config.getEndLength().equals("n"))
            if (!applyEndLength(Integer.valueOf(config.getEndLength()).intValue()))
                return -1;
        return status;
    }

    protected static int doConfig(MobileConfig config) {
        int status = 1;
        // Cleared first so that a failing step, or an exception thrown out of this method, leaves
        // configStatus at -1 for getConfigValues.
        configStatus = -1;

        if ((!config.getMinAmplitude().equals("n")) && (!applyMinAmplitude(Integer.valueOf(config.getMinAmplitude()).intValue())))
            return -1;
        if ((!config.getPCMBuffer().equals("n")) && (!applyPcmBuffer(Integer.valueOf(config.getPCMBuffer()).intValue())))
            return -1;
        if ((!config.getSampleRate().equals("n")) && (!applySampleRate(Integer.valueOf(config.getSampleRate()).intValue())))
            return -1;

            // ResponseDelayFir goes out as a device command through applyResponseDelay. A
            // transCommand result of zero or less therefore fails the whole configuration here,
            // unlike the later ResponseDelay.
            if ((!config.getResponseDelayFir().equals("n")) && (!applyResponseDelay(Integer.valueOf(config.getResponseDelayFir()).intValue())))
                return -1;

        if ((!config.getTimeout().equals("n")) && (!applyTimeout(Integer.valueOf(config.getTimeout()).intValue())))
            return -1;
        if ((!config.getPlayDelay().equals("n")) && (!applyPlayDelay(Integer.valueOf(config.getPlayDelay()).intValue())))
            return -1;

        if ((!config.getInitTrackArgs().equals("n")) && (!applyInitTrackBufferArgs(Integer.valueOf(config.getInitTrackArgs()).intValue())))
            return -1;

        if ((!config.getMaxAmplitude().equals("n")) && (!applyMaxAmplitude(Integer.valueOf(config.getMaxAmplitude()).intValue())))
            return -1;
        if (!config.getPreLength().equals("n"))
            if (!applyPreLength(Integer.valueOf(config.getPreLength()).intValue()))
                return -1;
        if (!config.getEndLength().equals("n"))
            if (!applyEndLength(Integer.valueOf(config.getEndLength()).intValue()))
                return -1;
        wrapCommand(new byte[]{});
        // 下面两项的结果不影响返回值
        for (int i = 0; i < 2; i++) {
            if (!config.getResponseDelay().equals("n"))
                applyResponseDelay(Integer.valueOf(config.getResponseDelay()).intValue());
            if (!config.getResponsePreLength().equals("n"))
                applyResponsePreLength(Integer.valueOf(config.getResponsePreLength()).intValue());
        }
        configStatus = status;
        return status;
    }

    /**
     * After storing the argument, the audio layer is uninitialized and initialized again. If
     * initAudio throws, the method returns false with uninitAudio already done. Any exception,
     * including a failed reflection lookup, is printed and turned into false.
     */
    private static boolean applyInitTrackBufferArgs(int value) {
        boolean bool = true;
        try {
            if (!useReflection) {
                DovilaApi.setInitTrackBufferArgs(value);
                DovilaApi.uninitAudio();
                DovilaApi.initAudio();
            } else if (useReflection) {
                // invoke gets reflectTarget as receiver, which Java ignores for static methods.
                // The named methods must therefore be static, or invoke throws and the helper
                // returns false.
                reflectTarget.getDeclaredMethod("setInitTrackBufferArgs", new Class[]{Integer.TYPE}).invoke(reflectTarget, new Object[]{Integer.valueOf(value)});
                reflectTarget.getDeclaredMethod("uninitAudio", new Class[]{}).invoke(reflectTarget, new Object[]{});
                reflectTarget.getDeclaredMethod("initAudio", new Class[]{}).invoke(reflectTarget, new Object[]{});
            }
        } catch (Exception e) {
            e.printStackTrace();
            bool = false;
        }

        return bool;
    }

    /**
     * Sets the value directly with no re-init; any exception yields false.
     */
    private static boolean applyMaxAmplitude(int value) {
        boolean bool = true;
        try {
            if (!useReflection)
                DovilaApi.setMaxAmplitude(value);
            else if (useReflection)
                reflectTarget.getDeclaredMethod("setMaxAmplitude", new Class[]{Integer.TYPE}).invoke(reflectTarget, new Object[]{Integer.valueOf(value)});
        } catch (Exception e) {
            e.printStackTrace();
            bool = false;
        }

        return bool;
    }


    /**
     * Same set, uninit and init sequence as applyInitTrackBufferArgs, but through
     * setInitBufferArgs. doConfig calls it right after MinAmplitude, so the re-init happens before
     * the sample rate changes.
     */
    private static boolean applyPcmBuffer(int pcmBuffer) {
        boolean flag = true;
        try {
            if (!useReflection) {
                DovilaApi.setInitBufferArgs(pcmBuffer);
                DovilaApi.uninitAudio();
                DovilaApi.initAudio();
            } else if (useReflection) {
                reflectTarget.getDeclaredMethod("setInitBufferArgs", new Class[]{Integer.TYPE}).invoke(reflectTarget, new Object[]{Integer.valueOf(pcmBuffer)});
                reflectTarget.getDeclaredMethod("uninitAudio", new Class[]{}).invoke(reflectTarget, new Object[]{});
                reflectTarget.getDeclaredMethod("initAudio", new Class[]{}).invoke(reflectTarget, new Object[]{});
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }


    /**
     * Plain setter with no re-init; it is the first step in both doConfig and checkConfigValues.
     */
    private static boolean applyMinAmplitude(int mincaptureamplitude) {
        boolean flag = true;
        try {
            if (!useReflection) {
                DovilaApi.setMinAvailableAmplitude(mincaptureamplitude);
            } else if (useReflection) {
                reflectTarget.getDeclaredMethod("setMinAvailableAmplitude", new Class[]{Integer.TYPE}).invoke(reflectTarget, new Object[]{Integer.valueOf(mincaptureamplitude)});
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Plain setter; an exception becomes false and stops the calling sequence.
     */
    private static boolean applyPlayDelay(int playdelay) {
        boolean bool = true;
        try {
            if (!useReflection)
                DovilaApi.setPlayDelay(playdelay);
            else if (useReflection) {
                reflectTarget.getDeclaredMethod("setPlayDelay", new Class[]{Integer.TYPE}).invoke(reflectTarget, new Object[]{Integer.valueOf(playdelay)});
            }
        } catch (Exception e) {
            e.printStackTrace();
            bool = false;
        }
        return bool;
    }

    /**
     * Sends the value as a seven-byte command built by fillCommandHeader with command code 0, and
     * passes a separate seven-byte reply buffer.
     */
    private static boolean applyResponseDelay(int responsedelay) {
        System.out.println("call setResponseDelay(" + responsedelay + ")");
        boolean flag = true;
        try {
            byte[] cmd = new byte[7];
            byte[] ctdbtxt = new byte[7];
            fillCommandHeader(cmd, 0, responsedelay);
            int i = 0;
            // The parameter is reused to hold transCommand's return value; a result of zero or
            // less counts as failure.
            if (!useReflection)
                responsedelay = DovilaApi.transCommand(cmd, cmd.length, ctdbtxt);
            else if (useReflection)
                responsedelay = ((Integer) reflectTarget.getDeclaredMethod("transCommand", new Class[]{byte[].class, Integer.TYPE, byte[].class}).invoke(reflectTarget, new Object[]{cmd, Integer.valueOf(cmd.length), ctdbtxt})).intValue();
            else
                responsedelay = i;
            if (responsedelay <= 0)
                flag = false;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Builds its command with buildLengthCommand and gives transCommand a 260-byte reply buffer.
     * As in applyResponseDelay, a return of zero or less gives false, but doConfig ignores that
     * result.
     */
    private static boolean applyResponsePreLength(int value) {
        System.out.println("call setResponsePreLength(" + value + ")");
        byte[] ctdbtxt = new byte[260];
        byte[] cmd = buildLengthCommand(value);
        boolean flag = true;
        try {
            int i = 0;
            if (!useReflection) {
                value = DovilaApi.transCommand(cmd, cmd.length, ctdbtxt);
            } else if (useReflection) {
                value = ((Integer) reflectTarget.getDeclaredMethod("transCommand", new Class[]{byte[].class, Integer.TYPE, byte[].class}).invoke(reflectTarget, new Object[]{cmd, Integer.valueOf(cmd.length), ctdbtxt})).intValue();
            } else {
                value = i;
            }
            if (value <= 0)
                flag = false;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }


    /**
     * Calls changeSampleRate; doConfig runs it before the timeout and play-delay steps.
     */
    private static boolean applySampleRate(int samplerate) {
        boolean flag = true;
        try {
            if (!useReflection) {
                DovilaApi.changeSampleRate(samplerate);
            } else if (useReflection) {
                reflectTarget.getDeclaredMethod("changeSampleRate", new Class[]{Integer.TYPE}).invoke(reflectTarget, new Object[]{Integer.valueOf(samplerate)});
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Builds a seven-byte command: five fixed header bytes, then the value as two big-endian
     * bytes. For 300 the tail is 0x01, 0x2C (1 and 44); for 100 it is 0 and 100. Values above
     * 65535 keep only their low 16 bits, so 70000 becomes 0x11, 0x70.
     */
    public static byte[] buildLengthCommand(int value) {
        int i = 255;
        byte[] cmd = new byte[7];
        cmd[0] = -16;
        cmd[1] = -57;
        cmd[2] = 0;
        cmd[3] = 0;
        cmd[4] = 2;
        // For 0 through 65535 both branches give the same bytes; 255 yields 0 and (byte) 0xFF
        // either way. A negative value takes this branch and sends only its low byte, so -1 gives
        // 0 and -1.
        if (value < i) {
            cmd[5] = 0;
            cmd[6] = ((byte) value);
        } else {
            cmd[5] = ((byte) (value >> 8 & 0xFF));
            cmd[6] = ((byte) (value & 0xFF));
        }
        return cmd;
    }

    /**
     * Puts a five-byte header before the payload, with the payload length as the header's last
     * byte. An empty payload gives a five-byte array whose length byte is 0.
     */
    public static byte[] wrapCommand(byte[] payload) {
        byte[] cmd = new byte[payload.length + 5];
        cmd[0] = -16;
        cmd[1] = -61;
        cmd[2] = 0;
        cmd[3] = 0;
        // The cast keeps the low eight bits, so a 256-byte payload is labelled 0 and a 200-byte
        // one reads back as -56.
        cmd[4] = ((byte) payload.length);
        for (int i = 0; i < payload.length; i++)
            cmd[(i + 5)] = payload[i];
        return cmd;
    }

    /**
     * Returns doConfig's result (1 or -1), -2 for an unknown type, or 2 when no entry matches this
     * model or doConfig throws. IOException and parser errors from loadConfig propagate before any
     * timeout change.
     */
    public static int autoConfig(int type, Context context)  throws IOException, ParserConfigurationException, SAXException {
        MobileConfig mobileConfig;
        if (type == DEVICE_TYPE_DEFAULT) {
            Log.d("DovilaConfig", "autoConfig 3675!");
            mobileConfig = (cachedConfig3675==null) ? loadConfig(type,context) : cachedConfig3675;
        } else if (type == DEVICE_TYPE_14700) {
            Log.d("DovilaConfig", "autoConfig 14700!");
            mobileConfig = (cachedConfig14700==null) ? loadConfig(type,context) : cachedConfig14700;
        } else {
            configStatus = -1;
            return RESULT_INVALID_TYPE;
        }
        currentType = type;
        // A 1000 timeout is set for the duration of configuration and 3000 (or the config's own
        // Timeout) is restored on every path, including through finally after a successful return.
        DovilaApi.setTimeOut(1000);
        if(mobileConfig != null) {
            try {
                return doConfig(mobileConfig);
            } catch (Exception e) {
                e.printStackTrace();
                configStatus = -1;
            } finally {
                DovilaApi.setTimeOut(3000);
                // the config's own timeout stands after the restore
                if (String.valueOf(mobileConfig.getTimeout()).matches("\\d{1,9}"))
                    applyTimeout(Integer.parseInt(mobileConfig.getTimeout()));
            }
        } else {
            DovilaApi.setTimeOut(3000);
            configStatus = -1;
        }

        // Reached only after doConfig threw or no config matched, and configStatus is already -1
        // on both paths.
        return RESULT_ERROR;

    }


    /**
     * Same loading and timeout handling as autoConfig, but values go through checkConfigValues. A
     * successful run returns 1 without setting configStatus. Only the exception, invalid-type and
     * no-config paths set it to -1.
     */
    public static int verifyAutoConfig(int type, Context context)  throws IOException, ParserConfigurationException, SAXException {
        MobileConfig mobileConfig;
        if (type == DEVICE_TYPE_DEFAULT) {
            Log.d("DovilaConfig", "autoConfig 3675!");
            mobileConfig = (cachedConfig3675==null) ? loadConfig(type,context) : cachedConfig3675;
        } else if (type == DEVICE_TYPE_14700) {
            Log.d("DovilaConfig", "autoConfig 14700!");
            mobileConfig = (cachedConfig14700==null) ? loadConfig(type,context) : cachedConfig14700;
        } else {
            configStatus = -1;
            return RESULT_INVALID_TYPE;
        }
        currentType = type;
        DovilaApi.setTimeOut(1000);
        if(mobileConfig != null) {
            try {
                return checkConfigValues(mobileConfig);
            } catch (Exception e) {
                e.printStackTrace();
                configStatus = -1;
            } finally {
                DovilaApi.setTimeOut(3000);
                // the config's own timeout stands after the restore
                if (String.valueOf(mobileConfig.getTimeout()).matches("\\d{1,9}"))
                    applyTimeout(Integer.parseInt(mobileConfig.getTimeout()));
            }

        } else {
            DovilaApi.setTimeOut(3000);
            configStatus = -1;
        }
        return RESULT_ERROR;
    }

    // 先尝试14700，再视配置尝试3675；返回doConfig的结果，均未成功时返回2
    public static int configureDevice(Context context)  throws IOException, ParserConfigurationException, SAXException {
        String model = Build.MODEL;
        // Primeiro 14700
        MobileConfig mobileConfig = loadConfig(DEVICE_TYPE_14700, context);
        boolean config3675Only = false;
        int config_result = RESULT_ERROR;
        if(mobileConfig != null) {
            // Only the value "s", in either case, sets this flag, and this flag is the only way
            // the 3675 attempt below can run.
            config3675Only = "s".equals(mobileConfig.get_support_3675_only().toLowerCase())?true:false;
            // 44100 is used when SampleRate is "n"; a non-numeric value throws
            // NumberFormatException out of configureDevice.
            int sample_rate = 44100;
            if (!"n".equals(mobileConfig.getSampleRate())) {
                sample_rate = Integer.valueOf(mobileConfig.getSampleRate());
            }
            DovilaApi.initSDK(DEVICE_TYPE_14700, sample_rate);
            // When changeBaudrate succeeds, the 14700 path is final: doConfig's 1 or -1 is
            // returned and the 3675 config is never loaded.
            if (DovilaApi.changeBaudrate(DEVICE_TYPE_14700)) {
                // assume configuração OK e retorna
                currentType = DEVICE_TYPE_14700;
                config_result = doConfig(mobileConfig);
                return config_result;
            }
        }

        // Se falhou ou só para 3675, tenta 3675
        mobileConfig = loadConfig(DEVICE_TYPE_DEFAULT, context);
        // The 3675 attempt needs three things: the flag from the 14700 entry, a matching 3675
        // entry, and a SampleRate that is not "n". If the 14700 asset had no entry for this model,
        // the flag stays false and this returns 2.
        if(!config3675Only || mobileConfig == null || "n".equals(mobileConfig.getSampleRate())) {
            // Both exits that return 2 leave the SDK initialized for type 3 at 44100.
            DovilaApi.initSDK(DEVICE_TYPE_14700, 44100);
            configStatus = -1;
            return RESULT_ERROR;
        }
        DovilaApi.initSDK(DEVICE_TYPE_DEFAULT, Integer.valueOf(mobileConfig.getSampleRate()));
        if(DovilaApi.changeBaudrate(DEVICE_TYPE_DEFAULT)) {
            currentType = DEVICE_TYPE_DEFAULT;
            config_result = doConfig(mobileConfig);
            return config_result;
        }

        DovilaApi.initSDK(DEVICE_TYPE_14700, 44100);
        configStatus = -1;

        return RESULT_ERROR;
    }


    /**
     * Used for the config's Timeout step and for the restore in autoConfig and verifyAutoConfig,
     * where its result is ignored.
     */
    private static boolean applyTimeout(int timeout) {
        boolean bool = true;
        try {
            if (!useReflection)
                DovilaApi.setTimeOut(Integer.valueOf(timeout));
            else if (useReflection)
                reflectTarget.getDeclaredMethod("setTimeOut", new Class[]{Integer.TYPE}).invoke(reflectTarget, new Object[]{Integer.valueOf(timeout)});
        } catch (Exception e) {
            e.printStackTrace();
            bool = false;
        }
        return bool;
    }

    /**
     * The stream is closed in finally, so it is released even when parse throws.
     */
    private static void parseAsset(XMLReader xmlReader, AssetManager assetManager, String path)
            throws IOException, SAXException {
        InputStream in = assetManager.open(path);
        try {
            xmlReader.parse(new InputSource(in));
        } finally {
            in.close();
        }
    }

    /**
     * 加载指定配置文件中的配置信息。
     *
     * @param type         决定加载哪一个配置文件. <br>
     *                     0为加载3675配置文件.<br>
     *                     3为加载14700配置文件.<br>
     *                     其它返回null
     * @param context      上下文
     * @return 当前机型的配置，未找到时为null
     */
    public static MobileConfig loadConfig(int type, Context context)
            throws IOException, ParserConfigurationException, SAXException {
        // Each call builds a new parser and handler and re-reads the asset. The handler's result
        // replaces that type's cache even when null, so a config set by loadConfigFromString is
        // replaced. Other types return null without touching either cache.
        MobileConfig mobileConfig = null;
        MobileConfigHandler handler;
        XMLReader xmlReader;
        AssetManager assetManager = context.getAssets();

        if(type == DEVICE_TYPE_DEFAULT){
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser saxParser = spf.newSAXParser();
            xmlReader = saxParser.getXMLReader();
            handler = new MobileConfigHandler();
            xmlReader.setContentHandler(handler);
            parseAsset(xmlReader, assetManager, CONFIG_FILE_3675);
            cachedConfig3675 = handler.getCurrentConfig();
            mobileConfig = cachedConfig3675;
        }else if(type == DEVICE_TYPE_14700){
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser saxParser = spf.newSAXParser();
            xmlReader = saxParser.getXMLReader();
            handler = new MobileConfigHandler();
            xmlReader.setContentHandler(handler);
            parseAsset(xmlReader, assetManager, CONFIG_FILE_14700);
            cachedConfig14700 = handler.getCurrentConfig();
            mobileConfig = cachedConfig14700;
        }else{
            Log.d("DovilaConfig", "getConfigInfo finish...");
        }
        return mobileConfig;
    }

    /**
     * 查看配置文件中所支持的所有型号机器的配置信息。
     *
     * @param type    决定加载哪一个配置文件, 0为加载3675配置文件, 3为加载14700配置文件, 其它返回null。
     * @param context 上下文
     * @return 当前机型的配置列表
     */
    public static List getAllConfigInfo(int type, Context context)
            throws IOException, ParserConfigurationException, SAXException {

        MobileConfigHandler handler;
        // The handler collects only entries whose model attribute equals Build.MODEL. The list
        // therefore holds this model's entries, possibly none, not every model in the file. Unlike
        // loadConfig, this leaves the caches alone.
        List mobileConfigList = null;
        XMLReader xmlReader;
        AssetManager assetManager = context.getAssets();
        if(type == DEVICE_TYPE_DEFAULT){
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser saxParser = spf.newSAXParser();
            xmlReader = saxParser.getXMLReader();
            handler = new MobileConfigHandler();
            xmlReader.setContentHandler(handler);
            parseAsset(xmlReader, assetManager, CONFIG_FILE_3675);
            mobileConfigList = handler.getConfigList();
        }else if(type == DEVICE_TYPE_14700){
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser saxParser = spf.newSAXParser();
            xmlReader = saxParser.getXMLReader();
            handler = new MobileConfigHandler();
            xmlReader.setContentHandler(handler);
            parseAsset(xmlReader, assetManager, CONFIG_FILE_14700);
            mobileConfigList = handler.getConfigList();
        }else{
            Log.d("DovilaConfig", "getConfigInfo finish...");
        }
        return mobileConfigList;
    }

    /**
     * Same layout and value encoding as buildLengthCommand, except the second header byte is -58
     * instead of -57. It matches what fillCommandHeader writes for command code 0.
     */
    public static byte[] buildSetLengthCommand(int value) {
        int i = 255;
        byte[] cmd = new byte[7];
        cmd[0] = -16;
        cmd[1] = -58;
        cmd[2] = 0;
        cmd[3] = 0;
        cmd[4] = 2;
        if (value < i) {
            cmd[5] = 0;
            cmd[6] = ((byte) value);
        } else {
            cmd[5] = ((byte) (value >> 8 & 0xFF));
            cmd[6] = ((byte) (value & 0xFF));
        }
        return cmd;
    }

    public static String[] getConfigValues(Context context)
            throws IOException, ParserConfigurationException, SAXException {

        String[] configValues = null;
        MobileConfig cfg = null;
        // Returns null unless the last doConfig succeeded.
        if (configStatus != -1) {
            // Values come from re-parsing the asset, not from the config doConfig used, and
            // loadConfig also replaces that type's cache. The eight values follow doConfig's order
            // without PreLength, EndLength, ResponseDelay and ResponsePreLength, and "n" entries
            // are returned as they are.
            if (currentType == DEVICE_TYPE_DEFAULT) {
                cfg = loadConfig(DEVICE_TYPE_DEFAULT, context);
                configValues = new String[]{cfg.getMinAmplitude(), cfg.getPCMBuffer(), cfg.getSampleRate(),
                        cfg.getResponseDelayFir(), cfg.getTimeout(), cfg.getPlayDelay(),
                        cfg.getInitTrackArgs(), cfg.getMaxAmplitude()};
            } else {
                cfg = loadConfig(DEVICE_TYPE_14700, context);
                configValues = new String[]{cfg.getMinAmplitude(), cfg.getPCMBuffer(), cfg.getSampleRate(),
                        cfg.getResponseDelayFir(), cfg.getTimeout(), cfg.getPlayDelay(),
                        cfg.getInitTrackArgs(), cfg.getMaxAmplitude()};
            }
        }
        return configValues;
    }

    /**
     * Always reads the 3675 asset, whatever currentType is, and returns its version attribute.
     * Without a version element the result is the string "null".
     */
    public static String getAssetVersion(Context context)
            throws IOException, ParserConfigurationException, SAXException {
        MobileConfigHandler handler;
        XMLReader xmlReader;
        AssetManager assetManager = context.getAssets();

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser saxParser = spf.newSAXParser();
        xmlReader = saxParser.getXMLReader();
        handler = new MobileConfigHandler();
        xmlReader.setContentHandler(handler);
        parseAsset(xmlReader, assetManager, CONFIG_FILE_3675);
        return handler.getVersion() + "";
    }

    public static String getVersion() {
        return "V1.00.00.B1172";
    }

    public static void loadConfigFromString(String xmlString, int type, Context context) throws IOException, ParserConfigurationException, SAXException {
        MobileConfig mobileConfig;
        MobileConfigHandler handler;
        XMLReader xmlReader;

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser saxParser = spf.newSAXParser();
        xmlReader = saxParser.getXMLReader();
        handler = new MobileConfigHandler();
        xmlReader.setContentHandler(handler);
        StringReader ssr = new StringReader(xmlString);
        xmlReader.parse(new InputSource(ssr));
        // currentType is set before the type is checked, so an unknown type still changes it while
        // caching nothing.
        currentType = type;
        if(type == DEVICE_TYPE_DEFAULT){
            cachedConfig3675 = handler.getCurrentConfig();
            // Only the exact text "true" triggers autoConfig, which then finds this config in the
            // cache; its return value is discarded.
            if (cachedConfig3675 != null && cachedConfig3675.getImmediate().equals("true")) {
                autoConfig(type,context);
            }
        }else if(type == DEVICE_TYPE_14700){
            cachedConfig14700 = handler.getCurrentConfig();
            if (cachedConfig14700 != null && cachedConfig14700.getImmediate().equals("true")) {
                autoConfig(type,context);
            }
        }
    }


    /**
     * Writes into the caller's array, which needs at least seven elements. commandCode goes in
     * byte 3 and the value in bytes 5 and 6, big-endian as in buildLengthCommand.
     */
    private static void fillCommandHeader(byte[] cmd, int commandCode, int value) {
        int i = 255;
        cmd[0] = -16;
        cmd[1] = -58;
        cmd[2] = 0;
        cmd[3] = ((byte) commandCode);
        cmd[4] = 2;
        if (value < i) {
            cmd[5] = 0;
            cmd[6] = ((byte) value);
        } else {
            cmd[5] = ((byte) (value >> 8 & 0xFF));
            cmd[6] = ((byte) (value & 0xFF));
        }
    }


    /**
     * Plain setter; in doConfig PreLength runs after MaxAmplitude and before EndLength.
     */
    private static boolean applyPreLength(int prelength) {
        boolean bool = true;
        try {
            if (!useReflection)
                DovilaApi.setPreLength(prelength);
            else if (useReflection)
                reflectTarget.getDeclaredMethod("setPreLength", new Class[]{Integer.TYPE}).invoke(reflectTarget, new Object[]{Integer.valueOf(prelength)});
        } catch (Exception e) {
            e.printStackTrace();
            bool = false;
        }
        return bool;
    }

    /**
     * Last required step of doConfig and checkConfigValues; a false here still leaves every
     * earlier setting applied.
     */
    private static boolean applyEndLength(int endlength) {
        boolean bool = true;
        try {
            if (!useReflection)
                DovilaApi.setEndLength(endlength);
            else if (useReflection)
                reflectTarget.getDeclaredMethod("setEndLength", new Class[]{Integer.TYPE}).invoke(reflectTarget, new Object[]{Integer.valueOf(endlength)});
        } catch (Exception e) {
            e.printStackTrace();
            bool = false;
        }
        return bool;
    }


    /**
     * Prints 0 to standard output and does nothing else.
     */
    public static void main(String[] args) {
        System.out.print(0);
    }

}
