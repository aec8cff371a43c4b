/*
 * Reads per-phone audio settings from XML assets and pushes them into the audio driver. loadConfig
 * and its siblings parse an asset with MobileConfigHandler, which keeps only entries for the
 * running Build.MODEL, and cache the result per device id. initConfig, autoConfig and
 * autoValidateConfig pick a config and hand it to doConfig or validateConfig, which feed each
 * field through an apply method. Each apply method calls DovilaApi directly or, after
 * setTargetClass, a method of the same name declared on the given class, by reflection. All state
 * lives in static fields: currentDevice must be set before doConfig, which copies it into
 * activeDevice on success, and getConfigValues answers only after that.
 */
package com.cylalix.audio.config.V;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.cylalix.audio.driver.core.V.DovilaApi;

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
 * Every member is static, so the configuration state is shared process-wide no matter how many
 * instances exist.
 */
public class DovilaConfig extends Activity {


    /**
     * Device ids passed to DovilaApi.initSDK and changeBaudrate, also used to choose which asset
     * and which cache slot apply.
     */
    private static final int DEVICE_3675 = 0;
    private static final int DEVICE_14700 = 3;
    /**
     * STATUS_OK equals the 1 that doConfig and validateConfig return on success; ERROR_CONFIG (2)
     * and ERROR_UNSUPPORTED_DEVICE (-2) come from the device-selection methods.
     */
    public final static int STATUS_OK = 1;
    private static final int ERROR_CONFIG = 2;
    private static final int ERROR_UNSUPPORTED_DEVICE = -2;
    private static final int FAILED = -1;
    /**
     * Per-device cache written by loadConfig and loadConfigFromString, each call overwriting it
     * even with null; autoConfig and autoValidateConfig reuse it instead of re-reading the asset.
     */
    private static MobileConfig config3675;
    private static MobileConfig config14700;
    private static final String CONFIG_3675_PATH = "V/mobileConfig3675.xml";
    private static final String CONFIG_14700_PATH = "V/mobileConfig14700.xml";
    private static final boolean VERBOSE = true;
    private static final boolean DEBUG = false;
    /**
     * Set together by setTargetClass and cleared together by resetTargetClass; while set, every
     * apply method goes through reflection instead of DovilaApi.
     */
    private static boolean hasTargetClass = false;
    private static Class targetClass = null;

    /**
     * Device id of the last successful doConfig, or -1 when none succeeded or a later attempt
     * failed; getConfigValues returns null while it is -1.
     */
    private static int activeDevice = -1;


    // Tries the 14700 configuration first and falls back to 3675 when the model allows it.
    public static int initConfig(Context context) throws IOException, ParserConfigurationException, SAXException {
        String model = Build.MODEL;
        // loadConfig returns null when the asset has no entry for Build.MODEL; that leaves
        // support3675 false, so the 3675 attempt below is then never taken.
        MobileConfig config = loadConfig(DEVICE_14700, context);
        boolean support3675;
        if (config != null) {
            // Only an entry whose flag is "s" or "S" permits the 3675 fallback.
            support3675 = "s".equals(config.get_support_3675_only().toLowerCase());
            // A SampleRate of "n" means unset, so the SDK starts at 44100; a value of "48000"
            // starts it at 48000 instead.
            DovilaApi.initSDK(DEVICE_14700,
                    !"n".equals(config.getSampleRate()) ? Integer.valueOf(config.getSampleRate()).intValue() : 44100);
            // The 14700 config is applied only when the baud-rate switch succeeds; otherwise
            // control falls through to the 3675 attempt with the SDK already initialised for
            // 14700.
            if (DovilaApi.changeBaudrate(DEVICE_14700)) {
                currentDevice = DEVICE_14700;
                // doConfig's 1 or -1 becomes initConfig's result; a field that is neither "n" nor
                // an integer throws NumberFormatException out of initConfig, since nothing here
                // catches it.
                return doConfig(config);
            }
        } else {
            support3675 = false;
        }
        MobileConfig fallbackConfig = loadConfig(DEVICE_3675, context);
        // Unlike the 14700 path, the fallback needs an explicit SampleRate: a value of "n" skips
        // 3675 entirely.
        if (support3675 && fallbackConfig != null && !"n".equals(fallbackConfig.getSampleRate())) {
            DovilaApi.initSDK(DEVICE_3675, Integer.valueOf(fallbackConfig.getSampleRate()).intValue());
            if (DovilaApi.changeBaudrate(DEVICE_3675)) {
                currentDevice = DEVICE_3675;
                return doConfig(fallbackConfig);
            }
        }
        // Reached when neither device could be configured: the SDK is left initialised for 14700
        // at 44100 and activeDevice is cleared.
        DovilaApi.initSDK(DEVICE_14700, 44100);
        activeDevice = -1;
        return ERROR_CONFIG;
    }

