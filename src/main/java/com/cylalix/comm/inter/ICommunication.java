/*
 * The generics T, V and D let each transport choose init's result type, its context type and the
 * argument type shared by init and connect.
 */
package com.cylalix.comm.inter;

/**
 * 通讯接口：音频、蓝牙、BLE、USB各传输方式的统一入口
 */
public interface ICommunication<T, V, D> {

	T init(V context, D... args);

	boolean connect(D param);

	boolean disConnect();

	boolean cancel();

	int transCommand(byte[] input, int inputLength, byte[] output, long timeOut);

	Object callMethod(Object[] args);
}
