/*
 * Supplies a persistent identifier, the zuid, plus a click throttle and two ID-card result events.
 * getZuid looks in the in-memory cache Constants.zuid, then a text file on external storage, then
 * SugarPrefs, and only when all are empty builds a new value, saves it and caches it. The event
 * helpers post an IdCardCallback, serialised by JsonUtil, on the default EventBus under
 * Constants.IDCARD_COMPLETE.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.os.Environment;
import android.text.TextUtils;

import com.syvano.android.sdk.facerecognition.fppmodel.EventUI;
import com.syvano.android.sdk.facerecognition.fppmodel.IdCardCallback;

import java.io.File;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * 类描述：zuid的提供者
 */
public class ZuidProvider {

    //防快速重复点击的间隔时间
    private static final long INTERVAL = 1000;
    private static long lastClickTime;

    //zuid的文件路径
    private static final String zuidFilePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "dlApp01" + File.separator + "dlapp01.txt";

    /**
     * 判断是否是快速重复点击
     *
     * @return
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        // A click 1 to 999 ms after the last accepted one is fast and leaves lastClickTime
        // unchanged; with clicks at 0, 500 and 1200 ms the second is rejected and the third
        // accepted. A zero or negative gap counts as accepted.
        if ((curClickTime - lastClickTime) > 0L && (curClickTime - lastClickTime) < INTERVAL) {
            flag = true;
        } else {
            lastClickTime = curClickTime;
        }
        return flag;
    }

    /**
     * 发送状态为"2"的身份证回调
     */
    public static void postIdCardStatusTwo() {
        IdCardCallback idCardCallback = new IdCardCallback();
        idCardCallback.setStatus("2");
        String idCardCallbackResult = JsonUtil.Gson2String(idCardCallback);
        EventBus.getDefault().post(new EventUI(Constants.IDCARD_COMPLETE, idCardCallbackResult));
    }

    public static void postIdCardStatusZero() {
        IdCardCallback idCardCallback = new IdCardCallback();
        idCardCallback.setStatus("0");
        String idCardCallbackResult = JsonUtil.Gson2String(idCardCallback);
        EventBus.getDefault().post(new EventUI(Constants.IDCARD_COMPLETE, idCardCallbackResult));
    }

    /**
     * 获取zuid
     *
     * @return
     */
    public static String getZuid() {
        String zuidTemp;
        if (!TextUtils.isEmpty(Constants.zuid)) {
            zuidTemp = Constants.zuid;
        } else {
            String zuid = FileUtils2.readFile(zuidFilePath);
            if (TextUtils.isEmpty(zuid)) {
                zuid = SugarPrefs.getString2("zuid");
                if (TextUtils.isEmpty(zuid)) {
                    zuid = DeviceIdUtils.getDeviceId2();

                    if (TextUtils.isEmpty(zuid)) {
                        zuid = "333456789002";//读不到设备id时使用默认值
                    }
                    // The value is the 32 hex digits of a random UUID without hyphens, a bar, then
                    // the device ID reversed, or the fixed fallback reversed when no device ID is
                    // available.
                    zuidTemp = String.valueOf(UUID.randomUUID()).trim().replace("-", "")
                            + "|" + StringReverser.reverse(zuid);
                    // The file is written only when external storage is mounted, and an existing
                    // file is replaced only if the readFile above found it empty; the preference
                    // copy is always written.
                    if (FileUtils2.isExternalStorageMounted()) {
                        FileUtils2.writeFile(zuidFilePath, zuidTemp);
                    }
                    SugarPrefs.putString("zuid", zuidTemp);
                } else {
                    zuidTemp = zuid;
                }
            } else {
                //为了同步sp中zuid
                String zuidTemp1 = SugarPrefs.getString2("zuid");
                // When file and preferences disagree the preference value wins, but neither store
                // is rewritten, so the mismatch stays and is resolved the same way next time.
                if (!TextUtils.isEmpty(zuidTemp1) && !zuid.equals(zuidTemp1)) {
                    zuid = zuidTemp1;
                }

                zuidTemp = zuid;
            }

            // Cached for the rest of the process, so later calls skip both stores.
            Constants.zuid = zuidTemp;
        }


        return zuidTemp;
    }
}
