/*
 * Chooses and builds the shared static agent used to talk to the audio device. With no deviceInfo
 * it looks for two non-default configs by device type, builds an agent from the first one found,
 * reads the device's part number, and may switch to the second config. If neither config exists,
 * it probes the driver directly at two baud settings and builds an agent from the default config
 * matched to the part number it reads. With deviceInfo it turns music volume up to maximum and
 * hands off to tryToConnect. The agent, ctx and configList come from the AudioManager superclass.
 */
package com.cylalix.audio.manage;

import android.content.Context;
import android.util.Log;

import com.cylalix.audio.driver.D.DovilaSDKInterface;
import com.cylalix.audio.manage.model.MobileConfig;
import com.cylalix.audio.manage.util.AgentUtil;
import com.cylalix.audio.manage.util.XmlUtil;

public class AudioManager_ICBC extends AudioManager<Boolean, Context, Object> {
    private static String TAG;

    static {
        AudioManager_ICBC.TAG = "AudioManager_ICBC";
    }

    public AudioManager_ICBC() {
        super();
    }

    /**
     * Does nothing until a connection has set the shared agent, so calling it earlier has no
     * effect.
     */
    public static void setCmdPrefix(boolean cmdPrefix) {
        if (AudioManager_ICBC.agent != null) {
            AudioManager_ICBC.agent.setCmdPrefix(cmdPrefix);
        }
    }