    /**
     * Applies the same fields as doConfig in the same order, minus ResponseDelayFir and the
     * trailing response commands, and leaves activeDevice untouched. The chain stops at the first
     * apply that fails and returns -1, so later fields keep their previous driver values; "n"
     * skips a field, and an all-"n" config returns 1.
     */
    protected static int validateConfig(MobileConfig config) {
        int l;
        if ((!config.getMinAmplitude().equals("n")) && (!applyMinAmplitude(Integer.valueOf(config.getMinAmplitude()).intValue())))
            l = -1;
        else if ((!config.getPCMBuffer().equals("n")) && (!applyPCMBuffer(Integer.valueOf(config.getPCMBuffer()).intValue())))
            l = -1;
        else if ((!config.getSampleRate().equals("n")) && (!applySampleRate(Integer.valueOf(config.getSampleRate()).intValue())))
            l = -1;
        else if ((!config.getTimeout().equals("n")) && (!applyTimeout(Integer.valueOf(config.getTimeout()).intValue())))
            l = -1;
        else if ((!config.getPlayDelay().equals("n")) && (!applyPlayDelay(Integer.valueOf(config.getPlayDelay()).intValue())))
            l = -1;
        else if ((!config.getInitTrackArgs().equals("n")) && (!applyInitTrackArgs(Integer.valueOf(config.getInitTrackArgs()).intValue())))
            l = -1;
        else if ((!config.getMaxAmplitude().equals("n")) && (!applyMaxAmplitude(Integer.valueOf(config.getMaxAmplitude()).intValue())))
            l = -1;
        else if ((!config.getPreLength().equals("n")) && (!applyPreLength(Integer.valueOf(config.getPreLength()).intValue())))
            l = -1;
        else if ((!config.getEndLength().equals("n")) && (!applyEndLength(Integer.valueOf(config.getEndLength()).intValue())))
            l = -1;
        else
            l = 1;

        return l;
    }


    private static void parseAsset(XMLReader xmlReader, AssetManager assetManager, String path)
            throws IOException, SAXException {
        InputStream in = assetManager.open(path);
        // The stream is closed in finally, so it is released even when parsing throws.
        try {
            xmlReader.parse(new InputSource(in));
        } finally {
            in.close();
        }
    }

    /**
     * Builds a fresh parser on each call and returns the handler's current config: the last mobile
     * entry whose model attribute equals Build.MODEL, or null when none matches. The result also
     * replaces the cached config for that device. Any id other than 0 or 3 only logs and returns
     * null.
     */
    public static MobileConfig loadConfig(int dev, Context context) throws IOException, ParserConfigurationException, SAXException {

        AssetManager assetManager = context.getAssets();
        if (dev == DEVICE_3675) {
            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            MobileConfigHandler mobileConfigHandler = new MobileConfigHandler();
            xmlReader.setContentHandler(mobileConfigHandler);
            parseAsset(xmlReader, assetManager, CONFIG_3675_PATH);
            config3675 = mobileConfigHandler.getCurrentConfig();


            return config3675;
        } else if (dev == DEVICE_14700) {
            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            MobileConfigHandler mobileConfigHandler = new MobileConfigHandler();
            xmlReader.setContentHandler(mobileConfigHandler);
            parseAsset(xmlReader, assetManager, CONFIG_14700_PATH);
            config14700 = mobileConfigHandler.getCurrentConfig();

            return config14700;
        } else {
            Log.d("DovilaConfig", "getConfigInfo finish...");
        }
        return null;
    }

