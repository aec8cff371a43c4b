/*
 * Runs a two-sided ID card capture and check. Each side is photographed in the scan activity and
 * saved to a fixed cache file. The saved file is shown as a thumbnail and posted to a recognition
 * endpoint, and the parsed reply fills read-only text fields. The two-element flag array records
 * which sides have been recognised, and both editing and submission test both flags. On submit the
 * fields are checked locally and posted as signed JSON to a card-check endpoint. Only a match
 * result of 0 leads to the multipart upload of the face image, the portrait crop and both card
 * images.
 */
package com.syvano.android.sdk.facerecognition.fppactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.syvano.android.sdk.facerecognition.ImageFileSaver;
import com.syvano.android.sdk.facerecognition.R;
import com.syvano.android.sdk.facerecognition.faceid.IDCardScanActivity;
import com.syvano.android.sdk.facerecognition.fppmodel.EventUI;
import com.syvano.android.sdk.facerecognition.fppmodel.IDCardImagesForm;
import com.syvano.android.sdk.facerecognition.fppmodel.IDCardImagesFormResult;
import com.syvano.android.sdk.facerecognition.fppmodel.IDCardInfoBackFromPhotograph;
import com.syvano.android.sdk.facerecognition.fppmodel.IDCardInfoForm;
import com.syvano.android.sdk.facerecognition.fppmodel.IDCardInfoFromPhotograph;
import com.syvano.android.sdk.facerecognition.fppmodel.ValideCIDBeanResult;
import com.syvano.android.sdk.facerecognition.fpputil.Base64ImageEncoder;
import com.syvano.android.sdk.facerecognition.fpputil.BitmapUtils;
import com.syvano.android.sdk.facerecognition.fpputil.Constants;
import com.syvano.android.sdk.facerecognition.fpputil.FileUtils2;
import com.syvano.android.sdk.facerecognition.fpputil.IdCardValidator;
import com.syvano.android.sdk.facerecognition.fpputil.JsonUtil;
import com.syvano.android.sdk.facerecognition.fpputil.KeyboardScrollHelper;
import com.syvano.android.sdk.facerecognition.fpputil.NetUtil;
import com.syvano.android.sdk.facerecognition.fpputil.SugarPrefs;
import com.syvano.android.sdk.facerecognition.fpputil.TimeRecorder;
import com.syvano.android.sdk.facerecognition.fpputil.UIUtils;
import com.syvano.android.sdk.facerecognition.fpputil.ZuidProvider;
import com.syvano.android.sdk.facerecognition.fppview.KeyboardMoveLayout;
import com.vallanor.impay.https.ServerSetting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Shared state flows in one direction: scan results become cache files, cache files become
 * recognition replies, and replies become field text and flags. That field text is what verifyUser
 * later reads back and sends.
 */
public class ObtainIDCardActivity extends TitleActivity implements View.OnClickListener {
    private FrameLayout fl_not_take_z, fl_taked_z;
    private FrameLayout fl_not_take_f, fl_taked_f;
    private ImageView iv_idcard_z, iv_idcard_zm, iv_retake_z;
    private ImageView iv_idcard_f, iv_idcard_fm, iv_retake_f;
    private EditText et_name, et_idcard_num, et_birthday, et_nation, et_address, et_issuing_authority, et_period_of_validity;
    private Button bt_submit;

    /**
     * Kept only so onDestroy can recycle the thumbnails once the screen goes away; the views hold
     * the same bitmaps.
     */
    private Bitmap sfz_frontBitmap, sfz_backBitmap;
    //是否获取到身份证的正反面信息
    private boolean[] isGetIDCardInfo = {false, false};

    //人脸识别的图片路径
    private final String LIVENESS_FACE_PATH = FileUtils2.getCacheDirPath() + File.separator + "LivenessFace.jpg";
    //身份证头像截图的图片路径
    private final String PHOTOGRAPH_IDCARD_ICON_PATH = FileUtils2.getCacheDirPath() + File.separator + "PhotographIDCardIcon.jpg";
    //拍摄身份证正面照的图片路径
    private final String PHOTOGRAPH_IDCARD_FRONT_PATH = FileUtils2.getCacheDirPath() + File.separator + "PhotographIDCardFront.jpg";
    //拍摄身份证反面照的图片路径
    private final String PHOTOGRAPH_IDCARD_BACK_PATH = FileUtils2.getCacheDirPath() + File.separator + "PhotographIDCardBack.jpg";
    //验证来源
    private final String VERIFY_SOURCE = "jf";

