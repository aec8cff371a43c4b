/*
 * Runs the signature step of a card payment: the cardholder draws a signature, the screen uploads
 * it, and then it sends the card payment request. onCreate reads the PayInfo and card extras from
 * the Intent and starts a location fix, whose coordinates MyListener stores in lat and lon. The
 * Next button turns the drawing area into a JPEG and sends it as the UserSignatureUpload action.
 * handleResult is called twice in order: the first reply switches the action to a card-pay action
 * and sends card data, and the second reply picks a dialog from the result code. changeDeviceQuery
 * is a separate signed POST, offered when the reply code reports a faulty card reader.
 */
package com.vallanor.impay.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.SwipeController;
import com.vallanor.impay.data.ApplySwiperBean;
import com.vallanor.impay.data.LocationInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.db.DBService;
import com.vallanor.impay.db.MyDatabase;
import com.vallanor.impay.pipe.licai.JfLicaiRequestParams;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.ImageUtils;
import com.vallanor.impay.utils.JsonAdapter;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.xml.IpayXMLData;
import com.dramevex.pipe.request.GeneralRequest;
import com.dramevex.pipe.request.PipeResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

public class HandSignActivity extends BaseActivity {

    private GestureOverlayView mDrawGestureView; // 签名区域的控件
    private Button btn_next; // 界面的下一步按钮
    private Button btn_clean; // 清理按钮
    private FrameLayout frameLayout; // 涂写区域的布局
    private TextView tv_amount, tv_hash; // 金额与备注的控件
    private ProgressDialog mProDialog; // 定位等待框
    private double lat; // 纬度
    private double lon; // 经度

    private ButtonOnClickListener btn_listener = null; // 所有Button的点击监听