    public static void resetTargetClass() {
        hasTargetClass = false;
        targetClass = null;
    }

    /**
     * Afterwards every apply method looks up a method of the same name declared directly on this
     * class (getDeclaredMethod does not find inherited ones) and invokes it with the Class object
     * as receiver; a lookup or invoke failure makes that apply return false.
     */
    public static void setTargetClass(Class targetClass0) {
        hasTargetClass = true;
        targetClass = targetClass0;
    }

    /**
     * Parses XML supplied as text instead of an asset, with the same Build.MODEL matching.
     * currentDevice is set even for an unknown devId, but only ids 0 and 3 update a cache.
     */
    public static void loadConfigFromString(String configInfo, int devId, Context context) throws IOException, ParserConfigurationException, SAXException {

        SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
        XMLReader xmlReader = saxParser.getXMLReader();
        MobileConfigHandler mobileConfigHandler = new MobileConfigHandler();
        xmlReader.setContentHandler(mobileConfigHandler);

        StringReader configFile = new StringReader(configInfo);
        xmlReader.parse(new InputSource(configFile));
        currentDevice = devId;

        if (devId == DEVICE_3675) {
            config3675 = mobileConfigHandler.getCurrentConfig();
            // With immediate exactly "true", autoConfig finds the cache already filled, so it
            // applies this config without reading the asset; its result code is dropped.
            if (config3675 != null && config3675.getImmediate().equals("true")) {
                autoConfig(devId, context);
            }
        } else if (devId == DEVICE_14700) {
            config14700 = mobileConfigHandler.getCurrentConfig();
            if (config14700 != null && config14700.getImmediate().equals("true")) {
                autoConfig(devId, context);
            }
        }
    }

    /**
     * Fills a 7-byte set frame: f0 c6 00, the setting type, payload length 2, then the value as
     * two big-endian bytes. For example 300 gives 01 2c and 100 gives 00 64; only the low 16 bits
     * survive, so 70000 (0x11170) gives 11 70. The caller supplies an array of at least 7 bytes.
     */
    private static void fillSetCommand(byte[] command, int type, int value) {
        command[0] = (byte) 0xf0;
        command[1] = (byte) 0xc6;
        command[2] = 0x00;
        command[3] = (byte) type;
        command[4] = 0x02;
        if (value < 0xff) {
            command[5] = 0x00;
            command[6] = (byte) value;
        } else {
            command[5] = (byte) ((value >> 8) & 0xff);
            command[6] = (byte) (value & 0xff);
        }
    }

    public static void main(String[] args) {

        System.out.print(0);
    }

    /**
     * Same framing as fillSetCommand but with c7 as the second byte and type 0;
     * applyResponsePreLength sends this frame.
     */
    public static byte[] buildValueCommand(int value) {
        byte[] command = new byte[7];
        command[0] = (byte) 0xf0;
        command[1] = (byte) 0xc7;
        command[2] = 0x00;
        command[3] = 0x00;
        command[4] = 0x02;
        if (value < 0xff) {
            command[5] = 0x00;
            command[6] = (byte) value;
        } else {
            command[5] = (byte) ((value >> 8) & 0xff);
            command[6] = (byte) (value & 0xff);
        }
        return command;
    }

    /**
     * Prefixes the payload with f0 c3 00 00 and a one-byte length; an empty payload gives a bare
     * 5-byte header, and lengths above 255 wrap in that byte, 256 becoming 0.
     */
    public static byte[] wrapCommand(byte[] command) {
        byte[] autoCmd = new byte[5 + command.length];
        autoCmd[0] = (byte) 0xf0;
        autoCmd[1] = (byte) 0xc3;
        autoCmd[2] = 0x00;
        autoCmd[3] = 0x00;
        autoCmd[4] = (byte) (command.length);
        for (int i = 0; i < command.length; i++) {
            autoCmd[5 + i] = command[i];
        }
        return autoCmd;
    }

