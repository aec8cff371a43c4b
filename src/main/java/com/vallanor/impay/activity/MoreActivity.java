/*
 * Shows the "更多" screen and runs the client version check. onClientUpdate2 builds a check URL from
 * the installed version name, issues a GET, parses the JSON reply into UpdateInfo and hands it to
 * UpdateHelper. The Handler repeats the same parse-and-hand-off path for a result that arrives as
 * a message. Both paths close the load dialog first and set the SETTING_ISCLIENTUPDATE flag before
 * calling the helper.
 */
package com.vallanor.impay.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.UpdateInfo;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.JsonAdapter;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.UpdateHelper;
import com.vallanor.impay.xml.IpayXMLData;
import com.dramevex.pipe.request.GeneralRequest;
import com.dramevex.pipe.request.PipeResponse;

public class MoreActivity extends BaseActivity {
	
    @Override
    protected void handleResult(IpayXMLData xmlData) {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_activity);
        //关闭页面
        ((RennemexApplication) getApplication()).addClass(getClass());
        initTitle("更多");
        initNetwork();
    }

	/**
	 * 软件更新
	 */
	public void onClientUpdate2() {
		showLoadDialog(R.string.msg_wait_to_load, true);
		GeneralRequest generalRequest;
		// This fallback is kept only if the package lookup below throws NameNotFoundException.
		String versionName = "3.8.2";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The installed version name, or the fallback above, is appended as the old query
		// parameter.
		String testUrl="https://o.paygate.example/app/checkversion.json?appuser=rennemex&platform=android&old=" + versionName;
		generalRequest = new GeneralRequest(this,testUrl);
		generalRequest.get(null, new PipeResponse() {
			@Override
			public void success(int what, Object object) {
				cancleLoadDialog();
				// A null or blank body is treated as no response, the same as the error callback.
				if (object == null || TextUtils.isEmpty(object.toString())) {
					toast(R.string.msg_error_net_no_response);
					return;
				}
				String result = object.toString();
				LogUtil.printInfo(result);
				UpdateInfo update = null;
				// If parsing throws, update stays null and is still passed to the helper below.
				try {
					update = JsonAdapter.getBaseBean(result,UpdateInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// commit() writes the flag synchronously, and it is set whether or not parsing
				// succeeded.
				mSettings.edit().putBoolean("SETTING_ISCLIENTUPDATE", true).commit();
				UpdateHelper updateHelper=new UpdateHelper();
				updateHelper.upDateClient(MoreActivity.this, update);
			}
			@Override
			public void error(int arg0, Object arg1) {
				cancleLoadDialog();
				toast(R.string.msg_error_net_no_response);
			}
		});
	}

	/**
	 * The handler is bound to the looper of the thread that constructs the activity. Only what 263
	 * is acted on, and a null payload only closes the dialog, leaving the flag untouched.
	 */
	Handler myUpdateMessageHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 263: // 收到版本检查结果
				cancleLoadDialog();
				String result = (String) msg.obj;
				if (result == null) {
					break;
				}
				UpdateInfo update = null;
				try {
					update = JsonAdapter.getBaseBean(result, UpdateInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mSettings.edit().putBoolean("SETTING_ISCLIENTUPDATE", true).commit();
				new UpdateHelper().upDateClient(MoreActivity.this, update);
				break;
			default:
				break;
			}
		}
	};
}