    static final int BACKGROUND_COLOR = Color.WHITE; // 背景色
    static final int BRUSH_COLOR = Color.BLACK; // 画笔颜色
    private SharedPreferences mSettings;
    private boolean isSign = false; // 是否进行了签名
    private LocationInfo cityLocationInfo = null; // 定位的经纬度消息
    /**
     * Card password from the Intent; when it is non-empty, handleResult sends it instead of the
     * one stored in payInfo.
     */
    String cardPassword = "";
    /**
     * Read from the Intent with default 0, and passed to writeDataBackToIC after a type "01"
     * payment.
     */
    int deviceType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.hand_sign);
        ((RennemexApplication) getApplication()).addClass(getClass());

        cardPassword = getIntent().getStringExtra("cardPassword");
        deviceType = getIntent().getIntExtra("deviceType", 0);

        initTitle(R.string.title_holder_sign);

        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_hash = (TextView) findViewById(R.id.tv_hash);

        // payInfo is an inherited field; it may be null here, but the button and result handlers
        // later dereference it without checking.
        payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
        if (payInfo != null) {
            tv_amount.setText(getResources().getString(
                    R.string.text_transaction_amount)
                    + payInfo.getTransactAmount());
            tv_hash.setText(payInfo.getOrderRemarkHash());

        }

        initNetwork();

        btn_listener = new ButtonOnClickListener();
        mDrawGestureView = (GestureOverlayView) findViewById(R.id.gesture); // 签名区域的控件
        // Multiple-stroke mode lets lifted pen strokes join one Gesture, so
        // getGesture().getLength() in onClick measures the whole signature.
        mDrawGestureView.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
        // A fade offset of 3600000 ms (one hour) keeps the drawn strokes on screen instead of
        // letting them fade after each gesture.
        mDrawGestureView.setFadeOffset(3600000);
        mDrawGestureView.setGestureColor(getResources().getColor(R.color.TRANSPRENT));
        mDrawGestureView.addOnGesturingListener(gesturingListener);

        frameLayout = (FrameLayout) findViewById(R.id.tablet_view); // 涂写区域
                                                                    // 用于生成Bitmap
        btn_clean = (Button) findViewById(R.id.btn_rubbish); // 清理按钮
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_clean.setOnClickListener(btn_listener);
        btn_next.setOnClickListener(btn_listener);

        // checkLoc passes when either the GPS or the network provider is on; only when both are
        // off does the screen close before any drawing.
        if (!checkLoc()) // 检测GPS的开关状态
        {
            Toast.makeText(getApplicationContext(), "请打开GPS", Toast.LENGTH_SHORT)
                    .show();
            finish();
        } else {
            // The progress dialog stays open until MyListener receives its first location callback
            // and dismisses it.
            mProDialog = ProgressDialog.show(this, null,
                    getResources().getString(R.string.msg_wait_to_load));
            try {
                getLocation(getApplicationContext());

            } catch (Exception e) {
                lat = 0;
                lon = 0;
                if (mProDialog != null && mProDialog.isShowing())
                    mProDialog.dismiss();
            }
        }
        // Read here and again in handleResult for the user's name, bound phone number and refresh
        // flags.
        mSettings = getSharedPreferences("SETTINGINFOS",
                android.content.Context.MODE_PRIVATE);

        phoneNumber = mSettings.getString("BINDPHONENUM", "");
    } // onCreate( )结束

    /**
     * Handles both buttons by view id: the clear button erases the drawing, and the Next button
     * validates the drawing and starts the signature upload.
     */
    class ButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_rubbish) {
                // clear(true) fades the gesture out after the current fade offset, so the offset
                // drops to 10 ms for this call and is then restored to one hour, which keeps new
                // strokes visible.
                mDrawGestureView.setFadeOffset(10);
                mDrawGestureView.clear(true); // 清除签名界面
                mDrawGestureView.setFadeOffset(3600000);
                // Resetting the flag means Next refuses again until a new stroke starts.
                isSign = false;
            } else if (v.getId() == R.id.btn_next) {
                if (!isSign) // 如果没有签名则提示
                {
                    Toast.makeText(
                            HandSignActivity.this,
                            HandSignActivity.this.getResources().getString(
                                    R.string.msg_error_sign_first),
                            Toast.LENGTH_SHORT).show();
                }else if (mDrawGestureView.getGesture().getLength()<400){
                    Toast.makeText(
                            HandSignActivity.this,
                            HandSignActivity.this.getResources().getString(
                                    R.string.msg_error_sign_fail),
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    // The whole FrameLayout is captured, not just the gesture overlay, and the
                    // Bitmap is kept in the field so the success dialog can re-encode it later.
                    bitmap = ImageUtils.convertMeasureBitmap(frameLayout);
                    bitmapByte = getBitmapByte(bitmap);
                    String picSign = CryptoUtils.getInstance().EncodeDigest(
                            bitmapByte);

                    // An empty or null digest is computed once more from the same bytes, and the
                    // failure is logged.
                    if (picSign == null || picSign.equals("")) {
                        picSign = CryptoUtils.getInstance().EncodeDigest(
                                bitmapByte);
                        LogUtil.printError("picSign is null");
                    }

                    // Next is disabled here and never turned back on in this class, so the user
                    // can tap it only once per screen.
                    btn_next.setClickable(false);
                    try {

                        // Setting this action is what makes the next handleResult call take its
                        // first branch and send the card payment.
                        payInfo.setDoAction("UserSignatureUpload");
                        AddHashMap("picSign", picSign);

                        AddHashMap("mobileNo", payInfo.getPhoneNum());
                        AddHashMap("longitude", Double.toString(lon));
                        AddHashMap("latitude", Double.toString(lat));
                        AddHashMap("merchantId", payInfo.getMerchantId());
                        AddHashMap("orderId", payInfo.getOrderId());
                        // The JPEG bytes also go inside the request as lowercase hex text, two
                        // characters per byte, next to their digest in picSign.
                        AddHashMap("signPicAscii", bytesToHexString(bitmapByte));

                        startAction(getResources().getString(
                                R.string.msg_wait_to_load), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }// onClick( ) 结束

    }// 按钮点击监听结束

    /**
     * Both start and end of a stroke set isSign, so one touch-and-drag is enough to pass the first
     * check in onClick.
     */
    GestureOverlayView.OnGesturingListener gesturingListener = new GestureOverlayView.OnGesturingListener() {

        @Override
        public void onGesturingStarted(GestureOverlayView overlay) {
            isSign = true;
        }

        @Override
        public void onGesturingEnded(GestureOverlayView overlay) {
            isSign = true;
        }
    };

    /**
     * Set on Next, re-encoded for ShowSalesSlipActivity on success, and recycled in onDestroy.
     */
    Bitmap bitmap;

    /**
     * Creates a new client each time, with high accuracy and gcj02 coordinates from tempMode and
     * tempcoor, and a 1000 ms scan span so fixes keep arriving until onStop stops it. Address data
     * is requested but never read; MyListener only reads latitude and longitude.
     */
    private void getLocation(Context context) {
        mLocationClient = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);//设置定位模式
        option.setCoorType(tempcoor);//国测局坐标系
        option.setScanSpan(1000);//设置扫描间隔
        option.setIsNeedAddress(true);//返回地址信息
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new MyListener());// 注册监听函数
        mLocationClient.start();
    }

    @Override
    protected void onDestroy() {
        // The bitmap is recycled only once; the null and isRecycled checks guard against a missing
        // capture or a second recycle.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        // Detaching the listener keeps the overlay from calling back into this activity once it is
        // destroyed.
        mDrawGestureView.removeOnGesturingListener(gesturingListener);
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Stops the repeating 1000 ms scans set in getLocation; mLocationClient stays null if
        // location was never started.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onStop();
    }

    @Override
    protected void handleThreadResult(IpayXMLData xmlData) {
        super.handleThreadResult(xmlData);
        Toast.makeText(HandSignActivity.this, "支付失败，请重新生成订单", Toast.LENGTH_SHORT)
                .show();
        setResult(128);
        finish();

    }

    @Override
    public void onError(IpayXMLData mEXMLData, String mCode, String mMsg) {
        super.onError(mEXMLData, mCode, mMsg);
        Toast.makeText(HandSignActivity.this, "支付失败，请重新生成订单", Toast.LENGTH_SHORT)
                .show();
        setResult(128);
        finish();

    }

    @Override
    protected void handleResult(IpayXMLData xmlData) {
        // The first branch ignores the reply's content; any result of the upload moves straight on
        // to the payment request.
        if (payInfo.getDoAction().equals("UserSignatureUpload")) {
            // Clears the inherited isRunning flag before the second startAction, so the payment
            // request is sent from inside this callback.
            isRunning = false;
            // Merchant id "0009000004" sends JFPalCardPay3; any other id sends RenneMexCardPay.
            if(payInfo.getMerchantId().equals("0009000004")){
                payInfo.setDoAction("JFPalCardPay3");
            }else{
                payInfo.setDoAction("RenneMexCardPay");
            }

            AddHashMap("mobileNo", payInfo.getPhoneNum());
            AddHashMap("cardInfo", payInfo.getCardNum());
            // The Intent password wins when present; otherwise the one stored on payInfo is sent.
            if (cardPassword == null || cardPassword.equals("")) {
                AddHashMap("cardPassword", payInfo.getCardPwd());
            } else {
                AddHashMap("cardPassword", cardPassword);
            }

            try {
                AddHashMap("merchantId", payInfo.getMerchantId());
                AddHashMap("productId", payInfo.getProductId());
                AddHashMap("orderAmt",
                        MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
                AddHashMap("orderId", payInfo.getOrderId());

                // Pay tool "06" sends the literal parameter NFC; every other tool sends the short
                // name of the swiper type held by CommonPayConfirmActivity's shared adapter.
                if (payInfo.getPayTool().equals("06"))
                {
                    AddHashMap("parameter", "NFC");
                }
                else
                {
                    AddHashMap(
                            "parameter",
                            SwipeController.getSwipeShortNameForType(this,
                                    CommonPayConfirmActivity.adapter.getDeviceType()));
                }
                startAction(getResources().getString(R.string.msg_wait_to_pay),
                        false);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        else {
			// For pay tool "01", clones of the inherited mEXMLData and payInfo are kept in
			// CommonPayConfirmActivity's static fields before the result is shown, and the success
			// dialog later reads the print info from that saved copy.
			if (payInfo.getPayTool().equals("01")) {
				CommonPayConfirmActivity.saved_mEXMLData = (IpayXMLData) mEXMLData
						.clone();
                CommonPayConfirmActivity.saved_payInfo = (PayInfo) payInfo
						.clone();

                // 回写IC卡数据
                writeDataBackToIC(CommonPayConfirmActivity.adapter, deviceType, mEXMLData);

                RennemexApplication mApp = (RennemexApplication)getApplication();
                // The SDK result is sent only when the application holds a callback context, that
                // is, when an outside caller started this payment.
                if (mApp.getCallbackContext() != null)
                {
                    sendSDKResult(mEXMLData);
                }
			}
            // A null reply or a non-empty strException shows strException; Cancel returns 128,
            // while Retry only clears isRunning and closes without setting a result.
            if (xmlData == null || !strException.equals("")) // 请求错误
            {
                LogUtil.printInfo("HandSignActivity: null");
                new AlertDialog.Builder(HandSignActivity.this)
                        .setTitle(R.string.hint_info)
                        .setIcon(R.drawable.icon_failed)
                        .setMessage(strException)
                        .setNegativeButton(R.string.button_cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg,
                                            int which) {
                                        setResult(128);
                                        finish();
                                    }
                                })
                        .setPositiveButton(R.string.button_retry,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface arg0, int arg1) {
                                        isRunning = false;
                                        finish();
                                    }
                                })
                        .setCancelable(false).show();
            } else if (xmlData.getResultValue() == null) { // 请求无返回
                LogUtil.printInfo("HandSignActivity: msg_error_net_no_response");
                new AlertDialog.Builder(HandSignActivity.this)
                        .setTitle(R.string.hint_info)
                        .setIcon(R.drawable.icon_failed)
                        .setMessage(R.string.msg_error_net_no_response)
                        .setNegativeButton(R.string.button_cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0,
                                            int arg1) {
                                        setResult(128);
                                        finish();
                                    }
                                })
                        .setPositiveButton(R.string.button_retry,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        isRunning = false;
                                        startAction(
                                                getResources()
                                                        .getString(
                                                                R.string.msg_wait_to_pay),
                                                false);
                                    }
                                })
                        .setCancelable(false).show();

            } else if (xmlData.getResultValue().equals("0000")) // 交易成功
            {
                // Slip fields are parsed from the inherited mEXMLData, while the result code is
                // read from the xmlData parameter.
                parseSalesSlipe(mEXMLData.getPrintInfo()); // 解析小票的数据
                DBService mDBService = new DBService(
                        MyDatabase.getInstance(HandSignActivity.this));
                // Stores the user's name, the bound phone number and the order amount in the local
                // database once the payment succeeds.
                mDBService.insertData(mSettings.getString("realName", ""),
                        mSettings.getString("BINDPHONENUM", ""), mEXMLData.getOrderAmt());
                LogUtil.printInfo("HandSignActivity: NET_SUCCESS");
                new AlertDialog.Builder(HandSignActivity.this)
                        .setTitle(R.string.hint_info)
                        .setIcon(R.drawable.icon_success)
                        .setMessage(R.string.msg_success_pay)
                        .setPositiveButton(R.string.button_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        Intent it = new Intent(
                                                HandSignActivity.this,
                                                ShowSalesSlipActivity.class);

                                        // Pay tool "06" has no extra step; "01" passes the saved
                                        // print info to sendPrintInfoToScheme before the slip
                                        // opens.
                                        if (payInfo.getPayTool().equals("06")) {

                                        } else if (payInfo.getPayTool().equals(
                                                "01")) {
                                            sendPrintInfoToScheme(CommonPayConfirmActivity.saved_mEXMLData.getPrintInfo());
                                        }

                                        // The slip gets a fresh JPEG of the captured bitmap plus
                                        // the payInfo now filled by parseSalesSlipe.
                                        it.putExtra("bitmap",
                                                getBitmapByte(bitmap));

                                        it.putExtra("payInfo", payInfo);
                                        startActivity(it);
                                        setResult(128);
                                        // Two preference flags are written with separate commits
                                        // before finishing, so the screens that read them can
                                        // reload account data.
                                        mSettings.edit()
                                        .putBoolean("needFlush", true)
                                        .commit();
                                        mSettings.edit().putBoolean("ACTION_REFRESH_ACCOUNT", true).commit();
                                        finish();

                                    }
                                })
                        .setCancelable(false).show();
            } else if (xmlData.getResultValue().equals("0002")// 认证过期
                    || xmlData.getResultValue().equals("0001")) {
                LogUtil.printInfo("HandSignActivity: AUTH_EXPIRED");
                new AlertDialog.Builder(HandSignActivity.this)
                        .setTitle(R.string.hint_info)
                        .setIcon(R.drawable.icon_failed)
                        .setMessage(R.string.hint_auth_is_expire)
                        .setPositiveButton(R.string.button_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        Intent it = new Intent(
                                                HandSignActivity.this,
                                                LoginActivity.class);
                                        startActivityForResult(it, 0);
                                    }
                                }).show();
            } else {

                // The HEWY code offers to open CreditCardCertListActivity, and both buttons close
                // this screen with 128.
                if ("HEWY".equals(xmlData.getResultValue())) {
                    new AlertDialog.Builder(HandSignActivity.this)
                            .setTitle(R.string.hint_fail)
                            .setMessage(xmlData.getResultMessage())
                            .setPositiveButton(R.string.button_lijiyanzheng,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            Intent it = new Intent(
                                                    HandSignActivity.this,
                                                    CreditCardCertListActivity.class);
                                            startActivity(it);
                                            setResult(128);
                                            finish();
                                        }
                                    })
                            .setNegativeButton(R.string.button_cancel,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            setResult(128);
                                            finish();
                                        }
                                    }).show();

                } else if ("HEMC".equals(xmlData.getResultValue())
                        || "HEL8".equals(xmlData.getResultValue())) {


                    new AlertDialog.Builder(HandSignActivity.this)
                            .setTitle("提示")
                            .setMessage("检测您的机器可能有损坏，\r\n是否免费申请一个新的刷卡器？")
                            .setPositiveButton("立即申请",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();
                                            changeDeviceQuery();
                                        }
                                    }).setNegativeButton("残忍拒绝",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();

                                            setResult(128);
                                            finish();
                                        }
                                    }).setCancelable(false).show();
                } else {
                    // Any other code shows the server message; Retry closes without setting a
                    // result, while Cancel returns 128.
                    LogUtil.printInfo("HandSignActivity: mEXMLData.getResultMessage()"
                            + xmlData.getResultMessage());
                    new AlertDialog.Builder(HandSignActivity.this)
                            .setTitle(R.string.hint_info)
                            .setIcon(R.drawable.icon_failed)
                            .setMessage(xmlData.getResultMessage())
                            .setNegativeButton(R.string.button_cancel,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0,
                                                int arg1) {
                                            setResult(128);
                                            finish();
                                        }
                                    })
                            .setPositiveButton(R.string.button_retry,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                            finish();
                                        }
                                    }).setCancelable(false).show();
                }
            }
            // The inherited reply is cleared only after a reply arrived without an exception
            // string.
            if (xmlData != null && strException.equals("")) {
                xmlData.cleanValue();
            }
        }

    } // handleResult( ) 结束

    /**
     * Parses the print info into payInfo slip fields; items are comma-separated, and only those
     * starting with "00" are used. The rest of each item is split on spaces, the first token is
     * the label and the last token is the value. For example, "00终端编号 12345678" gives label 终端编号
     * and calls setTermIdSlip("12345678"). Items with unknown labels are skipped.
     */
    private void parseSalesSlipe(String str) {
        LogUtil.printInfo("salesSlipe:" + str);
        String[] strItem;
        try {
            if (str != null) {
                strItem = str.split(",");

                for (String s : strItem) {
                    // An item shorter than two characters throws here; the outer catch stops the
                    // loop, and fields already set are kept.
                    String strCon1 = s.substring(0, 2);
                    String strCon2 = s.substring(2, s.length());
                    if (strCon1.equals("00")) {
                        // Splitting on a single space means that with only the label present, the
                        // label itself becomes the stored value, because the last token is then
                        // index 0.
                        String[] strName = strCon2.split(" ");
                        if (strName[0].equals("终端编号")) {
                            LogUtil.printInfo(strName[strName.length - 1]);
                            payInfo.setTermIdSlip(strName[strName.length - 1]);
                        } else if (strName[0].equals("商户编号")) {
                            LogUtil.printInfo(strName[strName.length - 1]);
                            payInfo.setMerchantIdSlip(strName[strName.length - 1]);
                        } else if (strName[0].equals("发卡行")) {
                            LogUtil.printInfo(strName[strName.length - 1]);
                            payInfo.setCardBankSlip(strName[strName.length - 1]);
                        } else if (strName[0].equals("收单行2")) {
                            LogUtil.printInfo(strName[strName.length - 1]);
                            payInfo.setMerchantBankSlip(strName[strName.length - 1]);
                        } else if (strName[0].equals("持卡人卡号")) {
                            LogUtil.printInfo(strName[strName.length - 1]);
                            payInfo.setCardIdSlip(strName[strName.length - 1]);
                        } else if (strName[0].equals("交易类型")) {
                            LogUtil.printInfo(strName[strName.length - 1]);
                            payInfo.setTransTypeSlip(strName[strName.length - 1]);
                        } else if (strName[0].equals("卡有效期")) {
                            LogUtil.printInfo(strName[strName.length - 1]);
                            payInfo.setPeriodTimeSlip(strName[strName.length - 1]);
                        } else if (strName[0].equals("卡组织")) {
                            LogUtil.printInfo(strName[strName.length - 1]);
                            payInfo.setCardTeamSlip(strName[strName.length - 1]);
                        } else if (strName[0].equals("批次号")) {
                            LogUtil.printInfo(strName[strName.length - 1]);
                            payInfo.setLotIdSlip(strName[strName.length - 1]);
                        } else if (strName[0].equals("交易流水号")) {
                            LogUtil.printInfo(strName[strName.length - 1]);
                            payInfo.setSystemId(strName[strName.length - 1]);
                        } else if (strName[0].equals("日期")) {
                            LogUtil.printInfo(strName[strName.length - 1]);
                            payInfo.setDateSlip(strName[strName.length - 1]);
                        } else if (strName[0].equals("时间")) {
                            LogUtil.printInfo(strName[strName.length - 1]);
                            payInfo.setTimeSlip(strName[strName.length - 1]);
                        } else if (strName[0].equals("序号")) {
                            LogUtil.printInfo(strName[strName.length - 1]);
                            payInfo.setSerialIdSlip(strName[strName.length - 1]);
                        } else if (strName[0].equals("授权号")) {
                            LogUtil.printInfo(strName[strName.length - 1]);
                            payInfo.setAccreditIdSlip(strName[strName.length - 1]);
                        } else if (strName[0].equals("交易金额")) {
                            LogUtil.printInfo(strName[strName.length - 1]);
                            payInfo.setAmountSlip(strName[strName.length - 1]);
                        } else if (strName[0].equals("商户名称2")) {
                            LogUtil.printInfo(strName[strName.length - 1]);
                            payInfo.setMerchantNameSlip(strName[strName.length - 1]);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Compresses at JPEG quality 60; the same method feeds the upload digest and the slip extra,
     * so both get the same lossy encoding.
     */
    public byte[] getBitmapByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // toByteArray still works after close, because closing a ByteArrayOutputStream has no
        // effect.
        return out.toByteArray();
    }

    /**
     * Each byte is masked to 0..255 and zero-padded to two hex digits. For example, byte -1
     * becomes 255, which gives "ff", and byte 10 gives "a", padded to "0a". A null or empty array
     * returns null, not an empty string.
     */
    public String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    private boolean checkLoc() // GPS检测
    {

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean GPS_status = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean NETWORK_status = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (NETWORK_status || GPS_status) {
            return true;
        } else {
            return false;
        }
    }

    private LocationClient mLocationClient = null;

    /**
     * Each callback, about every 1000 ms while the client runs, overwrites lat and lon; a null
     * location resets both to 0, and the first callback closes the wait dialog.
     */
    class MyListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {

                lon = location.getLongitude();
                lat = location.getLatitude();
            } else {
                lon = 0;
                lat = 0;
            }
            if (mProDialog != null && mProDialog.isShowing())
                mProDialog.dismiss();
        }

    }

    private LocationInfo locationInfo = null;

    /**
     * Read by getLocation when it builds the client options, so changing these affects only
     * clients created afterwards.
     */
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String tempcoor = "gcj02";
    private String phoneNumber;

    private byte[] bitmapByte;


    /**
     * Asks the server whether a replacement card reader can be applied for, sending the app name
     * and the bound phone number. The request is a JSON string in req, a millisecond timestamp in
     * ts, and sign, which is the MD5 of the URL-encoded req+ts joined to a constant key string. A
     * reply code of "0000" opens ApplySwiperActivity; any other code shows its message, and both
     * cases close with 128.
     */
    private void changeDeviceQuery()

    {

        GeneralRequest generalRequest = new GeneralRequest(this,
                "https://pay-service.example/nextpay_shop/v1/change_device_query");
        showLoadDialog(R.string.msg_wait_to_login, true);
        JfLicaiRequestParams params = new JfLicaiRequestParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("app_user", "rennemex");
        map.put("login_user_mobile_no", phoneNumber);
        String reqStr = createSendData(map);

        long time = System.currentTimeMillis();
        // The timestamp is appended to the JSON before encoding, so the server must rebuild the
        // same concatenation from req and ts to check the sign.
        String sign = CryptoUtils.MD5((URLEncoder.encode(reqStr + time) + "YOUR_SIGN_KEY"));
        params.put("req", reqStr);
        params.put("ts", time + "");
        params.put("sign", sign);

        showLoadDialog(R.string.msg_wait_to_query, true);
        generalRequest.post(params, new PipeResponse() {

            @Override
            public void success(int arg0, Object arg1) {
                // The load dialog is closed first in both callbacks, so it never stays open after
                // the request ends.
                cancleLoadDialog();

                LogUtil.printError("submit1--->" + (String) arg1);

                String resultTxt;
                try {
                    // The body is URL-decoded, then cut before "&sign" and taken after the first
                    // "=". For example, "resp=%7B%7D&sign=x" becomes "resp={}&sign=x", then
                    // "resp={}", then "{}". A limit of 2 keeps any "=" inside the JSON.
                    resultTxt = URLDecoder.decode((String) arg1, "UTF-8").split("&sign")[0].split("=", 2)[1];
                    try {
                        ApplySwiperBean mApplySwiperBean = JsonAdapter.getBaseBean(
                                resultTxt, ApplySwiperBean.class);
                        // Only "0000" counts as approval; any other code, including a null one,
                        // shows the server's message.
                        if ("0000".equals(mApplySwiperBean.getCode()))
                        {

                            Intent it = new Intent(HandSignActivity.this,
                                    ApplySwiperActivity.class);
                            startActivity(it);
                            setResult(128);
                            finish();
                        }
                        else
                        {
                            Toast.makeText(HandSignActivity.this, mApplySwiperBean.getMsg(),
                                    Toast.LENGTH_LONG).show();
                            setResult(128);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil.printError("submit2--->" + resultTxt);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void error(int arg0, Object arg1) {
                cancleLoadDialog();
                // On a network error the screen stays open, since neither setResult nor finish is
                // called.
                LogUtil.printError("error--->" + arg0 + "|||||||......" + arg1);
            }
        });

    }

    /**
     * Copies each map entry into a JSON object as a string pair; the empty-string concatenation
     * turns a null key or value into the text "null". Any exception is swallowed, and the JSON
     * built so far is returned.
     */
    private String createSendData(Map<String, String> paramMap)
    {
        JSONObject obj = new JSONObject();
        try {
            Set<Entry<String, String>> set = paramMap.entrySet();
            for (Iterator<Entry<String, String>> it = set.iterator(); it
                    .hasNext();)
            {
                Entry<String, String> entry = it.next();
                obj.put("" + entry.getKey(), "" + entry.getValue());
            }
        } catch (Exception e)
        {
        }
        return obj.toString();
    }

}
