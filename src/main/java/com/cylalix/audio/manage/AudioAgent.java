/*
 * Drives an audio driver whose classes are named in a MobileConfig and reached only by reflection.
 * The constructor resolves a config class, a target class and a parameter class, then builds the
 * parameter object and fills it from the MobileConfig. Most methods forward to the same-named
 * method on the target class through ReflectUtils.callMethod, passing the Class object itself
 * rather than an instance. doConfig hands the parameter object to the config class. doConfig and
 * transCommand both put the target's timeout back to 3000 when they finish.
 */
package com.cylalix.audio.manage;

import android.content.Context;
import android.util.Log;

import com.cylalix.audio.manage.model.MobileConfig;
import com.cylalix.audio.manage.util.BeanUtil;
import com.cylalix.audio.manage.util.ReflectUtils;

/**
 * Forwards each call by reflection to driver classes named in a MobileConfig. If any class lookup
 * in the constructor fails, the constructor throws IllegalArgumentException.
 */
public class AudioAgent {
    private static final String TAG = "AudioAgent";

    /**
     * 驱动中的配置类
     */
    private Class<?> config = null;
    /**
     * Class that receives most forwarded calls; stays null if its lookup never ran.
     */
    private Class<?> target = null;
    /**
     * Parameter class, also used as the declared parameter type when doConfig is looked up.
     */
    private Class<?> targetMobileConfig = null;
    /**
     * Instance of the parameter class carrying the values copied from the caller's MobileConfig;
     * doConfig is its only user here.
     */
    private Object mobileConfigInstance = null;


