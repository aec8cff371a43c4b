/*
 * Collects the front and back of an identity card through an OCR scanner started with
 * IDCardUtil.scan, then reads each returned JSON result in an AppAsyncTask. For each side it keeps
 * the recognized text fields, saves the card image as a JPEG in app storage and shows it in that
 * side's ImageView. The request code of each scan travels through onActivityResult, doAsyncTask
 * and the result callback to pick the side. The next button passes the stored fields to
 * FullUserInfoActivity only once both sides have a bitmap, and a 129 result from that screen is
 * passed on to this screen's caller.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import cn.lansatec.libproject.util.Base64Utils;
import cn.lansatec.libproject.util.IDCardUtil;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.task.AppAsyncTask;
import com.vallanor.impay.utils.task.AsyncTaskListener;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadIDActivity extends BaseActivity implements OnClickListener {

    private int EXAMPLE_REQUEST_CODE = 1;
    private int scanType = 0; // 0正面，1反面
    /**
     * Passed to IDCardUtil.scan as both arguments and returned as onActivityResult's requestCode,
     * which is how a front-side result is recognized; OCR_ID_BACK plays the same role for the
     * back.
     */
    public static final int OCR_ID_FONT = 30;
    public static final int OCR_ID_BACK = 31;
    private ImageView ivIDFont;
    private ImageView ivIDBack;
    /**
     * Stays null until that side's image is decoded; the next button checks these two fields to
     * decide whether both sides are present.
     */
    private Bitmap bitmapIDFont;
    private Bitmap bitmapIDBack;
    /**
     * Holds the cardImage text from the OCR JSON, which Base64Utils.decode turns into bytesIDFont.
     */
    private String hexStringIDFont;
    private String hexStringIDBack;
    private byte[] bytesIDFont;
    private byte[] bytesIDBack;

    /**
     * Counts OCR responses with code 1111 or 1001 and is saved in mSettings under sp_key_init_ocr,
     * so the count carries over between launches.
     */
    private int time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_id);

        ((RennemexApplication) getApplication()).addClass(getClass());

        initTitle(R.string.title_real_name_auth);

        initNetwork();

        scanRectOffset = 0;

        ivIDFont = (ImageView) findViewById(R.id.iv_id_font);
        ivIDBack = (ImageView) findViewById(R.id.iv_id_back);

        Button btnNext = (Button) findViewById(R.id.btn_ok);

        ivIDFont.setOnClickListener(this);
        ivIDBack.setOnClickListener(this);

        btnNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //进入全功能账户页面 输入证件信息
                if(bitmapIDFont==null && bitmapIDBack==null){
                    toast("请上传身份证正反面！");
                }else if(bitmapIDFont==null){
                    toast("请上传身份证正面！");
                }else if(bitmapIDBack==null){
                    toast("请上传身份证反面！");
                }else{
                    // Request code 0 is neither OCR code, so when this screen returns,
                    // onActivityResult acts on it only through the 129 check.
                    Intent intent = new Intent(UploadIDActivity.this, FullUserInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", strName);
                    bundle.putString("sex", strSex);
                    bundle.putString("nation", strNation);
                    bundle.putString("date", strDate);
                    bundle.putString("address", strAddress);
                    bundle.putString("id", strID);
                    bundle.putString("authority", strAuthority);
                    bundle.putString("validity", strValidity);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                }
            }
        });

        time=mSettings.getInt("sp_key_init_ocr", 0);
    }

    private int scanRectOffset;

    @Override
    public void onClick(View v) {
        // Views are compared by reference, and each side starts the scanner with its own request
        // code so the result can be routed back.
        if (v == ivIDFont) {
            scanType = 0;
            IDCardUtil.scan(this, OCR_ID_FONT,
                    OCR_ID_FONT);
        } else if (v == ivIDBack) {
            scanType = 1;
            IDCardUtil.scan(this, OCR_ID_BACK,
                    OCR_ID_BACK);
        }
    }

    // 个人信息
    private String strName;// 姓 名//个人信息截取到的字段
    private String strSex;// 性 别
    private String strNation;// 民 族
    private String strDate;// 出生年月
    private String strAddress;// 住 址
    private String strID;// 证件号码

    // 证件信息
    private String strAuthority;// 签发机关
    private String strValidity;// 有效时间

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The method does not return here, but with request code 0 none of the later checks act on
        // it.
        if(resultCode==129){
            setResult(129);
            finish();
        }
        // A cancelled scan leaves that side's earlier bitmap and fields as they were.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        if ((requestCode == OCR_ID_FONT)
                || (requestCode == OCR_ID_BACK)) {
            doAsyncTask(requestCode, resultCode, data);
        }
    }

    private void doAsyncTask(int requestCode, int resultCode, Intent intent) {
        // doInBackground fetches the OCR string with IDCardUtil.getResult, and result receives
        // that string and updates the fields and views.
        AppAsyncTask<Integer, Integer, String> task = new AppAsyncTask<Integer, Integer, String>();
        task.setListener(new AsyncTaskListener<Integer, String>() {

            @Override
            public void start() {
                showLoadDialog(R.string.msg_wait_to_load, true);

            }

            @Override
            public void update(int count) {

            }

            @Override
            public String doInBackground(Integer requestCode) {
                String result = "";
                long t1 = System.currentTimeMillis();
                if ((requestCode == OCR_ID_FONT)
                        || (requestCode == OCR_ID_BACK)) {
                    result = IDCardUtil.getResult(UploadIDActivity.this,
                            requestCode, resultCode, intent, 0);
                }
                return result;
            }

            @Override
            public void result(String result) {
                // The dialog is closed before any parsing, so it goes away on every path below,
                // including the early return.
                cancleLoadDialog();


                // Codes 1111 and 1001 end handling here after the counter is raised and saved, so
                // neither side's fields or image change. A missing code only prints a trace, and
                // parsing continues.
                try {
                    JSONObject jsonObjectCode = new JSONObject(result);
                    String strCode = jsonObjectCode.getString("code");
                    if("1111".equals(strCode) || "1001".equals(strCode)){
                        time++;
                        // commit writes the value before returning.
                        mSettings.edit().putInt("sp_key_init_ocr", time).commit();
                        return;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }


                // This uses doAsyncTask's requestCode; any value other than OCR_ID_FONT is handled
                // as the back side.
                if (requestCode == OCR_ID_FONT) {

                    try {
                        JSONObject jsonObjectResult = new JSONObject(result);
                        String strdata = jsonObjectResult.getString("data");
                        // data is read as a string and parsed a second time into an object.
                        JSONObject jsonObjectdata = new JSONObject(strdata);
                        strName = jsonObjectdata.getString("name");// 姓 名//个人信息截取到的字段
                        strSex = jsonObjectdata.getString("sex");// 性  别
                        strNation = jsonObjectdata.getString("folk");// 民  族
                        strDate = jsonObjectdata.getString("birthday");// 出生年月
                        strAddress = jsonObjectdata.getString("address");// 住  址
                        strID = jsonObjectdata.getString("id");// 证件号码

                        hexStringIDFont = jsonObjectdata.getString("cardImage");
                        bytesIDFont = Base64Utils.decode(hexStringIDFont);

                        // Writes idfont.jpeg to the app's files directory, replacing an earlier
                        // scan of the same side.
                        bytesToImageFile(bytesIDFont, "idfont");

                        // Setting this bitmap is what lets the next button accept the front side.
                        bitmapIDFont = BitmapFactory.decodeByteArray(bytesIDFont, 0, bytesIDFont.length);
                        ivIDFont.setImageBitmap(bitmapIDFont);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Any missing key ends up here. Fields assigned before it keep their new
                        // values: if id is absent, name through address are already updated but
                        // the image is not.
                        toast("身份证识别失败，请重新扫描！");
                    } catch (UnsupportedEncodingException e) {
                        // Only the stack trace is printed here; no toast is shown and the side's
                        // bitmap is not updated.
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jsonObjectResult = new JSONObject(result);
                        String strdata = jsonObjectResult.getString("data");
                        JSONObject jsonObjectdata = new JSONObject(strdata);
                        // The back side supplies only the issuing authority and validity, plus its
                        // image.
                        strAuthority = jsonObjectdata.getString("authority");// 签发机关
                        strValidity = jsonObjectdata.getString("validity");// 有效期
                        hexStringIDBack = jsonObjectdata.getString("cardImage");
                        bytesIDBack = Base64Utils.decode(hexStringIDBack);
                        // Saved as idback.jpeg next to the front image.
                        bytesToImageFile(bytesIDBack, "idback");

                        bitmapIDBack = BitmapFactory.decodeByteArray(bytesIDBack, 0, bytesIDBack.length);
                        ivIDBack.setImageBitmap(bitmapIDBack);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast("身份证识别失败，请重新扫描！");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        task.execute(Integer.valueOf(requestCode));
    }

    @Override
    protected void handleResult(IpayXMLData ipayXMLData) {

    }

    private void bytesToImageFile(byte[] b, String imgname) {
        try {
            // For imgname "idback" this gives <filesDir>/idback.jpeg, overwritten on each scan.
            File file = new File(getFilesDir().getAbsolutePath() + File.separator + imgname + ".jpeg");
            FileOutputStream outputStream = new FileOutputStream(file);
            // The finally block closes the stream even when write throws. The outer catch only
            // prints the error, so a failed save does not stop the bitmap from being shown.
            try {
                outputStream.write(b, 0, b.length);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
