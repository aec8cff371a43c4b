// Stand-in for the Dovila FSK audio modem core (the DovilaApi of each driver version; the native modem is absent).
package com.cylalix.audio.driver.core;

import java.util.function.Function;

/**
 * The reader on the headset jack as the modem sees it: every DovilaApi version is this one jack.
 * A run plugs a reader in with {@link #present}: a function that gives the reader's answer to each
 * command frame (null: the reader stays silent). Nothing presented means nothing is plugged in, so a
 * command waits for its timeout.
 */
public class DovilaReader {
	public static final int ERR_TIMEOUT = -15;
	public static final int BAUDRATE_3675 = 0;
	public static final int BAUDRATE_14700 = 3;

	private static Function<byte[], byte[]> reader;
	private static int baudrate = BAUDRATE_14700;
	private static int sampleRate = 44100;
	private static int timeOut = 3000;
	private static int minAmplitude = 3000;
	private static int maxAmplitude;
	private static int preLength = 100;
	private static int endLength = 100;
	private static int playDelay;
	private static int initBufferArgs;
	private static int initTrackBufferArgs;
	private static long maxAmpDecodeTime;
	private static boolean enableAmpDecode;
	private static boolean cmdPrefix = true;
	private static boolean audioOn;

	/** Plugs a reader into the jack (null unplugs it). */
	public static synchronized void present(Function<byte[], byte[]> plugged) {
		reader = plugged;
	}

	public static void initSDK(int baud, int rate) {
		changeBaudrate(baud);
		changeSampleRate(rate);
	}

	/** The modem speaks 3675 (code 0) and 14700 (code 3). */
	public static boolean changeBaudrate(int baud) {
		if (baud != BAUDRATE_3675 && baud != BAUDRATE_14700) {
			return false;
		}
		baudrate = baud;
		return true;
	}

	public static boolean changeSampleRate(int rate) {
		if (rate != 44100 && rate != 22050 && rate != 11025) {
			return false;
		}
		sampleRate = rate;
		return true;
	}

	public static void initAudio() {
		audioOn = true;
	}

	public static void uninitAudio() {
		audioOn = false;
	}

	public static void setTimeOut(int time) {
		timeOut = time;
	}

	public static void setMinAvailableAmplitude(int amp) {
		minAmplitude = amp;
	}

	public static int getMinAmplitude() {
		return minAmplitude;
	}

	public static void setMaxAmplitude(int amp) {
		maxAmplitude = amp;
	}

	public static void setPreLength(int length) {
		preLength = length;
	}

	public static void setEndLength(int length) {
		endLength = length;
	}

	public static void setPlayDelay(int delay) {
		playDelay = delay;
	}

	public static void setInitBufferArgs(int args) {
		initBufferArgs = args;
	}

	public static void setInitTrackBufferArgs(int args) {
		initTrackBufferArgs = args;
	}

	public static void setMaxAmpDecodeTime(long time) {
		maxAmpDecodeTime = time;
	}

	public static void setEnableAmpDecode(boolean enable) {
		enableAmpDecode = enable;
	}

	public static void setCmdPrefix(boolean on) {
		cmdPrefix = on;
	}

	public static void setAbsZero(boolean zero) {
	}

	public static void fixWave(boolean enable) {
	}

	public static void debugModel(boolean enable) {
	}

	public static void debugModel(boolean enable, boolean responseAmp, boolean phase) {
	}

	public static void debugFile(boolean enable, boolean saveInput, boolean saveOutput, boolean saveWave, String path) {
	}

	public static void setFileSaveMode(int mode) {
	}

	public static void registerFileUtils(Class cls) {
	}

	public static String getSdkVersion() {
		return "stand-in";
	}

	/**
	 * Plays cmd to the reader and copies its answer into res (cut to res.length). Returns the
	 * answer length, or ERR_TIMEOUT after timeOut ms when no reader answers.
	 */
	public static int transCommand(byte[] cmd, int cmdLen, byte[] res) {
		Function<byte[], byte[]> plugged;
		synchronized (DovilaReader.class) {
			plugged = reader;
		}
		byte[] command = new byte[cmdLen];
		System.arraycopy(cmd, 0, command, 0, cmdLen);
		byte[] answer = plugged == null ? null : plugged.apply(command);
		if (answer == null) {
			try {
				Thread.sleep(Math.max(timeOut, 0));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return ERR_TIMEOUT;
		}
		int length = Math.min(answer.length, res.length);
		System.arraycopy(answer, 0, res, 0, length);
		return length;
	}
}