    public AudioAgent(MobileConfig mobileConfig) {
        try {
            // The lookups run in a fixed order, so a missing config class leaves all later fields
            // null before the exception is rethrown.
            this.config = Class.forName(mobileConfig.getConfigClass());
            this.target = Class.forName(mobileConfig.getTargetClass());
            this.targetMobileConfig = Class.forName(mobileConfig.getMobileConfigClass());
            /**封装模块都正常但参数实体类没有对应上出现的异常*/
            this.mobileConfigInstance = Class.forName(mobileConfig.getMobileConfigClass()).newInstance();
            //复制相对应属性
            BeanUtil.copyProperties(mobileConfigInstance,mobileConfig);
            // Waits 100 ms once setup is done; an interrupt here is only printed, and the
            // constructor still returns.
            Thread.sleep(100);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Driver class not found: " + e.getMessage(), e);
        } catch (InstantiationException e) {
            e.printStackTrace();
        }catch (IllegalAccessException e){
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public void changeBaudrate(int baudRate) {


        ReflectUtils.callMethod("changeBaudrate", this.target, new Object[]{baudRate}, new Class[]{Integer.TYPE});
    }

    public void changeSampleRate(int sampleRate) {


        ReflectUtils.callMethod("changeSampleRate", this.target, new Object[]{sampleRate}, new Class[]{Integer.TYPE});
    }

    /**
     * The context is ignored; this only calls uninitAudio and returns true unless that call
     * throws.
     */
    public boolean disConnect(Context context) {
        Log.d(TAG, "call initDovilaSDK");
        this.uninitAudio();
        return true;
    }

    public boolean doConfig() {
        boolean result = true;
        try {
            // The driver result is read as an Object and checked below, so any return type is
            // accepted here.
            Object response = ReflectUtils.callMethod("doConfig", this.config, new Object[]{mobileConfigInstance},targetMobileConfig);
            // The result is turned into text and parsed as an int, so Integer 1 or "1" counts as
            // success, while text such as "true" throws NumberFormatException and ends in false.
            if (response != null && Integer.valueOf(String.valueOf(response)).intValue() == 1) {
                Log.d(TAG, "参数配置成功");
                Log.d(TAG, "参数:" + mobileConfigInstance.toString());
                return result;
            } else {
                Log.d(TAG, "参数配置失败");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the successful return above, so the target's timeout
            // is always put back to 3000.
            setTimeOut(3000);
        }
        return false;
    }

    public boolean handleHeadSet(Context context, boolean enable) {
        // The Boolean result is unboxed, so a null from the driver raises NullPointerException in
        // the caller.
        return ((boolean) ((Boolean) ReflectUtils.callMethod("handleHeadSet", this.target, new Object[]{context, Boolean.valueOf
                (enable)}, new Class[]{Context.class, Boolean.TYPE})));
    }

    public void initAudio() {

        ReflectUtils.callMethod("initAudio", this.target, new Object[0]);
    }

    public void initDovilaSDK() {
        Log.d(TAG, "call initDovilaSDK");

        ReflectUtils.callMethod("initDovilaSDK", this.target, new Object[0]);
    }

    public void initSDK(int first, int second) {
        Log.d(TAG, "call initDovilaSDK");

        ReflectUtils.callMethod("initSDK", this.target, new Object[]{first, second}, new Class[]{Integer.TYPE, Integer.TYPE});
    }

    public void registerFileUtils(Class<?> fileUtilsClass) {

        // The Class object itself is passed as the argument, declared with parameter type Class.
        ReflectUtils.callMethod("registerFileUtils", this.target, new Object[]{fileUtilsClass}, new Class[]{Class.class});
    }

    /**
     * Restores the three detection settings with forwarded calls in this order: pre length 100,
     * end length 100 and minimum amplitude 3000.
     */
    public void resetParams() {
        this.setPreLength(100);
        this.setEndLength(100);
        this.setMinAvailableAmplitude(3000);
    }

    public void setAutoCheck(boolean autoCheck) {

        ReflectUtils.callMethod("setAutoCheck", this.target, new Object[]{Boolean.valueOf(autoCheck)}, new Class[]{Boolean.TYPE});
    }

    public void setCmdPrefix(boolean cmdPrefix) {

        ReflectUtils.callMethod("setCmdPrefix", this.target, new Object[]{Boolean.valueOf(cmdPrefix)}, new Class[]{Boolean.TYPE});
    }

    /**
     * One of the few setters that swallows driver errors, so callers never see a failure here.
     */
    public void setEnableAmpDecode(boolean enable) {
        try {

            ReflectUtils.callMethod("setEnableAmpDecode", this.target, new Object[]{Boolean.valueOf(enable)}, new Class[]{Boolean.TYPE});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEndLength(int endLength) {

        ReflectUtils.callMethod("setEndLength", this.target, new Object[]{endLength}, new Class[]{Integer.TYPE});
    }

    public void setFileSaveMode(int mode) {

        ReflectUtils.callMethod("setFileSaveMode", this.target, new Object[]{mode}, new Class[]{Integer.TYPE});
    }

    public void setMaxAmpDecodeTime(long time) {
        try {

            ReflectUtils.callMethod("setMaxAmpDecodeTime", this.target, new Object[]{Long.valueOf(time)}, new Class[]{Long.TYPE});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMinAvailableAmplitude(int amplitude) {

        ReflectUtils.callMethod("setMinAvailableAmplitude", this.target, new Object[]{amplitude}, new Class[]{Integer.TYPE});
    }

    public void setPlayDelay(int delay) {

        ReflectUtils.callMethod("setPlayDelay", this.target, new Object[]{delay}, new Class[]{Integer.TYPE});
    }

    public void setPreLength(int preLength) {

        ReflectUtils.callMethod("setPreLength", this.target, new Object[]{preLength}, new Class[]{Integer.TYPE});
    }

    public void setTimeOut(int timeOut) {

        ReflectUtils.callMethod("setTimeOut", this.target, new Object[]{timeOut}, new Class[]{Integer.TYPE});
    }

    /**
     * Synchronized on the agent, so the timeout set, command and timeout reset of one call never
     * interleave with those of another.
     */
    public synchronized int transCommand(byte[] command, int length, byte[] response, long timeOut) {
        Log.d(TAG, "call transCommand");

        // Stays -3 if the reflective call throws, including when its result is null and unboxing
        // fails.
        int result = -3;
        // The long is narrowed to an int, so 5000L becomes 5000, while values outside the int
        // range wrap around.
        int timeOutValue = ((int) timeOut);
        try {
            this.setTimeOut(timeOutValue);
            result = ((Integer) ReflectUtils.callMethod("transCommand", this.target, new Object[]{command, Integer.valueOf(length),
                    response}, new Class[]{byte[].class, Integer.TYPE, byte[].class})).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Puts the default 3000 back, whatever timeout this command used.
            setTimeOut(3000);
        }
        return result;
    }

    public void uninitAudio() {

        ReflectUtils.callMethod("uninitAudio", this.target, new Object[0]);
    }


}