    /**
     * Returns doConfig's result for the cached config, loading it from the asset first when the
     * cache is empty; ERROR_CONFIG when no entry matches Build.MODEL or doConfig throws;
     * ERROR_UNSUPPORTED_DEVICE for ids other than 0 and 3.
     */
    public static int autoConfig(int dev, Context context) throws IOException, ParserConfigurationException, SAXException {

        MobileConfig config;
        if (dev == DEVICE_3675) {
            if (VERBOSE) Log.d("DovilaConfig", "autoConfig 3675!");
            if (config3675 == null) {
                config = loadConfig(dev, context);
            } else {
                config = config3675;
            }
        } else if (dev == DEVICE_14700) {
            if (VERBOSE) Log.d("DovilaConfig", "autoConfig 14700!");
            if (config14700 == null) {
                config = loadConfig(dev, context);
            } else {
                config = config14700;
            }
        } else {
            activeDevice = -1;
            return ERROR_UNSUPPORTED_DEVICE;
        }


        // Recorded even when config turns out null, so a later doConfig call publishes this
        // device.
        currentDevice = dev;
        // A short 1000 ms timeout is used while settings are pushed; the finally block restores
        // 3000 ms (or the config's own Timeout) on every path, including the return from inside try.
        DovilaApi.setTimeOut(1000);
        if (config != null) {
            try {
                return doConfig(config);
            } catch (Exception e) {
                // A NumberFormatException from a non-numeric field lands here, and the method goes
                // on to return ERROR_CONFIG.
                e.printStackTrace();
            } finally {
                DovilaApi.setTimeOut(3000);
                // the config's own timeout stands after the restore
                if (String.valueOf(config.getTimeout()).matches("\\d{1,9}"))
                    applyTimeout(Integer.parseInt(config.getTimeout()));
            }
        } else {
            // With no matching entry there is nothing to apply, so only the 3000 ms timeout is
            // restored.
            DovilaApi.setTimeOut(3000);
        }
        // Reached only after an exception or a missing config; the return from doConfig has
        // already recorded activeDevice.
        activeDevice = -1;
        return ERROR_CONFIG;
    }

    /**
     * Produces exactly what fillSetCommand writes for type 0.
     */
    public static byte[] buildValueCommand2(int value) {
        byte[] command = new byte[7];
        command[0] = (byte) 0xf0;
        command[1] = (byte) 0xc6;
        command[2] = 0x00;
        command[3] = 0x00;
        command[4] = 0x02;
        if (value < 0xff) {
            command[5] = 0x00;
            command[6] = (byte) value;
        } else {
            command[5] = (byte) ((value >> 8) & 0xff);
            command[6] = (byte) (value & 0xff);
        }
        return command;
    }

    /**
     * Returns null unless activeDevice is not -1, that is unless the last doConfig succeeded.
     * Re-reads the asset and throws NullPointerException when no entry matches the model.
     */
    public static String[] getConfigValues(Context context) throws IOException, ParserConfigurationException, SAXException {

        String[] deviceInfo = null;
        if (activeDevice != -1) {
            if (currentDevice == DEVICE_3675) {
                // 0 is DEVICE_3675; both branches read the asset again rather than the cache, so a
                // config given through loadConfigFromString is not what gets reported.
                MobileConfig config = loadConfig(0, context);
                // Order: MinAmplitude, PCMBuffer, SampleRate, ResponseDelayFir, Timeout,
                // PlayDelay, InitTrackArgs, MaxAmplitude.
                deviceInfo = new String[]{config.getMinAmplitude(), config.getPCMBuffer(),
                        config.getSampleRate(), config.getResponseDelayFir(),
                        config.getTimeout(), config.getPlayDelay(), config.getInitTrackArgs(),
                        config.getMaxAmplitude()};
            } else {
                // Any current device other than 3675 reports the 14700 asset.
                MobileConfig config = loadConfig(DEVICE_14700, context);
                deviceInfo = new String[]{config.getMinAmplitude(), config.getPCMBuffer(),
                        config.getSampleRate(), config.getResponseDelayFir(),
                        config.getTimeout(), config.getPlayDelay(), config.getInitTrackArgs(),
                        config.getMaxAmplitude()};
            }
        }
        return deviceInfo;
    }

