/*
 * Counts down in the background: once its wait of time milliseconds on itself ends or is
 * interrupted, the value from getParam drops from 30 to 0.
 */
package com.dralero.mpos.thread;

public class TimerThread extends Thread {
	private int time;

	private volatile int maxTime = 30;

	public TimerThread(int time) {
		this.time = time;
	}

	@Override
	public void run() {
		super.run();
		try {
			synchronized (this) {
				this.wait(time);
			}
			maxTime = 00;
		} catch (InterruptedException e) {
			e.printStackTrace();
			maxTime = 00;
		}
	}

	public int getParam() {
		return maxTime;
	}
}
