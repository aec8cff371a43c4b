package com.torsarel.mpos.api;

import com.torsarel.mpos.DeviceInfo;
import com.torsarel.mpos.listener.ErrorListener;
import com.torsarel.mpos.listener.TimeoutListener;
import com.torsarel.mpos.model.CardModel;

/**
 *
 * 刷卡器状态改变监听器
 *
 */
public interface SwiperStateChangedListener extends TimeoutListener,ErrorListener {

    /**
     * 获取到刷卡器的信息
     *
     * @param model 通常用来分辨刷卡器型号的
     * @param devid 设备ID
     */
    void onGetDeviceInfo(String model, String devid);

    /**
     * 找到一个刷卡设备
     *
     * @param mDeviceInfo 找到的设备信息
     */
    void foundOneDevice(DeviceInfo mDeviceInfo);
    /**
     * 执行需要刷卡类型的操作成功
     */
    void onResultSuccess(int timeToStop);

    /**
     * 刷卡操作成功，并将刷卡数据包装成对象回传给上层应用
     *
     * @param cardModel 包含刷卡信息的对象。
     */
    void onSwiperSuccess(CardModel cardModel);

    /**
     * IC卡插入。
     */
    void onDetectIc();

    /**
     * 刷卡中断
     */
    void onTradeCancel();

    /**
     * 因为获取刷卡器的DeviceID超时
     */
    void onTimeout();

    /**
     * 因为各种异常刷卡失败<br>
     *
     * @param errorCode 错误码<br>
     * @param msg       详细错误描述<br>
     */
    void onError(int errorCode, String msg);

    /**
     * 下载主密钥及主页面进度
     *
     * @param currentProgress 当前进度
     * @param sumProgress     总进度
     */
    void onDownloadProgress(long currentProgress, long sumProgress);
}