    @Override
    protected boolean doConnect(String deviceInfo) {
        boolean result = true;
        if (deviceInfo == null) {
            try {
                StringBuilder builder = new StringBuilder().append("<><><><><><><><><><>1 deviceInfo:");
                // A null is appended here, so the log line ends in "deviceInfo:null".
                Log.d(AudioManager_ICBC.TAG, builder.append((Object) null).toString());
                if (this.configList != null) {
                    // An empty list fails at once; a null list skips every branch and reaches the
                    // final false.
                    if (this.configList.size() <= 0) {
                        return false;
                    }
                    MobileConfig firstConfig = this.getConfigByArgs("A10071623");
                    MobileConfig secondConfig = this.getConfigByArgs("A100071142");
                    AudioAgent audioAgent;
                    if (firstConfig != null) {
                        Log.e(AudioManager_ICBC.TAG, "<><><><><><><><><><>71623:");
                        audioAgent = new AudioAgent(firstConfig);
                        AgentUtil.runnableConfigs(audioAgent, firstConfig);
                        String partNumber = AgentUtil.queryDeviceInfo(audioAgent);
                        Log.e(AudioManager_ICBC.TAG, "pn:" + partNumber);
                        // The agent is stored before the part number is checked, so every branch
                        // below leaves this agent in place unless it is replaced.
                        AudioManager_ICBC.agent = audioAgent;
                        // A null part number makes this call throw NullPointerException, which the
                        // outer catch turns into false.
                        if (partNumber.equals("A10071623")) {
                            AgentUtil.setUpMobileConfig(audioAgent);
                            // The part number here equals "A10071623", which is not empty, so this
                            // check passes and true is returned.
                            if (!partNumber.equals("")) {
                                return result;
                            }

                            return false;

                        }

                        // Any non-empty part number other than the second type keeps the first
                        // agent and reports success.
                        if (!partNumber.equals("A100071142")) {
                            if (!partNumber.equals("")) {
                                return result;
                            }

                            return false;

                        }
                        // The second type was read, but no config exists for it, so the first
                        // agent is kept.
                        if (secondConfig == null) {
                            if (!partNumber.equals("")) {
                                return result;
                            }

                            return false;

                        }
                        // The first driver is released before the second agent is built; the new
                        // agent gets initAudio and setup, but not runnableConfigs.
                        audioAgent.uninitAudio();
                        audioAgent = new AudioAgent(secondConfig);
                        audioAgent.initAudio();
                        AgentUtil.setUpMobileConfig(audioAgent);
                        AudioManager_ICBC.agent = audioAgent;
                        if (!partNumber.equals("")) {
                            return result;
                        }

                        return false;

                    }

                    // Reached only when the first config is absent; the agent is built and queried
                    // the same way, with no switch afterwards.
                    if (secondConfig != null) {
                        Log.e(AudioManager_ICBC.TAG, "<><><><><><><><><><>71142:");
                        audioAgent = new AudioAgent(secondConfig);
                        AgentUtil.runnableConfigs(audioAgent, secondConfig);
                        String partNumber = AgentUtil.queryDeviceInfo(audioAgent);
                        Log.e(AudioManager_ICBC.TAG, "pn:" + partNumber);
                        AudioManager_ICBC.agent = audioAgent;
                        if (!partNumber.equals("")) {
                            return result;
                        }

                        return false;

                    }

                    // Neither config exists, so the driver's static interface is called directly
                    // before any agent is built.
                    Log.e(AudioManager_ICBC.TAG, "<><><><><><><><><><>default:");
                    DovilaSDKInterface.setMinAvailableAmplitude(3000);
                    DovilaSDKInterface.setEnableAmpDecode(false);
                    // The setting 3 is probed first and 0 second; a failed switch, a null part
                    // number or an empty one moves on to the next probe.
                    if (DovilaSDKInterface.changeBaudrate(3)) {
                        Log.e(AudioManager_ICBC.TAG, "<><><><><><><><><><>14700:");
                        String partNumber = AgentUtil.queryDeviceInfo();
                        if (partNumber != null) {
                            // The default config is chosen from the list by the part number that
                            // was read.
                            MobileConfig defaultConfig = XmlUtil.getDefaultDeviceConfig(this.configList, partNumber);
                            AudioManager_ICBC.agent = new AudioAgent(defaultConfig);
                            try {
                                AudioManager_ICBC.agent.setEnableAmpDecode(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!partNumber.equals("")) {
                                return result;
                            }
                            // 未读到型号时继续尝试下一个波特率
                        }

                    }

                    // At this last probe an empty part number fails outright instead of moving on.
                    if (DovilaSDKInterface.changeBaudrate(0)) {
                        Log.e(AudioManager_ICBC.TAG, "<><><><><><><><><><>3675:");
                        String partNumber = AgentUtil.queryDeviceInfo();
                        if (partNumber != null) {
                            MobileConfig defaultConfig = XmlUtil.getDefaultDeviceConfig(this.configList, partNumber);
                            AudioManager_ICBC.agent = new AudioAgent(defaultConfig);
                            try {
                                AudioManager_ICBC.agent.setEnableAmpDecode(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!partNumber.equals("")) {
                                return result;
                            }

                            return false;

                        }

                    }

                }

                // Reached when configList is null or when both baud probes give no part number.
                return false;

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        StringBuilder builder = new StringBuilder().append("<><><><><><><><><><>else deviceInfo:");

        Log.e(AudioManager_ICBC.TAG, builder.append(deviceInfo).toString());
        // "audio" is the value of Context.AUDIO_SERVICE; ctx must already be set, or this throws
        // NullPointerException.
        android.media.AudioManager audioService = (android.media.AudioManager) AudioManager_ICBC.ctx.getSystemService("audio");
        int maxVolume = audioService.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
        // Music volume goes to its maximum with flags 0, so no volume UI is shown.
        audioService.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, maxVolume, 0);
        // Gives the connection attempt a 3000 timeout and passes its outcome back.
        if (!this.tryToConnect(deviceInfo, 3000)) {
            return false;

        }

        return result;
    }

    /**
     * Scans the list in order and returns the first entry whose device type matches and that is
     * not the default SDK, so with duplicates the earlier entry wins. It returns null when the
     * list is null or nothing matches.
     */
    protected MobileConfig getConfigByArgs(String deviceType) {
        if (this.configList != null) {
            int index;
            for (index = 0; index < this.configList.size(); ++index) {
                MobileConfig config = this.configList.get(index);
                if (config.getDeviceType() != null && config.getDeviceType().equals(deviceType) && !config.isDefaultSDK()) {
                    return config;
                }

            }

        }

        return null;
    }
}