    /**
     * Created only in setIDCardFrontData, so it stays null until a front recognition succeeds.
     * verifyUser and submitIDCardInfo read it only after the front flag has been checked.
     */
    IDCardInfoForm idCardInfoForm;

    /**
     * The native methods in this group supply the recognition address, the body parameter names
     * and values, the token key pair and the header name used by the requests below. Their values
     * come from the native library, not from Java code.
     */
    public native String toruAK();

    public native String toruSK();

    public native String toruNKIAK();

    public native String toruNKISK();

    public native String toruIDADDR();

    public native String toruXWAT();

    public native String toruFIAV();

    public native String toruFISV();

    static {
        // Runs when the class is initialised, so the library is loaded before any instance can
        // call a native method; without it, the first such call would throw an
        // UnsatisfiedLinkError.
        System.loadLibrary("zzidcard");
    }

    @Override
    public void initViews() {
        setContent(R.layout.activity_obtain_idcard);
        KeyboardMoveLayout rootScrollView = findViewById(R.id.rootView);
        ScrollView scrollView = findViewById(R.id.scroll_view);
        // The title back button reports a status through ZuidProvider before closing; the hardware
        // back key in onKeyDown closes without that call.
        setTitle_LC(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZuidProvider.postIdCardStatusTwo();
                finish();
            }
        }, "身份证识别");
        fl_not_take_z = findViewById(R.id.fl_not_take_z);
        fl_taked_z = findViewById(R.id.fl_taked_z);
        fl_not_take_f = findViewById(R.id.fl_not_take_f);
        fl_taked_f = findViewById(R.id.fl_taked_f);
        iv_idcard_z = findViewById(R.id.iv_idcard_z);
        iv_idcard_z.setOnClickListener(this);
        iv_retake_z = findViewById(R.id.iv_retake_z);
        iv_retake_z.setOnClickListener(this);
        iv_idcard_f = findViewById(R.id.iv_idcard_f);
        iv_idcard_f.setOnClickListener(this);
        iv_retake_f = findViewById(R.id.iv_retake_f);
        iv_retake_f.setOnClickListener(this);
        iv_idcard_zm = findViewById(R.id.iv_idcard_zm);
        iv_idcard_fm = findViewById(R.id.iv_idcard_fm);
        findViewById(R.id.fl_edit).setOnClickListener(this);
        et_name = findViewById(R.id.et_name);
        et_idcard_num = findViewById(R.id.et_idcard_num);
        et_birthday = findViewById(R.id.et_birthday);
        et_nation = findViewById(R.id.et_nation);
        et_address = findViewById(R.id.et_address);
        et_issuing_authority = findViewById(R.id.et_issuing_authority);
        et_period_of_validity = findViewById(R.id.et_period_of_validity);
        // Each of the seven fields has the same pattern: gaining focus starts a timer under that
        // field's own key and losing focus ends it. Fields are not focusable until setShowEdit
        // runs, so these timers only measure manual editing.
        et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    //获得焦点，开始计时
                    TimeRecorder.getInstance().startTiming("key_statistic_edit_name_time");
                } else {
                    //失去焦点，停止计时
                    TimeRecorder.getInstance().endTiming("key_statistic_edit_name_time");
                }
            }
        });
        et_idcard_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    //获得焦点，开始计时
                    TimeRecorder.getInstance().startTiming("key_statistic_edit_id_card_number_time");
                } else {
                    //失去焦点，停止计时
                    TimeRecorder.getInstance().endTiming("key_statistic_edit_id_card_number_time");
                }
            }
        });
        et_birthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    //获得焦点，开始计时
                    TimeRecorder.getInstance().startTiming("key_statistic_edit_birthday_time");
                } else {
                    //失去焦点，停止计时
                    TimeRecorder.getInstance().endTiming("key_statistic_edit_birthday_time");
                }
            }
        });
        et_nation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    //获得焦点，开始计时
                    TimeRecorder.getInstance().startTiming("key_statistic_edit_race_time");
                } else {
                    //失去焦点，停止计时
                    TimeRecorder.getInstance().endTiming("key_statistic_edit_race_time");
                }
            }
        });
        et_address.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    //获得焦点，开始计时
                    TimeRecorder.getInstance().startTiming("key_statistic_edit_address_time");
                } else {
                    //失去焦点，停止计时
                    TimeRecorder.getInstance().endTiming("key_statistic_edit_address_time");
                }
            }
        });
        et_issuing_authority.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    //获得焦点，开始计时
                    TimeRecorder.getInstance().startTiming("key_statistic_edit_issuing_authority_time");
                } else {
                    //失去焦点，停止计时
                    TimeRecorder.getInstance().endTiming("key_statistic_edit_issuing_authority_time");
                }
            }
        });
        et_period_of_validity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    //获得焦点，开始计时
                    TimeRecorder.getInstance().startTiming("key_statistic_edit_period_of_validity_time");
                } else {
                    //失去焦点，停止计时
                    TimeRecorder.getInstance().endTiming("key_statistic_edit_period_of_validity_time");
                }
            }
        });
        bt_submit = findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(this);
        // Fields start read-only and white. They become editable only after a tap on the edit
        // area, and only once both card sides have been recognised.
        setHideEdit();

        // The helper binds the root layout and scroll view first, then each field is attached. The
        // first three fields use ratio 1.5f; the rest use the helper's default attach.
        KeyboardScrollHelper.getInstance().bindLayout(rootScrollView, scrollView);
        KeyboardScrollHelper.getInstance().attachEditTextWithRatio(et_name, 1.5f);
        KeyboardScrollHelper.getInstance().attachEditTextWithRatio(et_idcard_num, 1.5f);
        KeyboardScrollHelper.getInstance().attachEditTextWithRatio(et_birthday, 1.5f);
        KeyboardScrollHelper.getInstance().attachEditText(et_nation);
        KeyboardScrollHelper.getInstance().attachEditText(et_address);
        KeyboardScrollHelper.getInstance().attachEditText(et_issuing_authority);
        KeyboardScrollHelper.getInstance().attachEditText(et_period_of_validity);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results from the scan page with RESULT_OK are handled, so a cancelled scan leaves
        // the thumbnails, fields and flags exactly as they were.
        super.onActivityResult(requestCode, resultCode, intent);
        //用于拍照返回的身份证识别
        if (requestCode == Constants.INTO_IDCARDSCAN_PAGE && resultCode == Activity.RESULT_OK) {
            callBackUI(intent);
        }
    }

    /**
     * The scan result carries a side extra: 0 for the front, 1 for the back. A missing extra reads
     * as 0 and is treated as the front, because the default here is 0.
     */
    private void callBackUI(Intent intent) {
        if (intent.getIntExtra("side", 0) == 0) {
            //此时为身份证的正面
            byte[] head_image = intent.getByteArrayExtra("portraitImg");
            InputStream head_image_Stream = new ByteArrayInputStream(head_image);
            // A failed portrait save only shows a toast and processing continues. submitIDCardInfo
            // later catches a missing portrait file when it fails to encode it.
            boolean isSucceed = ImageFileSaver.saveToFile(PHOTOGRAPH_IDCARD_ICON_PATH, head_image_Stream);
            if (isSucceed) {
                Log.e("TAG", "Id card head pic has been cropped and saved successfully");
            } else {
                UIUtils.showToastShort("身份证头像截取保存失败");
            }
            // Only a successful save of the full front image moves on to showing the thumbnail and
            // starting recognition; a failure asks for a retake and leaves the front flag
            // unchanged.
            byte[] front_id_card_image = intent.getByteArrayExtra("idcardImg");
            InputStream front_id_card_image_Stream = new ByteArrayInputStream(front_id_card_image);
            boolean isSaved = ImageFileSaver.saveToFile(PHOTOGRAPH_IDCARD_FRONT_PATH, front_id_card_image_Stream);
            if (isSaved) {
                Log.e("TAG", "Id card A side info has been saved successfully");
                setSFZ_Front();
            } else {
                UIUtils.showToastShort("身份证正面保存失败,请重新拍照");
            }
        } else {
            //上述是此时返回的是身份证的正面，下方即为反面
            if (intent.getIntExtra("side", 1) == 1) {
                // This branch is reached only when side is non-zero, so the default of 1 in the
                // inner test is never used. Any side value other than 0 or 1 is ignored.
                byte[] back_id_card_image = intent.getByteArrayExtra("idcardImg");
                InputStream back_id_card_image_Stream = new ByteArrayInputStream(back_id_card_image);
                boolean isSaved = ImageFileSaver.saveToFile(PHOTOGRAPH_IDCARD_BACK_PATH, back_id_card_image_Stream);
                if (isSaved) {
                    Log.e("TAG", "Id card B side info has been saved successfully");
                    setSFZ_Back();
                } else {
                    UIUtils.showToastShort("身份证反面保存失败,请重新拍照");
                }
            }
        }
    }

    /**
     * Encodes the bitmap once as JPEG at quality 100 to measure it. Below 1024 KiB those bytes are
     * sent as they are; otherwise BitmapUtils.compressToStream is given 300. For example,
     * 1,572,864 bytes is 1536 KiB and gets compressed, while 800,000 bytes is 781 KiB and is
     * reused. Closing a ByteArrayOutputStream has no effect, so the returned stream stays usable.
     */
    private InputStream compressBitmap(Bitmap bitmap) {
        // 创建一个ByteArrayOutputStream用于保存压缩后的图片数据
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // 将Bitmap压缩为JPEG格式，并将压缩后的数据写入ByteArrayOutputStream中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // Integer division truncates, so 1,048,575 bytes gives 1023 and still counts as small;
        // exactly 1,048,576 bytes gives 1024 and takes the compressing branch.
        int picSize = baos.toByteArray().length / 1024;
        InputStream inputStream = null;
        if (picSize >= 1024) {
            inputStream = BitmapUtils.compressToStream(bitmap, 300);
        } else {
            //将ByteArrayOutputStream中的压缩比例为100%的图片数据转换为ByteArrayInputStream
            inputStream = new ByteArrayInputStream(baos.toByteArray());
            Log.e("TAG", "picture dont need to compress " + baos.toByteArray().length);
        }

        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    //拍摄得到身份证反面信息
    private void requestIDCardBackInfo() {
        // The image is decoded again from the saved back file rather than taken from the thumbnail
        // bitmap, so recognition always sees the full-size image saved by callBackUI.
        startProgressDialog(this, "正在检测身份证，请稍等");
        RequestParams params = new RequestParams(ServerSetting.apply(toruIDADDR()));
        params.addBodyParameter(toruAK(), toruFIAV());
        params.addBodyParameter(toruSK(), toruFISV());
        // The key and secret parameter names and values come from the native methods, and the
        // image part is named after the cache file it was read from.
        params.addBodyParameter("image", compressBitmap(BitmapFactory.decodeFile(PHOTOGRAPH_IDCARD_BACK_PATH)), "image/jpeg", "PhotographIDCardBack.jpg");
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // The reply is parsed on the callback's thread and applied to the views through
                // UIUtils.runInMainThread, so the fields are only touched on the main thread.
                stopProgressDialog();
                final IDCardInfoBackFromPhotograph idCardInfoFromPhotograph = JsonUtil.Gson2Class(result, IDCardInfoBackFromPhotograph.class);
                UIUtils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        //根据请求回调的身份证信息设置相应的文本框及控件
                        setIDCardBackData(idCardInfoFromPhotograph);
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TAG", "AppIsError");
                stopProgressDialog();
                // The back flag is not set here, so the edit area and submit stay blocked until a
                // retake is recognised, unless an earlier back recognition already succeeded.
                UIUtils.showToastShort("身份证反面识别失败，请重新拍照");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //拍摄得到身份证正面信息
    private void requestIDCardFrontInfo() {
        startProgressDialog(this, "正在检测身份证，请稍等");
        RequestParams params = new RequestParams(ServerSetting.apply(toruIDADDR()));
        params.addBodyParameter(toruAK(), toruFIAV());
        params.addBodyParameter(toruSK(), toruFISV());
        // Unlike the back request, the front request turns on multipart explicitly before the
        // image part is added; the other parameters are built the same way.
        params.setMultipart(true);
        params.addBodyParameter("image", compressBitmap(BitmapFactory.decodeFile(PHOTOGRAPH_IDCARD_FRONT_PATH)), "image/jpeg", "PhotographIDCardFront.jpg");
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                stopProgressDialog();
                final IDCardInfoFromPhotograph idCardInfoFromPhotograph = JsonUtil.Gson2Class(result, IDCardInfoFromPhotograph.class);
                UIUtils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        //根据请求回调的身份证信息设置相应的文本框及控件
                        setIDCardFrontData(idCardInfoFromPhotograph);
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                stopProgressDialog();
                UIUtils.showToastShort("身份证正面识别失败，请重新拍照");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    final void setIDCardBackData(IDCardInfoBackFromPhotograph idCardInfoBack) {
        // The flags are never reset by a retake. A later failed recognition therefore keeps the
        // earlier flag and the earlier field text.
        isGetIDCardInfo[1] = true;
        if (isGetIDCardInfo[0] && isGetIDCardInfo[1])
            bt_submit.setBackgroundResource(R.drawable.bt_selector_blue);
        // The fields are locked again on every new result, so a recognition that arrives after
        // manual edits overwrites those edits and returns the fields to read-only.
        setHideEdit();
        et_issuing_authority.setText(idCardInfoBack.getIssued_by());
        et_issuing_authority.setTextColor(getResources().getColor(R.color.black_idcard_textcolor));
        et_period_of_validity.setText(idCardInfoBack.getValid_date());
    }

    /**
     * Sets the front flag and fills the five front fields. It then replaces idCardInfoForm with a
     * new form holding only the gender. The other form values are copied from the fields later, in
     * verifyUser.
     */
    final void setIDCardFrontData(IDCardInfoFromPhotograph idCardInfoFromPhotograph) {
        isGetIDCardInfo[0] = true;
        if (isGetIDCardInfo[0] && isGetIDCardInfo[1])
            bt_submit.setBackgroundResource(R.drawable.bt_selector_blue);
        setHideEdit();
        et_name.setText(idCardInfoFromPhotograph.getName());
        et_name.setTextColor(getResources().getColor(R.color.black_idcard_textcolor));
        et_idcard_num.setText(idCardInfoFromPhotograph.getId_card_number());
        et_birthday.setText(idCardInfoFromPhotograph.getBirthday().getYear() + idCardInfoFromPhotograph.getBirthday().getMonth() + idCardInfoFromPhotograph.getBirthday().getDay());
        et_nation.setText(idCardInfoFromPhotograph.getRace());
        et_address.setText(idCardInfoFromPhotograph.getAddress());
        idCardInfoForm = new IDCardInfoForm();
        idCardInfoForm.setGender(idCardInfoFromPhotograph.getGender());
    }

    /**
     * Swaps the back placeholder for the taken-photo frame and loads a scaled copy for the
     * thumbnail. Recognition is then started from the saved file, so the display image and the
     * upload image are decoded separately.
     */
    private void setSFZ_Back() {
        fl_not_take_f.setVisibility(View.GONE);
        fl_taked_f.setVisibility(View.VISIBLE);
        sfz_backBitmap = BitmapUtils.loadScaledBitmap(PHOTOGRAPH_IDCARD_BACK_PATH);
        iv_idcard_fm.setImageBitmap(sfz_backBitmap);
        requestIDCardBackInfo();
    }

    private void setSFZ_Front() {
        fl_not_take_z.setVisibility(View.GONE);
        fl_taked_z.setVisibility(View.VISIBLE);
        sfz_frontBitmap = BitmapUtils.loadScaledBitmap(PHOTOGRAPH_IDCARD_FRONT_PATH);
        iv_idcard_zm.setImageBitmap(sfz_frontBitmap);
        requestIDCardFrontInfo();
    }

    /**
     * Locks all seven fields by giving them a white background and removing focusability; et_name
     * is passed twice.
     */
    private void setHideEdit() {
        setEditUnable(et_name);
        setEditUnable(et_name);
        setEditUnable(et_idcard_num);
        setEditUnable(et_birthday);
        setEditUnable(et_nation);
        setEditUnable(et_address);
        setEditUnable(et_issuing_authority);
        setEditUnable(et_period_of_validity);
    }

    /**
     * Turning off focus in both touch and key modes keeps the field from taking input or showing a
     * keyboard. It also keeps the focus timers from starting.
     */
    private void setEditUnable(EditText editText) {
        editText.setBackgroundResource(R.color.white);
        editText.setFocusableInTouchMode(false);
        editText.setFocusable(false);
    }

    /**
     * Uses the same front-then-back guard order as verifyUser. Requesting focus on et_name right
     * after it becomes focusable starts that field's timer at once.
     */
    private void setShowEdit() {
        if (!isGetIDCardInfo[0]) {
            UIUtils.showToastShort("请拍身份证正面");
            return;
        }
        if (!isGetIDCardInfo[1]) {
            UIUtils.showToastShort("请拍身份证反面");
            return;
        }
        setEditable(et_name);
        et_name.requestFocus();
        setEditable(et_idcard_num);
        setEditable(et_birthday);
        setEditable(et_nation);
        setEditable(et_address);
        setEditable(et_issuing_authority);
        setEditable(et_period_of_validity);
    }

    private void setEditable(EditText editText) {
        editText.setBackgroundResource(R.drawable.bg_edittext_black);
        editText.setFocusableInTouchMode(true);
        editText.setFocusable(true);
    }

    /**
     * Reached only from verifyUser after a match result of 0, so idCardInfoForm already holds the
     * trimmed name and number. The user id and delta are read from SugarPrefs.
     */
    final void submitIDCardInfo() {
        IDCardImagesForm idCardImagesForm = new IDCardImagesForm();
        idCardImagesForm.setUser_gid(SugarPrefs.getString2("nanjinguser_gid"));
        idCardImagesForm.setName(idCardInfoForm.getName());
        idCardImagesForm.setIdcard(idCardInfoForm.getId_card_number());
        idCardImagesForm.setDelta(SugarPrefs.getString2("delta"));

        // An empty encoding, whether from a missing or an unreadable file, stops submission with a
        // toast. The face file is checked before the portrait crop, so only the first problem is
        // reported.
        String livenessFaceData = Base64ImageEncoder.encodeFileToBase64(LIVENESS_FACE_PATH);
        if (TextUtils.isEmpty(livenessFaceData)) {
            UIUtils.showToastShort("请重新进行人脸识别");
            return;
        }
        idCardImagesForm.setImage_best(livenessFaceData);
        String idCardIconData = Base64ImageEncoder.encodeFileToBase64(PHOTOGRAPH_IDCARD_ICON_PATH);
        if (TextUtils.isEmpty(idCardIconData)) {
            UIUtils.showToastShort("请重新对身份证拍照");
            return;
        }
        idCardImagesForm.setImage_idcard1(idCardIconData);
        // Connectivity is checked only here, right before the upload. The card-check request in
        // verifyUser runs without this check.
        if (NetUtil.isConnected()) {
            uploadImages(idCardImagesForm);
        } else {
            UIUtils.showToastShort("请检查您的网络连接");
        }
    }

    /**
     * From the form only user_gid, name, idcard and delta are sent. The four images are attached
     * as files read from their fixed cache paths, not as the Base64 strings stored in the form.
     */
    private void uploadImages(IDCardImagesForm idCardImagesForm) {
        startProgressDialog(this, "正在提交信息,请稍后");
        RequestParams params = new RequestParams(ServerSetting.apply(RequestUrl.uploadIDCardImagesUrl));
        SyvanoTokenHelper wsth = new SyvanoTokenHelper(toruNKIAK(), toruNKISK());
        // The token covers path /V1/getImage, method POST and an empty query and body. Its last
        // argument is the current time in seconds plus 1800. For example, 1,700,000,000 becomes
        // 1,700,001,800.
        String gennerateToken = wsth.generateToken("/V1/getImage", "POST", "", "", (int) (System.currentTimeMillis() / 1000) + 1800);
        params.addHeader(toruXWAT(), gennerateToken);
        params.addBodyParameter("user_gid", idCardImagesForm.getUser_gid());
        params.addBodyParameter("name", idCardImagesForm.getName());
        params.addBodyParameter("idcard", idCardImagesForm.getIdcard());
        params.addBodyParameter("delta", idCardImagesForm.getDelta() + "");
        // The four parts are the face image, the portrait crop, the front image and the back
        // image. Each is read from the path its field names.
        params.addBodyParameter("image_best", new File(LIVENESS_FACE_PATH));
        params.addBodyParameter("image_idcard1", new File(PHOTOGRAPH_IDCARD_ICON_PATH));
        params.addBodyParameter("image_idcard", new File(PHOTOGRAPH_IDCARD_FRONT_PATH));
        params.addBodyParameter("image_idcard_back", new File(PHOTOGRAPH_IDCARD_BACK_PATH));
        params.addBodyParameter("verifysource", VERIFY_SOURCE);
        params.addBodyParameter("sdkverison", "1.0.0");
        params.addBodyParameter("verifytoken", SugarPrefs.getString2("key_id_token_4_user"));
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                stopProgressDialog();
                Log.e("TAG", "result:" + result);
                IDCardImagesFormResult idCardImagesFormResult = JsonUtil.Gson2Class(result, IDCardImagesFormResult.class);
                // Only "0000" counts as success: it reports the status, posts the close event for
                // the face recognition screen and finishes. Every other code shows the same toast
                // and keeps this screen open.
                if ("0000".equals(idCardImagesFormResult.getResultCode())) {
                    ZuidProvider.postIdCardStatusZero();
                    EventBus.getDefault().post(new EventUI(Constants.CLOSE_FACE_RECOGNITION_ACT));
                    finish();
                } else if ("0001".equals(idCardImagesFormResult.getResultCode())) {
                    UIUtils.showToastShort("信息失效，请重新进行身份认证");
                } else if ("0003".equals(idCardImagesFormResult.getResultCode())) {
                    UIUtils.showToastShort("信息失效，请重新进行身份认证");
                } else if ("0004".equals(idCardImagesFormResult.getResultCode())) {
                    UIUtils.showToastShort("信息失效，请重新进行身份认证");
                } else if ("0005".equals(idCardImagesFormResult.getResultCode())) {
                    UIUtils.showToastShort("信息失效，请重新进行身份认证");
                } else {
                    UIUtils.showToastShort("信息失效，请重新进行身份认证");
                }

                // Runs for every parsed reply, whatever its result code. It ends the whole-flow
                // timer and uploads statistics built from idCardInfoForm under the tag IDCARD01.
                TimeRecorder.getInstance().endTiming("key_statistic_idcard_all_flow_time");
                RequestUpload.getInstance().uploadData(RequestUpload.getInstance().getIdCardStatistic(idCardInfoForm), "IDCARD01");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TAG", "AppIsError");
                stopProgressDialog();
                UIUtils.showToastShort("提交失败，请检查网络后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Checks run in a fixed order: front flag, back flag, non-empty name, an ID number accepted by
     * IdCardValidator, then the five remaining fields. The first failure shows its toast and
     * stops. All values are trimmed before they are checked and stored.
     */
    private void verifyUser() {
        if (!isGetIDCardInfo[0]) {
            UIUtils.showToastShort("请拍身份证正面");
            return;
        }
        if (!isGetIDCardInfo[1]) {
            UIUtils.showToastShort("请拍身份证反面");
            return;
        }
        String name = et_name.getText().toString().trim();
        String id_card_number = et_idcard_num.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            UIUtils.showToastLong("姓名不能为空");
            return;
        }
        if (!IdCardValidator.isValid(id_card_number)) {
            UIUtils.showToastLong("请输入正确格式的身份证号码");
            return;
        }
        if (TextUtils.isEmpty(et_birthday.getText().toString().trim())) {
            UIUtils.showToastLong("请输入出生年月");
            return;
        }
        if (TextUtils.isEmpty(et_nation.getText().toString().trim())) {
            UIUtils.showToastLong("请输入民族");
            return;
        }
        if (TextUtils.isEmpty(et_address.getText().toString().trim())) {
            UIUtils.showToastLong("请输入住址");
            return;
        }
        if (TextUtils.isEmpty(et_issuing_authority.getText().toString().trim())) {
            UIUtils.showToastLong("请输入签发机关");
            return;
        }
        if (TextUtils.isEmpty(et_period_of_validity.getText().toString().trim())) {
            UIUtils.showToastLong("请输入有效期");
            return;
        }

        // Copies the checked, trimmed text into the form, which also keeps the gender set by front
        // recognition. submitIDCardInfo and the statistics upload read these values later.
        idCardInfoForm.setName(name);
        idCardInfoForm.setId_card_number(id_card_number);
        idCardInfoForm.setBirthday(et_birthday.getText().toString().trim());
        idCardInfoForm.setRace(et_nation.getText().toString().trim());
        idCardInfoForm.setAddress(et_address.getText().toString().trim());
        idCardInfoForm.setIssued_by(et_issuing_authority.getText().toString().trim());
        idCardInfoForm.setValid_date(et_period_of_validity.getText().toString().trim());

        // A LinkedHashMap keeps the keys in insertion order, so the serialised JSON has a fixed
        // key order. The same string is used for the token and as the request body.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userId", SugarPrefs.getString2("nanjinguser_gid"));
        params.put("userName", idCardInfoForm.getName());
        params.put("cardNum", idCardInfoForm.getId_card_number());
        params.put("verifysource", VERIFY_SOURCE);
        params.put("sdkverison", "1.0.0");
        params.put("verifytoken", SugarPrefs.getString2("key_id_token_4_user"));
        String json2String = JsonUtil.Gson2String(params);
        SyvanoTokenHelper wsth = new SyvanoTokenHelper(toruNKIAK(), toruNKISK());
        // The token covers path /V1/validateCID, method POST, an empty query and the exact JSON
        // body. It uses the same 1800-second offset as the upload token.
        String gennerateToken = wsth.generateToken("/V1/validateCID", "POST", "", json2String, (int) (System.currentTimeMillis() / 1000) + 1800);
        RequestParams requestParams = new RequestParams(ServerSetting.apply(RequestUrl.ValideCIDBean));
        requestParams.setMultipart(true);
        // The body is sent as the prebuilt JSON string, and the signed token goes in the header
        // named by toruXWAT.
        requestParams.setAsJsonContent(true);
        requestParams.setBodyContent(json2String);
        requestParams.addHeader(toruXWAT(), gennerateToken);

        x.http().post(requestParams, new Callback.CacheCallback<String>() {

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                stopProgressDialog();
                ValideCIDBeanResult valideCIDBeanResult = JsonUtil.Gson2Class(String.valueOf(result), ValideCIDBeanResult.class);
                // A result of 0 goes on to submitIDCardInfo, and -2 asks the user to verify again.
                // Any other value, such as 1, asks the user to check the entered fields.
                if (valideCIDBeanResult.getMatchResult() == 0) {
                    //匹配成功
                    submitIDCardInfo();
                } else if (valideCIDBeanResult.getMatchResult() == -2) {
                    UIUtils.showToastShort("用户信息失效，请重新认证");
                } else {
                    //其余均为匹配不成功
                    UIUtils.showToastLong("请检查填写的信息");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                stopProgressDialog();
                UIUtils.showToastShort("验证失败，请检查网络后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Taps that ZuidProvider.isFastClick reports as too quick are dropped, so a double tap
        // cannot open two scanners or send two requests.
        if (ZuidProvider.isFastClick()) {
            return;
        }
        int id = view.getId();
        // Both sides use the same request code; the side extra carried in the result is what tells
        // callBackUI which side came back. Each capture attempt also increments its side's static
        // counter.
        if (id == R.id.iv_idcard_z || id == R.id.iv_retake_z) {
            //拍摄身份证正面
            Constants.STATISTIC_FRONT_IDCARD_RECOGNITION_COUNT++;
            Intent intent_front = new Intent(ObtainIDCardActivity.this, IDCardScanActivity.class);
            intent_front.putExtra("side", 0);
            startActivityForResult(intent_front, Constants.INTO_IDCARDSCAN_PAGE);
        } else if (id == R.id.iv_idcard_f || id == R.id.iv_retake_f) {
            //拍摄身份证反面
            Constants.STATISTIC_BACK_IDCARD_RECOGNITION_COUNT++;
            Intent intent_back = new Intent(ObtainIDCardActivity.this, IDCardScanActivity.class);
            intent_back.putExtra("side", 1);
            startActivityForResult(intent_back, Constants.INTO_IDCARDSCAN_PAGE);
        } else if (id == R.id.fl_edit) {
            //点击编辑区域
            setShowEdit();
        } else if (id == R.id.bt_submit) {
            //提交信息
            verifyUser();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each thumbnail bitmap is recycled only if it was created, which means only if that side
        // was captured during this screen's life.
        if (sfz_frontBitmap != null) {
            sfz_frontBitmap.recycle();
        }
        if (sfz_backBitmap != null) {
            sfz_backBitmap.recycle();
        }
    }

    //按返回键销毁界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen directly and returns false, so the super handler is
        // skipped for it; every other key goes to the super handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
