/*
 * Lets the user pick a card swiper from a list stored as JSON in a bundled raw resource, shown in
 * two tabs: Bluetooth and audio. initView restores the saved tab from preferences, colours the two
 * tab labels and posts a message to mHandler. Tapping a tab label posts the same kind of message.
 * For each message the handler reads and parses the resource again, then fills the grid adapter
 * with the matching subset and its saved checked position. Tapping a grid item stores the chosen
 * position, tab and device type in preferences and closes the screen.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.vallanor.impay.adapter.SwpierAdapter;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.SwiperSettingsBean;
import com.vallanor.impay.data.SwiperSettingsBean.SwipeConfigBean;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.JsonAdapter;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class SwiperSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private GridView mGridView;
	private SwpierAdapter mSwpierAdapter;
	private TextView mTVBluetoothSwiper, mTVAudioSwiper;
	private ArrayList<SwipeConfigBean> mlistSwipeConfigBean = new ArrayList<SwipeConfigBean>();
	/**
	 * Message codes for mHandler; each selects which subset of swipers the grid shows.
	 */
	private final int BLUETOOTH_SWIPER = 402452;
	private final int AUDIO_SWIPER = 402453;
	private List<SwipeConfigBean> swipes = null;
	/**
	 * Tracks which subset the grid currently shows, so onItemClick writes to the matching
	 * preference keys; the handler updates it on each tab message.
	 */
	private boolean isBluetooth = false;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The resource is read and parsed again on every message, so each tab switch reloads
			// the full list.
			SwiperSettingsBean mSwiperSettings = JsonAdapter.getBaseBean(SwiperSettingActivity.this.getFromRaw(SwiperSettingActivity.this), SwiperSettingsBean.class);
			swipes = mSwiperSettings.getSwipe_config();
			switch (msg.what) {
			case BLUETOOTH_SWIPER:
				ArrayList<SwipeConfigBean> tempBluetoothSwipes = new ArrayList<SwipeConfigBean>();
				for (int i = 0; i < swipes.size(); i++) {
					if (swipes.get(i).isIs_bluetooth_swiper()) {
						tempBluetoothSwipes.add(swipes.get(i));
					}
				}
				isBluetooth = true;
				// The saved position is -1 when no Bluetooth swiper has been chosen, or when an
				// audio choice has reset it.
				mSwpierAdapter.setDataAndPosition(tempBluetoothSwipes, mSettings.getInt("bluetooth_swiper_position", -1));
				break;
			case AUDIO_SWIPER:
				ArrayList<SwipeConfigBean> tempAudioSwipes = new ArrayList<SwipeConfigBean>();
				for (int i = 0; i < swipes.size(); i++) {
					if (!swipes.get(i).isIs_bluetooth_swiper()) {
						tempAudioSwipes.add(swipes.get(i));
					}
				}
				isBluetooth = false;
				mSwpierAdapter.setDataAndPosition(tempAudioSwipes, mSettings.getInt("audio_swiper_position", -1));
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swpier_setting);
		((RennemexApplication) getApplication()).addClass(getClass());
		initView();
	}

	private void initView() {
		initTitle(R.string.title_swiper_settings);
		mGridView = (GridView) findViewById(R.id.gridview_swiper);
		mTVBluetoothSwiper = (TextView) findViewById(R.id.tv_bluetooth_swiper);
		mTVAudioSwiper = (TextView) findViewById(R.id.tv_audio_swiper);
		mSwpierAdapter = new SwpierAdapter(this, mlistSwipeConfigBean);
		mGridView.setAdapter(mSwpierAdapter);
		mTVBluetoothSwiper.setOnClickListener(this);
		mTVAudioSwiper.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);

		// With no saved value, the Bluetooth tab is the default.
		isBluetooth = mSettings.getBoolean("isBlueToothSwiper", true);
		if (mSettings.getBoolean("isBlueToothSwiper", true)) {
			mTVBluetoothSwiper.setTextColor(Color.rgb(32, 156, 234));
			mTVBluetoothSwiper.setBackgroundColor(Color.rgb(239, 239, 244));
			mTVAudioSwiper.setTextColor(Color.rgb(199, 199, 204));
			mTVAudioSwiper.setBackgroundColor(Color.rgb(255, 255, 255));
			// The handler runs on the main looper, so the grid is filled on a later pass of the
			// loop, after onCreate returns.
			mHandler.sendEmptyMessage(BLUETOOTH_SWIPER);
		} else {
			mTVAudioSwiper.setTextColor(Color.rgb(32, 156, 234));
			mTVAudioSwiper.setBackgroundColor(Color.rgb(239, 239, 244));
			mTVBluetoothSwiper.setTextColor(Color.rgb(199, 199, 204));
			mTVBluetoothSwiper.setBackgroundColor(Color.rgb(255, 255, 255));
			mHandler.sendEmptyMessage(AUDIO_SWIPER);
		}
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bluetooth_swiper:
			mHandler.sendEmptyMessage(BLUETOOTH_SWIPER);
			mTVBluetoothSwiper.setTextColor(Color.rgb(32, 156, 234));
			mTVBluetoothSwiper.setBackgroundColor(Color.rgb(239, 239, 244));
			mTVAudioSwiper.setTextColor(Color.rgb(199, 199, 204));
			mTVAudioSwiper.setBackgroundColor(Color.rgb(255, 255, 255));
			break;
		case R.id.tv_audio_swiper:
			mHandler.sendEmptyMessage(AUDIO_SWIPER);
			mTVAudioSwiper.setTextColor(Color.rgb(32, 156, 234));
			mTVAudioSwiper.setBackgroundColor(Color.rgb(239, 239, 244));
			mTVBluetoothSwiper.setTextColor(Color.rgb(199, 199, 204));
			mTVBluetoothSwiper.setBackgroundColor(Color.rgb(255, 255, 255));
			break;
		}
	}

	private String getFromRaw(Context context) {
		// The empty string is returned if opening or reading the resource throws.
		String result = "";
		InputStream in = null;
		try {
			in = context.getResources().openRawResource(R.raw.swipelistinfosetting);
			// Sizes a single buffer from available() and decodes the bytes as UTF-8.
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The chosen position goes under the current tab's key, and the other tab's key is reset
		// to -1, so at most one tab keeps a checked item.
		if (isBluetooth) {
			mSettings.edit().putInt("bluetooth_swiper_position", position).commit();
			mSettings.edit().putInt("audio_swiper_position", -1).commit();
			mSettings.edit().putBoolean("isBlueToothSwiper", true).commit();
		} else {
			mSettings.edit().putInt("audio_swiper_position", position).commit();
			mSettings.edit().putInt("bluetooth_swiper_position", -1).commit();
			mSettings.edit().putBoolean("isBlueToothSwiper", false).commit();
		}

		// swipe_type is a hex string: for example, "0x2000" becomes "2000", which parses in base
		// 16 to 8192 and is stored as device_type.
		mSettings.edit().putInt("device_type", Integer.parseInt(mSwpierAdapter.getItem(position).getSwipe_type().replace("0x", ""), 16)).commit();
		// Auto-detection is switched on only when the type string is exactly "0x2000".
		if ("0x2000".equals(mSwpierAdapter.getItem(position).getSwipe_type())) {
			mSettings.edit().putBoolean("SP_SWIPER_AUTO_DETECT", true).commit();
		} else {
			mSettings.edit().putBoolean("SP_SWIPER_AUTO_DETECT", false).commit();
		}
		mSwpierAdapter.setCheckedPosition(position);
		// Each commit writes synchronously, so every choice is saved before the screen closes.
		finish();
	}
}
