/*
 * Sends framed commands to the MPOS over Bluetooth and blocks until a reply arrives or a timer
 * expires. translate advances the shared packageId, packs and writes the request, maps the timeout
 * level to milliseconds and calls read, which polls dataList every 50 ms. The unpacked result is
 * left in the static cBuffer for callers. The id, queue, buffer, timer and flags are static and
 * shared with ReportResult.
 */
package com.dralero.command;

import com.dralero.mpos.bluetooth.BluetoothIO;
import com.dralero.mpos.protocol.HandleProtocol;
import com.dralero.mpos.util.Log;
import com.dralero.mpos.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 与MPOS通信的工具类
 * 
 * 注意：指令操作为互斥操作，同一时刻只能执行一种与MPOS交互的操作，否则会出现排队等待的情况！！
 * */
public class CorresponseUtil {

	/** 命令的唯一标识ID */
	public static int packageId = 0;

	/** 是否停止刷卡 */
	public static boolean isStopCswiper = false;

	/** 对数据进行打包/解包 */
	public static HandleProtocol handleProtocol = new HandleProtocol();

	/** 接收到完整数据包的长度 */
	public static int dataLen = 0;

	/** 用来存储分包中的数据 */
	public static List<byte[]> dataList = new ArrayList<byte[]>();

	/**
	 * 解包结果，成功或超时
	 * */
	public static byte[] cBuffer;

	/**
	 * Set by the timer task or setTimeout to end the polling loop in read; read clears it at the
	 * start of each call.
	 */
	private static boolean timeout = false;

	private static byte[] data = null;

	/** 用于中断交易状态的标记，如：刷卡器，密码键盘等待结果时调 */
	public static boolean isReset = false;

	private static Timer timer;
	
	public static final byte PACKAGE_ERROR_CHECK_WRONG = (byte)0xE2;	//校验和错误
	public static final byte PACKAGE_ERROR_PID_REPEAT = (byte)0xE3;		//包序号重复
	public static final byte PACKAGE_ERROR_CMD_UNRECOGNIZE = (byte)0xE4;//命令码无法识别
	public static final byte PACKAGE_ERROR_UNRECOGNIZE = (byte)0xE1;	//无法识别

	/**
	 * 超时级别 ONE(1s) SHORT(3s) MIDDLE(5s) LONG(10s)
	 * */
	public enum TIMEOUT_TYPE {
		ONE, SHORT, MIDDLE, LONG
	};

	/**
	 * Last command passed to translate; setTimeout compares against it to decide whether the
	 * current operation may be cut short.
	 */
	private static byte[] cmd = null;

	/**
	 * 向MPOS发送指令
	 * 
	 * @param cmd
	 *            byte[] 指令ID
	 * @param sendData
	 *            byte[] 发送的数据
	 * @param length
	 *            int 数据长度
	 * @param tmo_type
	 *            TIMEOUT_TYPE 超时级别
	 * @return int 1为成功，其它为失败
	 * */
	public synchronized int translate(byte[] cmd, byte[] sendData, int length,
			TIMEOUT_TYPE tmo_type) {
		// Stays 2 when no reply packet arrives, because unpackProtocol is then not called.
		int ret = 2;

		this.cmd = cmd;

		// 增加包ID
		++packageId;

		// 包ID上限为0xff
		if (packageId > 0xff) {
			// Wraps after 255 back to 1, so the id sent stays in 1..255 and fits the byte cast
			// below.
			packageId = 0x01;
		}

		cBuffer = null;
		byte[] requestBytes = handleProtocol.packProtocol((byte) packageId,
				cmd, sendData);

		Log.i("请求报文" + StringUtil.byte2HexStr(cmd) + " len=" + requestBytes.length);

		// 将打包好的数据发送
		BluetoothIO.getInstance().write(requestBytes);

		// For example, LONG gives 10000 ms, while MIDDLE falls through to the default 5000 ms.
		if (tmo_type.equals(TIMEOUT_TYPE.SHORT)) {
			outTime = 3000;
		} else if (tmo_type.equals(TIMEOUT_TYPE.ONE)) {
			outTime = 1000;
		} else if (tmo_type.equals(TIMEOUT_TYPE.LONG)) {
			outTime = 10000;
		} else {
			outTime = 5000;
		}

		// 阻塞等待结果返回
		byte[] data = read(outTime);

		if (null != data) {
			// 解析从蓝牙接收过来的完整协议包
			ret = handleProtocol.unpackProtocol(data, cmd);
			Log.i("应答报文" + StringUtil.byte2HexStr(cmd) + " len=" + data.length);
		} else {
			Log.i("无应答报文");
		}
		cBuffer = handleProtocol.getBuffer();

		// 包序号重复时跳过一个序号
		if ((1 == ret)
				&& (cBuffer != null)
				&& (cBuffer.length > 2)
				&& (cBuffer[0] == 0x00)
				&& (cBuffer[1] == 0x00)) {
			// A reply starting 0x00 0x00 carries an error code in its third byte.
			switch (cBuffer[2]) {
			case PACKAGE_ERROR_PID_REPEAT:
				++packageId;
				break;

			default:
				break;
			}
		}
		return ret;
	}

	public void cleanList() {
		dataList.clear();
	}

	private int outTime = 1000;

	/**
	 * 该方法用来结束除 握手、暂停操作 以外的操作
	 */
	public static void setTimeout() {
		// Only the listed card, PIN, PBOC and service commands are interrupted; other commands
		// wait for their own timer.
		if (cmd != null) {
			if (cmd.equals(CorresponseCommand.CMD_SWIPE_CARD)
					|| cmd.equals(CorresponseCommand.CMD_SWIPE_CARD_DUKPT)
					|| cmd.equals(CorresponseCommand.CMD_START_INPUT_PIN)
					|| cmd.equals(CorresponseCommand.CMD_START_INPUT_PIN_DUKPT)
					|| cmd
							.equals(CorresponseCommand.CMD_START_INPUT_PIN_WHOWPAN)
					|| cmd.equals(CorresponseCommand.CMD_EXECUTE_PBOC)
					|| cmd
							.equals(CorresponseCommand.CMD_EXECUTE_PBOC_SECOND_AUTH)
					|| cmd.equals(CorresponseCommand.CMD_SERVICE_ACTIVIDE)) {

				timer.cancel();
				timeout = true;

				// isReset is set only while ReportResult is waiting for a report, so
				// getReportResult turns the cut-off into its reset code 0x33.
				if(ReportResult.isReport)
				{
					isReset = true; // 标记用户中断操作
				}
			}
		}

	}

	static class TimerTestTask extends TimerTask {

		@Override
		public void run() {
			timer.cancel();
			timeout = true;
		}

	}

	/**
	 * 阻塞读取一个数据包，超时或蓝牙断开时返回null
	 * 
	 * */
	public synchronized byte[] read(long time) {
		startTimer(time);
		timeout = false;
		data = null;

		// 3 为蓝牙已连接状态
		while (!timeout && BluetoothIO.getInstance().getState() == 3) {

			// Packets are taken in arrival order, one per call; extra packets stay queued for the
			// next read.
			if (dataList.size() > 0) {
				data = dataList.get(0);
				dataList.remove(0);
				break;
			}

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Cancels the timer when a packet arrived early, so its task does not fire later.
		timer.cancel();
		return data;
	}

	/**
	 * 开启一个倒计时器
	 * 
	 * @param time
	 *            long 单位毫秒
	 * */
	public static void startTimer(long time) {
		// Each call creates a new Timer; the static field refers only to the latest one.
		timer = new Timer();
		timer.schedule(new TimerTestTask(), time);
	}
}
