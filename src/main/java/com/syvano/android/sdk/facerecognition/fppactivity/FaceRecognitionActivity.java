/*
 * Screen that lets the user into LivenessActivity only after online licensing succeeds. initData
 * reads the device uuid and starts netWorkWarranty, which requests licenses for the liveness and
 * ID-card quality managers on a worker thread, records each result in isAllCheck, then sets
 * isChecked on the main thread. Tapping the start button queues a click record for upload. It then
 * opens liveness at once if isChecked is true; otherwise it shows a progress dialog and retries
 * licensing, and liveness opens when the retry succeeds because isClick is set. The JSON that
 * liveness returns picks the success or error screen, and EventBus events or the back and title
 * actions close this screen.
 */
package com.syvano.android.sdk.facerecognition.fppactivity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.syvano.android.sdk.facerecognition.R;
import com.syvano.android.sdk.facerecognition.facepp.helper.UuidProvider;
import com.syvano.android.sdk.facerecognition.fppmodel.EventUI;
import com.syvano.android.sdk.facerecognition.fppmodel.StartFaceLiveCount;
import com.syvano.android.sdk.facerecognition.fpputil.Constants;
import com.syvano.android.sdk.facerecognition.fpputil.SugarPrefs;
import com.syvano.android.sdk.facerecognition.fpputil.TimeRecorder;
import com.syvano.android.sdk.facerecognition.fpputil.UIUtils;
import com.syvano.android.sdk.facerecognition.fpputil.ZuidProvider;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceRecognitionActivity extends TitleActivity implements View.OnClickListener {

    String uuid;
    /**
     * Index 0 holds the liveness license and index 1 the ID-card quality license; each is 1 when
     * its cached check is positive, otherwise 0. Both are written from the worker thread.
     */
    int[] isAllCheck = {0, 0};
    boolean isChecked;
    /**
     * Set by the first button tap and never cleared here, so any later successful licensing run
     * opens liveness.
     */
    boolean isClick;


    private void netWorkWarranty() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new thread keeps the network license request off the main thread; both
                // managers are registered so a single takeLicenseFromNetwork call covers them.
                Manager manager = new Manager(FaceRecognitionActivity.this);
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(FaceRecognitionActivity.this);
                manager.registerLicenseManager(licenseManager);
                IDCardQualityLicenseManager idcardlicenseManager = new IDCardQualityLicenseManager(FaceRecognitionActivity.this);

                manager.registerLicenseManager(idcardlicenseManager);
                manager.takeLicenseFromNetwork(uuid);
                Log.e("TAG", "licenseManager.checkCachedLicense()===" + licenseManager.checkCachedLicense() + ", \nuuid===" + uuid);

                // A positive result counts as licensed; for example, 0 or -1 gives 0.
                if (licenseManager.checkCachedLicense() > 0) {

                    isAllCheck[0] = 1;
                } else {
                    isAllCheck[0] = 0;
                }

                if (idcardlicenseManager.checkCachedLicense() > 0) {
                    isAllCheck[1] = 1;
                } else {
                    isAllCheck[1] = 0;
                }

                // Both licenses are required; if either one is missing, isChecked becomes false
                // and a toast is shown.
                if (isAllCheck[0] > 0 && isAllCheck[1] > 0) {

                    UIUtils.runInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            isChecked = true;
                            stopProgressDialog();
                            if (isClick) {
                                Constants.STATISTIC_FACE_RECOGNITION_COUNT++;//增加进入活体检测的人数
                                startActivityForResult(new Intent(FaceRecognitionActivity.this, LivenessActivity.class), Constants.PAGE_INTO_LIVENESS);
                            }
                        }
                    });
                } else {
                    UIUtils.runInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            isChecked = false;
                            stopProgressDialog();
                            UIUtils.showToastLong("联网授权失败！请检查网络");
                        }

                    });


                }
            }
        }).start();
    }

    List<StartFaceLiveCount> listSFLC = new ArrayList<StartFaceLiveCount>();

    /**
     * Builds one record from fixed ids, the zuid, the current time in milliseconds as a string and
     * the stored user gid. The record is added to listSFLC, which this class never clears, and the
     * whole list goes to uploadData one second later.
     */
    private void saveClickCount() {
        StartFaceLiveCount startFaceLiveCount = new StartFaceLiveCount();
        startFaceLiveCount.setMid("BCC01");
        startFaceLiveCount.setZuid(ZuidProvider.getZuid());
        startFaceLiveCount.setAppid("jfand01");
        startFaceLiveCount.setCtime(System.currentTimeMillis() + "");
        startFaceLiveCount.setUgid(SugarPrefs.getString2("nanjinguser_gid"));
        startFaceLiveCount.setLatitude("");//暂时没获取
        startFaceLiveCount.setLongitude("");
        startFaceLiveCount.setCh_biz("jk");
        startFaceLiveCount.setCh_sub("2");
        startFaceLiveCount.setCh("dwa0000002");
        startFaceLiveCount.setCheckAliveButtonId("BJFA000001");

        listSFLC.add(startFaceLiveCount);

        UIUtils.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (listSFLC != null && listSFLC.size() != 0) {
                    RequestUpload.getInstance().uploadData(listSFLC, "BCC01");

                }
            }
        }, 1000);
    }

    private void startLiveness() {
        // A licensing run that already succeeded skips the network; otherwise the dialog stays up
        // until netWorkWarranty posts its outcome.
        if (isChecked) {
            Constants.STATISTIC_FACE_RECOGNITION_COUNT++;//增加进入活体检测的人数
            startActivityForResult(new Intent(FaceRecognitionActivity.this, LivenessActivity.class), Constants.PAGE_INTO_LIVENESS);

        } else {
            startProgressDialog(FaceRecognitionActivity.this, "正在联网授权中...");
            netWorkWarranty();
        }

    }

    @Override
    public void initBefore() {
        super.initBefore();
        // Registered before the views are built and unregistered in onDestroy, so onEvent receives
        // events only while the activity lives.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        // uuid must be set before netWorkWarranty starts, because the worker thread reads it.
        uuid = UuidProvider.getUuid(this);
        netWorkWarranty();
        TimeRecorder.getInstance().startTiming("key_statistic_idcard_all_flow_time");

    }
    @Override
    public void initViews() {
        // The title back action posts the ID-card status and finishes, the same as the back key.
        setTitle_LC(0,  new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZuidProvider.postIdCardStatusTwo();
               finish();
            }
        }, "人脸识别");
        setContent(R.layout.activity_face_recognition);
        findViewById(R.id.bt_startLiveness).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultcode is compared with the resource id R.string.verify_success, so LivenessActivity
        // must put that id number, not the string text, into the JSON; any other value opens the
        // error screen.
        if (requestCode == Constants.PAGE_INTO_LIVENESS && resultCode == Activity.RESULT_OK) {
            String resultStr = data.getStringExtra("result");
            Log.e("TAG", "result:::" + resultStr);
            try {
                JSONObject jsonObject = new JSONObject(resultStr);
                int resultCode2 = jsonObject.getInt("resultcode");
                if (resultCode2 == R.string.verify_success) {
                    startActivity(new Intent(FaceRecognitionActivity.this, LivenessSuccessActivity.class));
                } else {
                    startActivity(new Intent(FaceRecognitionActivity.this, LivenessErrorActivity.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ZuidProvider counts as too fast are ignored, so a double tap does not queue
        // two records or start two licensing runs.
        if (ZuidProvider.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.bt_startLiveness) {
            isClick = true;
            saveClickCount();
            startLiveness();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }



    @Subscribe
    public void onEvent(EventUI event) {
        // Only the CLOSE_FACE_RECOGNITION_ACT status closes this screen; other statuses are
        // ignored.
        if (event.getStaus() == Constants.CLOSE_FACE_RECOGNITION_ACT) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ZuidProvider.postIdCardStatusTwo();
            finish();
            // Back posts the ID-card status before finishing, the same as the title button; any
            // other key goes to the default handling.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
