package com.cylalix.audio.manage;

import com.cylalix.comm.inter.ICommunication;

/**
 * 音频设备管理接口
 */
public interface AudioManageInterface<T, V, D> extends ICommunication<T, V, D> {
}
