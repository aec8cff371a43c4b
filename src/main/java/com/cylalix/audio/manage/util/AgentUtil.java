/*
 * Helpers that drive an AudioAgent, or the static DovilaSDKInterface, through command exchanges:
 * probing the link, reading the device part number, resetting response parameters and applying
 * MobileConfig tuning values. Most routines turn the command prefix off before an exchange, then
 * turn it back on and restore the 3000 timeout in a finally block, leaving the driver in that
 * resting state. The two part-number readers share one fixed query command and one TLV parser.
 * They build their result in a StringBuffer, so an empty string means nothing was read.
 */
package com.cylalix.audio.manage.util;

import android.util.Log;

import com.cylalix.audio.driver.D.DovilaSDKInterface;
import com.cylalix.audio.manage.AudioAgent;
import com.cylalix.audio.manage.model.MobileConfig;
import com.cylalix.utils.tlv.libs.TLV;
import com.cylalix.utils.tlv.libs.TLVParser;

public class AgentUtil {
    public static final String TAG = "AgentUtil";
    /**
     * Shared parser built once from a fixed byte array and used by both part-number readers.
     */
    private static TLVParser parser;
    /**
     * Query command sent by both part-number readers; it is shared and never modified here.
     */
    private static byte[] cmd;

    static {
        AgentUtil.parser = new TLVParser(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        AgentUtil.cmd = new byte[]{-2, 1, 1, 3, 0};
    }

    public AgentUtil() {
        super();
    }

    /**
     * Sends Utils.getByteCmd(0) and then Utils.getByteCmd(4), stopping at the first reply whose
     * last two received bytes are -112 and 0. A length below 2, such as the -3 that
     * AudioAgent.transCommand returns on failure, counts as a failed attempt. The prefix is turned
     * back on in the finally block on every exit.
     */
    public static boolean doCommTest(AudioAgent agent) {
        int bufferSize = 300;
        try {
            agent.setCmdPrefix(false);
            int attempt = 0;
            while (attempt < 2) {
                byte[] command = Utils.getByteCmd(attempt * 4);
                byte[] response = new byte[bufferSize];
                int length = agent.transCommand(command, command.length, response, 3000);
                if (response != null) {
                    System.out.println("response结果:" + Utils.bytesToHexString(response, length));
                    if (length >= 2 && response[length - 2] == -112 && response[length - 1] == 0) {
                        return true;
                    }

                    ++attempt;
                    continue;
                }

                ++attempt;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            agent.setCmdPrefix(true);
        }

        return false;
    }

    /**
     * Makes up to two tries. A reply counts only if it has more than two bytes and ends in -112,
     * 0; those two bytes are dropped and the rest is parsed, so a length of 12 gives 10 data
     * bytes. The first TLV's data, decoded with the platform charset and stripped of spaces,
     * becomes the part number. An empty TLV list, or empty data in the first TLV, uses up a try.
     * The 1000 timeout lasts only for each exchange.
     */
    private static void doQueryDeviceInfo(AudioAgent agent, StringBuffer buffer, byte[] response) {
        int attempt = 0;
        while (attempt < 2) {
            int length = agent.transCommand(AgentUtil.cmd, AgentUtil.cmd.length, response, 1000);
            if (length > 2 && response[length - 2] == -112 && response[length - 1] == 0) {
                byte[] data = new byte[length - 2];
                System.arraycopy(response, 0, data, 0, length - 2);
                TLV[] tlvs = AgentUtil.parser.getTLVs(data);
                if (tlvs == null || tlvs.length == 0) {
                    Log.d(AgentUtil.TAG, "设备类型不全！");
                    ++attempt;
                    continue;
                }

                if (tlvs != null && tlvs[0].getData() != null && tlvs[0].getData().length > 0) {
                    String partNumber = new String(tlvs[0].getData());
                    partNumber = partNumber.replaceAll(" ", "");
                    buffer.append(partNumber);
                    Log.d(AgentUtil.TAG, "PN:" + partNumber);
                    return;
                }
            }

            ++attempt;
        }

    }

    /**
     * Same parsing and retry rules as doQueryDeviceInfo, but the exchange goes through the static
     * DovilaSDKInterface and relies on the timeout its caller set.
     */
    private static void doQueryDeviceInfoByDefault(StringBuffer buffer, byte[] response) {
        int attempt = 0;
        while (attempt < 2) {
            int length = DovilaSDKInterface.transCommand(AgentUtil.cmd, AgentUtil.cmd.length, response);
            if (length > 2 && response[length - 2] == -112 && response[length - 1] == 0) {
                byte[] data = new byte[length - 2];
                System.arraycopy(response, 0, data, 0, length - 2);
                TLV[] tlvs = AgentUtil.parser.getTLVs(data);
                if (tlvs == null || tlvs.length == 0) {
                    Log.d(AgentUtil.TAG, "设备类型不全！");
                    ++attempt;
                    continue;
                }

                if (tlvs != null && tlvs[0].getData() != null && tlvs[0].getData().length > 0) {
                    String partNumber = new String(tlvs[0].getData());
                    partNumber = partNumber.replaceAll(" ", "");
                    buffer.append(partNumber);
                    Log.d(AgentUtil.TAG, "PN:" + partNumber);
                    return;
                }
            }

            ++attempt;
        }

    }

    /**
     * Starts the driver and audio; for non-default configs it then applies the baud rate, the
     * minimum amplitude and auto check off, before runnableConfigs. Because runnableConfigs runs
     * last and sets the baud rate, and the config's own minimum amplitude when one is present,
     * those config values win over minAmplitude.
     */
    public static AudioAgent initDriver(MobileConfig config, int minAmplitude) {
        AudioAgent agent = new AudioAgent(config);
        agent.initDovilaSDK();
        agent.initAudio();
        if (!config.isDefaultSDK()) {
            Log.d("AgentUtil", "切换至波特率" + config.getBaudrate());
            agent.changeBaudrate(config.getBaudrate());
            agent.setMinAvailableAmplitude(minAmplitude);
            agent.setAutoCheck(false);
            AgentUtil.runnableConfigs(agent, config);
        }

        return agent;
    }

    /**
     * Restarts audio so the query begins from a fresh state, then queries with a 1500 timeout and
     * with prefix and amplitude decode off. Returns "" when no part number was read or an
     * exception occurred.
     */
    public static String queryDeviceInfo() {
        StringBuffer buffer = new StringBuffer();
        try {
            byte[] response = new byte[300];
            DovilaSDKInterface.uninitAudio();
            DovilaSDKInterface.initAudio();
            DovilaSDKInterface.setCmdPrefix(false);
            DovilaSDKInterface.setTimeOut(1500);
            DovilaSDKInterface.setEnableAmpDecode(false);
            AgentUtil.doQueryDeviceInfoByDefault(buffer, response);
        } catch (Exception e) {
            e.printStackTrace();
            return buffer.toString();
        } finally {
            DovilaSDKInterface.setTimeOut(3000);
            DovilaSDKInterface.setCmdPrefix(true);
        }

        return buffer.toString();
    }

    /**
     * Agent version of the query; each exchange uses a 1000 timeout, and AudioAgent.transCommand
     * restores 3000 after each one.
     */
    public static String queryDeviceInfo(AudioAgent agent) {
        StringBuffer buffer = new StringBuffer();
        try {
            agent.uninitAudio();
            agent.initAudio();
            agent.setCmdPrefix(false);
            AgentUtil.doQueryDeviceInfo(agent, buffer, new byte[300]);
        } catch (Exception e) {
            e.printStackTrace();
            return buffer.toString();
        } finally {
            agent.setCmdPrefix(true);
        }

        return buffer.toString();
    }

    /**
     * Sends a response delay command built from 300 and a pre-length command built from 100, both
     * with a 200 timeout, then sets pre and end length to 100. The null-agent branch does this on
     * DovilaSDKInterface, the other branch on the agent. Both end by uninitialising audio in the
     * finally block, so audio must be initialised again before further exchanges. Reply contents
     * are not checked.
     */
    public static void resetDeviceParams(AudioAgent agent) {
        int length = 100;
        int size = 300;
        if (agent == null) {
            try {
                DovilaSDKInterface.setEnableAmpDecode(false);
                DovilaSDKInterface.initAudio();
                byte[] delayCommand = Utils.buildResponseDelayCommand(size);
                byte[] preLengthCommand = Utils.buildResponsePreLengthCommand(length);
                byte[] response = new byte[size];
                DovilaSDKInterface.setCmdPrefix(false);
                DovilaSDKInterface.setTimeOut(200);
                DovilaSDKInterface.transCommand(delayCommand, delayCommand.length, response);
                DovilaSDKInterface.transCommand(preLengthCommand, preLengthCommand.length, response);
                DovilaSDKInterface.setPreLength(length);
                DovilaSDKInterface.setEndLength(length);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DovilaSDKInterface.setTimeOut(3000);
                DovilaSDKInterface.setCmdPrefix(true);
                DovilaSDKInterface.uninitAudio();
            }

            return;

        }

        try {
            agent.initAudio();
            byte[] delayCommand = Utils.buildResponseDelayCommand(size);
            byte[] preLengthCommand = Utils.buildResponsePreLengthCommand(length);
            byte[] response = new byte[size];
            agent.setCmdPrefix(false);
            agent.transCommand(delayCommand, delayCommand.length, response, 200);
            agent.transCommand(preLengthCommand, preLengthCommand.length, response, 200);
            agent.setPreLength(length);
            agent.setEndLength(length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            agent.setTimeOut(3000);
            agent.setCmdPrefix(true);
            agent.uninitAudio();
        }
    }

    /**
     * The baud rate is always applied; each other value is skipped when it is null or the string
     * "n". Values are parsed with Integer.valueOf, so a non-numeric entry throws
     * NumberFormatException to the caller after the earlier values were already applied.
     */
    public static void runnableConfigs(AudioAgent agent, MobileConfig config) {
        if (agent != null && config != null) {
            agent.changeBaudrate(config.getBaudrate());
            if (config.getMinAmplitude() != null && !config.getMinAmplitude().equals("n")) {
                agent.setMinAvailableAmplitude(Integer.valueOf(config.getMinAmplitude()).intValue());
            }

            if (config.getSampleRate() != null && !config.getSampleRate().equals("n")) {
                agent.changeSampleRate(Integer.valueOf(config.getSampleRate()).intValue());
            }

            if (config.getPlayDelay() != null && !config.getPlayDelay().equals("n")) {
                agent.setPlayDelay(Integer.valueOf(config.getPlayDelay()).intValue());
            }

            if (config.getMaxAmplitude() != null && !config.getMaxAmplitude().equals("n")) {
                // The max amplitude string is parsed and sent to setMaxAmpDecodeTime as a long.
                agent.setMaxAmpDecodeTime(((long) Integer.valueOf(config.getMaxAmplitude()).intValue()));
            }

            if (config.getPreLength() != null && !config.getPreLength().equals("n")) {
                int preLength = Integer.valueOf(config.getPreLength()).intValue();
                // Only values above 100 are applied: "150" sets 150, while "80" or "100" leave the
                // pre length unchanged.
                if (preLength > 100) {
                    agent.setPreLength(preLength);
                }
            }
        }
    }

    /**
     * Runs doConfig with the prefix off and a timeout of 10. doConfig itself resets the timeout to
     * 3000, and the finally block restores both settings again. Returns doConfig's result, or
     * false for a null agent or a thrown exception.
     */
    public static boolean setUpMobileConfig(AudioAgent agent) {
        boolean result = false;
        if (agent != null) {
            try {
                agent.setCmdPrefix(false);
                agent.setTimeOut(10);
                result = agent.doConfig();
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                agent.setCmdPrefix(true);
                agent.setTimeOut(3000);
            }

        }

        return result;
    }
}
