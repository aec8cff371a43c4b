package com.vallanor.impay.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ViewFlipper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.vallanor.impay.data.IconList;
import com.vallanor.impay.https.ServerSetting;
import com.vallanor.impay.scan.ScanActivity;
import com.vallanor.impay.stubserver.StubServer;
import com.vallanor.impay.ui.rennemex.R;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A logged-in session for the main menu's tests: the stand-in server, one user, the login screen's own path into the menu. */
class Session {
	static final String PHONE = "13800000001";
	final StubServer server = StubServer.start(0);

	Session(String authFlag) {
		server.addUser(PHONE, "abc123", "张三", authFlag, "110101199001011234", "01", "z@example.com");
		System.setProperty(ServerSetting.PROPERTY, server.url());
		MainMenuActivity.currTab = 0; // a fresh process
	}

	/** Logs in through LoginActivity (which also saves the server's notices) and opens the menu with the intent it started. */
	ActivityController<MainMenuActivity> openMenu() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
		((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
		login.findViewById(R.id.btn_login).performClick();
		Screens.await(login); // the login, then the notices it asks for
		Intent next = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(MainMenuActivity.class, next).setup();
	}

	/** Taps the home grid's icon with this name. */
	static void tapIcon(MainMenuActivity menu, String name) {
		tapIcon((GridView) ((ViewFlipper) menu.findViewById(R.id.vp_home_container)).getChildAt(0), name);
	}

	/** Taps the grid's icon with this name (the home grid, or the home tab's finance row). */
	static void tapIcon(GridView grid, String name) {
		shadowOf(Looper.getMainLooper()).idle(); // the grid gets its adapter in a posted runnable
		ListAdapter icons = grid.getAdapter();
		for (int i = 0; i < icons.getCount(); i++) {
			if (icons.getItem(i) != null && name.equals(((IconList) icons.getItem(i)).getIconName())) {
				grid.performItemClick(icons.getView(i, null, grid), i, i);
				return;
			}
		}
		throw new AssertionError("no icon " + name);
	}

	/**
	 * Taps the home tab's scan icon and holds the QR code of text before the camera: the preview's surface comes up
	 * (Robolectric makes none) and the camera the screen opened gives one frame (NV21: luminance, then chroma).
	 */
	static ScanActivity scan(MainMenuActivity menu, String text) throws Exception {
		tapIcon(menu, "扫一扫");
		return show(Screens.next(menu, ScanActivity.class), text);
	}

	/** Holds the QR code of text before the scan screen's camera (see scan). */
	static ScanActivity show(ScanActivity scan, String text) throws Exception {
		SurfaceView preview = scan.findViewById(R.id.scan_preview);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		Field field = ScanActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scan);
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		return scan;
	}

	/** Runs the main looper until the condition holds (replies come back on worker threads). */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void close() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}
}