    /**
     * Runs validateConfig under the same timeout handling as autoConfig. Because validateConfig
     * never writes activeDevice, success leaves it as it was, while an unsupported id, a missing
     * config or an exception clears it.
     */
    public static int autoValidateConfig(int dev, Context context) throws IOException, ParserConfigurationException, SAXException {

        MobileConfig config;
        if (dev == DEVICE_3675) {
            if (VERBOSE) Log.d("DovilaConfig", "autoConfig 3675!");
            if (config3675 == null) {
                config = loadConfig(dev, context);
            } else {
                config = config3675;
            }
        } else if (dev == DEVICE_14700) {
            if (VERBOSE) Log.d("DovilaConfig", "autoConfig 14700!");
            if (config14700 == null) {
                config = loadConfig(dev, context);
            } else {
                config = config14700;
            }
        } else {
            activeDevice = -1;
            return ERROR_UNSUPPORTED_DEVICE;
        }


        currentDevice = dev;
        DovilaApi.setTimeOut(1000);
        if (config != null) {
            try {
                return validateConfig(config);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The \d{1,9} check skips "n" and a missing value (String.valueOf(null) is "null")
                // and caps the number at 999999999, so parseInt cannot overflow an int.
                DovilaApi.setTimeOut(3000);
                // the config's own timeout stands after the restore
                if (String.valueOf(config.getTimeout()).matches("\\d{1,9}"))
                    applyTimeout(Integer.parseInt(config.getTimeout()));
            }
        } else {
            DovilaApi.setTimeOut(3000);
        }
        activeDevice = -1;
        return ERROR_CONFIG;
    }

    /**
     * Reads only the 3675 asset, whatever the current device, and returns the version attribute of
     * its version element; with no such element the concatenation yields the text "null".
     */
    public static String getConfigVersion(Context context) throws IOException, ParserConfigurationException, SAXException {
        AssetManager assetManager = context.getAssets();
        SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
        XMLReader xmlReader = saxParser.getXMLReader();
        MobileConfigHandler mobileConfigHandler = new MobileConfigHandler();
        xmlReader.setContentHandler(mobileConfigHandler);
        parseAsset(xmlReader, assetManager, CONFIG_3675_PATH);
        return "" + mobileConfigHandler.getVersion();
    }

    /**
     * Each apply method follows one pattern: call DovilaApi or the reflected method of the same
     * name, and turn any exception into false after printing its stack trace.
     */
    private static boolean applyMinAmplitude(int minAmplitude) {
        boolean success = true;
        try {
            if (!hasTargetClass) {
                DovilaApi.setMinAvailableAmplitude(minAmplitude);
            } else if (hasTargetClass) {
                targetClass.getDeclaredMethod("setMinAvailableAmplitude", new Class[]{int.class}).invoke(targetClass, Integer.valueOf(minAmplitude));
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * After the buffer argument is set, audio is torn down and brought up again, in that order, on
     * the same target.
     */
    private static boolean applyPCMBuffer(int pcmBuffer) {
        boolean success = true;
        try {
            if (!hasTargetClass) {
                DovilaApi.setInitBufferArgs(pcmBuffer);
                DovilaApi.uninitAudio();
                DovilaApi.initAudio();
            } else if (hasTargetClass) {
                targetClass.getDeclaredMethod("setInitBufferArgs", new Class[]{int.class}).invoke(targetClass, Integer.valueOf(pcmBuffer));
                targetClass.getDeclaredMethod("uninitAudio").invoke(targetClass);
                targetClass.getDeclaredMethod("initAudio").invoke(targetClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Applies each field that is not "n" in a fixed order and stops at the first failure with -1,
     * leaving later fields unapplied. Only when all succeed are the response commands sent and 1
     * returned. NumberFormatException from a non-numeric value is not caught here.
     */
    protected static int doConfig(MobileConfig config) {
        int l;
        if ((!config.getMinAmplitude().equals("n")) && (!applyMinAmplitude(Integer.valueOf(config.getMinAmplitude()).intValue())))
            l = -1;
        else if ((!config.getPCMBuffer().equals("n")) && (!applyPCMBuffer(Integer.valueOf(config.getPCMBuffer()).intValue())))
            l = -1;
        else if ((!config.getSampleRate().equals("n")) && (!applySampleRate(Integer.valueOf(config.getSampleRate()).intValue())))
            l = -1;
        else if ((!config.getResponseDelayFir().equals("n")) && (!applyResponseDelay(Integer.valueOf(config.getResponseDelayFir()).intValue())))
            l = -1;
        else if ((!config.getTimeout().equals("n")) && (!applyTimeout(Integer.valueOf(config.getTimeout()).intValue())))
            l = -1;
        else if ((!config.getPlayDelay().equals("n")) && (!applyPlayDelay(Integer.valueOf(config.getPlayDelay()).intValue())))
            l = -1;
        else if ((!config.getInitTrackArgs().equals("n")) && (!applyInitTrackArgs(Integer.valueOf(config.getInitTrackArgs()).intValue())))
            l = -1;
        else if ((!config.getMaxAmplitude().equals("n")) && (!applyMaxAmplitude(Integer.valueOf(config.getMaxAmplitude()).intValue())))
            l = -1;
        else if ((!config.getPreLength().equals("n")) && (!applyPreLength(Integer.valueOf(config.getPreLength()).intValue())))
            l = -1;
        else if ((!config.getEndLength().equals("n")) && (!applyEndLength(Integer.valueOf(config.getEndLength()).intValue())))
            l = -1;
        else {
            wrapCommand(new byte[0]);
            // The response settings are sent twice; their results are ignored.
            for (int i = 0; i < 2; i++) {
                // ResponseDelay goes through the same type-0 set frame as ResponseDelayFir;
                // ResponsePreLength goes through the c7 frame of buildValueCommand.
                if ((!config.getResponseDelay().equals("n"))
                        && (!applyResponseDelay(Integer.valueOf(config.getResponseDelay()).intValue()))) ;
                if ((!config.getResponsePreLength().equals("n"))
                        && (applyResponsePreLength(Integer.valueOf(config.getResponsePreLength()).intValue())))
                    ;
            }
            l = 1;
        }
        // Success publishes currentDevice and failure clears activeDevice. Example: an all-"n"
        // config gives 1, so after autoConfig(3, ...) activeDevice becomes 3.
        activeDevice = (l == STATUS_OK) ? currentDevice : -1;
        return l;
    }

    private static boolean applySampleRate(int sampleRate) {
        boolean success = true;
        try {
            if (!hasTargetClass) {
                DovilaApi.changeSampleRate(sampleRate);
            } else if (hasTargetClass) {
                targetClass.getDeclaredMethod("changeSampleRate", new Class[]{int.class}).invoke(targetClass, Integer.valueOf(sampleRate));
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Sends a fillSetCommand frame of type 0 with a 7-byte reply buffer; success means
     * transCommand returned a positive count.
     */
    private static boolean applyResponseDelay(int responseDelay) {
        System.out.println("call setResponseDelay(" + responseDelay + ")");
        byte[] sendBuffer = new byte[7];
        byte[] receiveBuffer = new byte[7];
        fillSetCommand(sendBuffer, 0, responseDelay);
        int r = 0;
        try {
            if (!hasTargetClass) {
                r = DovilaApi.transCommand(sendBuffer, sendBuffer.length, receiveBuffer);
            } else if (hasTargetClass) {
                r = (Integer) targetClass.getDeclaredMethod("transCommand", new Class[]{byte[].class, int.class, byte[].class}).invoke(targetClass, sendBuffer, Integer.valueOf(sendBuffer.length), receiveBuffer);
            }
            return r > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike the fixed 1000 and 3000 ms that autoConfig sets on DovilaApi, this honours
     * setTargetClass.
     */
    private static boolean applyTimeout(int timeout) {
        boolean success = true;
        try {
            if (!hasTargetClass) {
                DovilaApi.setTimeOut(timeout);
            } else if (hasTargetClass) {
                targetClass.getDeclaredMethod("setTimeOut", new Class[]{int.class}).invoke(targetClass, Integer.valueOf(timeout));
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Returns every entry in the device's asset whose model attribute equals Build.MODEL, since
     * the handler builds configs only for matching entries; an id other than 0 or 3 returns null.
     * Unlike loadConfig, it leaves the caches alone.
     */
    public static List getAllConfigInfo(int dev, Context context) throws IOException, ParserConfigurationException, SAXException {
        List configList = null;
        AssetManager assetManager = context.getAssets();
        if (dev == DEVICE_3675) {
            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            MobileConfigHandler mobileConfigHandler = new MobileConfigHandler();
            xmlReader.setContentHandler(mobileConfigHandler);
            parseAsset(xmlReader, assetManager, CONFIG_3675_PATH);
            configList = mobileConfigHandler.getConfigList();
        } else if (dev == DEVICE_14700) {
            SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            MobileConfigHandler mobileConfigHandler = new MobileConfigHandler();
            xmlReader.setContentHandler(mobileConfigHandler);
            parseAsset(xmlReader, assetManager, CONFIG_14700_PATH);
            configList = mobileConfigHandler.getConfigList();
        } else {
            Log.d("DovilaConfig", "getConfigInfo finish...");
        }
        return configList;
    }

    /**
     * Fixed library version string, separate from the asset version that getConfigVersion reads.
     */
    public static String getVersion() {
        return "V1.00.00.B1172";
    }

    private static boolean applyPlayDelay(int playDelay) {
        boolean success = true;
        try {
            if (!hasTargetClass) {
                DovilaApi.setPlayDelay(playDelay);
            } else if (hasTargetClass) {
                targetClass.getDeclaredMethod("setPlayDelay", new Class[]{int.class}).invoke(targetClass, Integer.valueOf(playDelay));
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Same teardown and re-init of audio as applyPCMBuffer, after the track buffer argument is
     * set.
     */
    private static boolean applyInitTrackArgs(int initTrackArgs) {
        boolean success = true;
        try {
            if (!hasTargetClass) {
                DovilaApi.setInitTrackBufferArgs(initTrackArgs);
                DovilaApi.uninitAudio();
                DovilaApi.initAudio();
            } else if (hasTargetClass) {
                targetClass.getDeclaredMethod("setInitTrackBufferArgs", new Class[]{int.class}).invoke(targetClass, Integer.valueOf(initTrackArgs));
                targetClass.getDeclaredMethod("uninitAudio").invoke(targetClass);
                targetClass.getDeclaredMethod("initAudio").invoke(targetClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    private static boolean applyMaxAmplitude(int maxAmplitude) {
        boolean success = true;
        try {
            if (!hasTargetClass) {
                DovilaApi.setMaxAmplitude(maxAmplitude);
            } else if (hasTargetClass) {
                targetClass.getDeclaredMethod("setMaxAmplitude", new Class[]{int.class}).invoke(targetClass, Integer.valueOf(maxAmplitude));
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    private static boolean applyPreLength(int preLength) {
        boolean success = true;
        try {
            if (!hasTargetClass) {
                DovilaApi.setPreLength(preLength);
            } else if (hasTargetClass) {
                targetClass.getDeclaredMethod("setPreLength", new Class[]{int.class}).invoke(targetClass, Integer.valueOf(preLength));
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    private static boolean applyEndLength(int endLength) {
        boolean success = true;
        try {
            if (!hasTargetClass) {
                DovilaApi.setEndLength(endLength);
            } else if (hasTargetClass) {
                targetClass.getDeclaredMethod("setEndLength", new Class[]{int.class}).invoke(targetClass, Integer.valueOf(endLength));
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Sends a 7-byte buildValueCommand frame with a 260-byte reply buffer; success means
     * transCommand returned a positive count.
     */
    private static boolean applyResponsePreLength(int responsePreLength) {
        System.out.println("call setResponsePreLength(" + responsePreLength + ")");
        byte[] receiveBuffer = new byte[260];
        byte[] sendBuffer = buildValueCommand(responsePreLength);
        int r = 0;
        try {
            if (!hasTargetClass) {
                r = DovilaApi.transCommand(sendBuffer, sendBuffer.length, receiveBuffer);
            } else if (hasTargetClass) {
                r = (Integer) targetClass.getDeclaredMethod("transCommand", new Class[]{byte[].class, int.class, byte[].class}).invoke(targetClass, sendBuffer, Integer.valueOf(sendBuffer.length), receiveBuffer);
            }
            return r > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Defaults to 0, which is DEVICE_3675; written by initConfig, autoConfig, autoValidateConfig
     * and loadConfigFromString, and read by doConfig and getConfigValues.
     */
    private static int currentDevice = 0;


}
