/*
 * Runs the handheld-ID step of real-name authentication: a face image from a liveness check and
 * two ID-card images are gathered, then uploaded one at a time. The ID-side bitmaps are loaded in
 * onCreate from internal files, or replaced by camera shots that setPic decodes on a background
 * thread, while the face bitmap comes from the liveness result parsed in doAsyncTask. The finish
 * button calls callServer, and each successful reply to handleResult sends the next image, tracked
 * by count, before the flow moves to payment or a merchant screen depending on the urgent
 * checkbox. The tapped view id is kept in preferences under img_flag, and the photo URIs are
 * static and saved with the instance state, so onActivityResult can still find them when the
 * camera returns.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansatec.libproject.util.LivenssUtil;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.Base64Utils;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.FileUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.task.AppAsyncTask;
import com.vallanor.impay.utils.task.AsyncTaskListener;
import com.vallanor.impay.view.HandheldIDExamplePop;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户身份上传
 */
public class UploadHandheldIDActivity extends BaseActivity {

    

    private ViewOnClickListener view_listener = null;
    private ImageView img_profile;
    /** 加急审核选框 */
    private CheckBox cb_urgent;

    private Button btn_upload;
    /**
     * Last tapped image view id; onActivityResult reads the value persisted in preferences under
     * img_flag rather than trusting this field.
     */
    private int id = 0;// 当前点击的图片控件id
    /**
     * myBitmap1 holds the face image, myBitmap2 the ID front and myBitmap3 the ID back; the finish
     * button refuses to upload while any of the three is null.
     */
    private Bitmap myBitmap1 = null;
    private Bitmap myBitmap2 = null;
    private Bitmap myBitmap3 = null;
    /**
     * Static, so these paths are shared by every instance and survive a recreated activity within
     * the same process.
     */
    private static String IMAGE_FILE_LOCATION1;
    private static String IMAGE_FILE_LOCATION2;
    private static String IMAGE_FILE_LOCATION3;
    private byte[] mContent2 = null;
    private byte[] mContent3 = null;
    /**
     * Targets passed to the camera as EXTRA_OUTPUT and later read back by path in setPic and
     * showImage.
     */
    private static Uri imageUri1 = null;
    private static Uri imageUri2 = null;
    private static Uri imageUri3 = null;
    private HandheldIDExamplePop mHandheldIDExamplePop;
    private ImageView img_identity_profile;
    private ImageView img_identity_profile_reverse;
    private TextView tv_how_take_photo;

    // 使用摄像头
    private static final int REQUEST_CAMERA = 1;
    /**
     * Step counter for the upload chain: callServer sets 1, and handleResult advances it to 3 and
     * then 4 as replies arrive.
     */
    private int count = 1;// 标记当前上传的图片序号
    /**
     * Replaced with a fresh stream on every getContent call, so earlier JPEG bytes never
     * accumulate.
     */
    private ByteArrayOutputStream baos = new ByteArrayOutputStream();
    private static final int START_DETECT_REQUEST_CODE = 3;
    /**
     * Target width in pixels used by setPic when choosing how much to subsample a camera photo.
     */
    private int decodeWidth; //缩小后的图片宽度
    /**
     * Set in onCreate when free system memory is under 150 MB.
     */
    private boolean isLow = false;
    /**
     * Request code given to LivenssUtil.start and matched in onActivityResult to route the result
     * into doAsyncTask.
     */
    public static final int OCR_LIVENESS = 21;
    /**
     * Request code for the payment screen opened when urgent review is checked.
     */
    private static final int REQUEST_RECHARGE = 2;
    private byte[] mContent1 = null;
    private byte[] BytesIDFont;
    private byte[] BytesIDBack;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_handheld_id);
        ((RennemexApplication) this.getApplication()).addClass(this.getClass());
        initTitle(R.string.title_real_name_auth);
        initNetwork();
        // Must run before any click can launch the camera, because it sets the static URIs the
        // camera writes to and deletes leftover photos.
        initImgUri();
        view_listener = new ViewOnClickListener();
        btn_upload = (Button) findViewById(R.id.btn_auth_finish);
        img_profile = (ImageView) findViewById(R.id.img_profile);
        cb_urgent = (CheckBox) findViewById(R.id.cb_btn_auth_urgent);
        btn_upload.setOnClickListener(view_listener);

        img_profile.setOnClickListener(view_listener);

        // Free memory is converted to whole megabytes; a failure here only leaves isLow false.
        try {
            if (GetAvailableMemory(getAvailableMemory()) < 150)
                isLow = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        decodeWidth = 640;

        LogUtil.printInfo("====decodeWidth====" + decodeWidth);

        getIntent();
        // The two ID sides are read from idfont.jpeg and idback.jpeg in the app's internal files
        // directory and decoded at once, so only the face image must still be captured here.
        BytesIDFont = FileUtils.readFile(new File(getFilesDir().getAbsolutePath()+ File.separator + "idfont" + ".jpeg"));
        BytesIDBack = FileUtils.readFile(new File(getFilesDir().getAbsolutePath()+ File.separator + "idback" + ".jpeg"));
        myBitmap2 = BitmapFactory.decodeByteArray(BytesIDFont, 0, BytesIDFont.length);
        myBitmap3 = BitmapFactory.decodeByteArray(BytesIDBack, 0, BytesIDBack.length);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Camera results: which slot to fill comes from the img_flag preference written before the
    	// camera was launched, since the id field may be lost if the activity was recreated.
    	if (requestCode==REQUEST_CAMERA) {
            try {
                id = mSettings.getInt("img_flag", 0);
                if (id == R.id.img_profile) {
                    // The face slot needs a showImg1 extra on the returned intent; a null intent
                    // throws and is caught below.
                    if (data.getBooleanExtra("showImg1", false)) {
                        setPic(1, img_profile, imageUri1.getPath());
                        
                    }
                }else if (id == R.id.Img_identity_profile) {
                    // ID sides are only shown and decoded when the camera reports RESULT_OK.
                    if (resultCode == Activity.RESULT_OK) {
                    	setPic(2, img_identity_profile, imageUri2.getPath());
                    }
                }else if (id == R.id.Img_identity_reverse_profile) {
                    if (resultCode == Activity.RESULT_OK) {
                    	setPic(3, img_identity_profile_reverse, imageUri3.getPath());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_RECHARGE) {
            // A payment result of 130 records urgent review as off; any other result records it as
            // on, then the status screen opens with result 129 for the caller.
            if (resultCode == 130) {
                mSettings.edit().putBoolean("authUrgent", false).commit();
            } else {
                mSettings.edit().putBoolean("authUrgent", true).commit();
            }
            Intent it = new Intent(this, RealNameAuthStatusActivity.class);
            setResult(129);
            startActivity(it);
            finish();
        }else if (requestCode==OCR_LIVENESS) {
            // Liveness results are decoded on a background task because LivenssUtil.getResult runs
            // off the UI thread there.
            doAsyncTask(requestCode, resultCode, data);
        }  else {
            // Any other request, such as the merchant screen started with code 129, passes 129
            // straight back to the caller; any non-cancelled result opens the status screen with
            // authFlag 2.
            if (resultCode == 129) {
                setResult(129);
                finish();
            } else if (resultCode != Activity.RESULT_CANCELED) {
                Intent it = new Intent(this, RealNameAuthStatusActivity.class);
                setResult(129);
                it.putExtra("authFlag", "2");
                startActivity(it);
                finish();
            }
        }
        // Called for every branch so the base activity also sees the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wraps LivenssUtil.getResult in an AppAsyncTask: start shows a loading dialog, doInBackground
     * fetches the JSON string, and result parses it on completion and fills the face slot.
     */
    private void doAsyncTask(final int requestCode, final int resultCode,
            final Intent intent) {
        AppAsyncTask<Integer, Integer, String> task = new AppAsyncTask<Integer, Integer, String>();
        task.setListener(new AsyncTaskListener<Integer, String>() {

            @Override
            public void start() {
                showLoadDialog(R.string.msg_wait_to_load, true);
            }

            @Override
            public void update(int progress) {
            }

            @Override
            public String doInBackground(Integer requestCode) {
                long start=System.currentTimeMillis();
                String result = "";
                if (requestCode == OCR_LIVENESS) {
                    result = LivenssUtil.getResult(UploadHandheldIDActivity.this, requestCode,
                            resultCode, intent);
                }
                return result;
            }

            @Override
            public void result(String result) {
                cancleLoadDialog();
                try {

                    // Expected shape: code "0000" with data holding a JSON array as a string whose
                    // first element has a Base64 image field; any other code shows data as a
                    // toast.
                    JSONObject obj1 = new JSONObject(result);
                    String strCode = obj1.getString("code");
                    if ("0000".equals(strCode)) {
                        String strData = obj1.getString("data");
                        org.json.JSONArray jsonArray = new org.json.JSONArray(strData);
                        String image = jsonArray.getJSONObject(0).getString("image");
                        byte[] bytesImage = Base64Utils.decode(image);
                        myBitmap1 = BitmapFactory
                                .decodeByteArray(bytesImage, 0, bytesImage.length);
                        // Filling myBitmap1 here is what allows the finish button to proceed.
                        img_profile.setImageBitmap(myBitmap1);
                        
                    } else {
                        String strData = obj1.getString("data");
                        showToast(strData);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getResources().getString(R.string.msg_error_info_handheld_id));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        task.execute(requestCode);
    }

    /**
     * Starts the three-request upload chain with the ID front (type 01); handleResult sends the
     * rest as each reply succeeds.
     */
    public void callServer() {
        File imageidfont = new File(imageUri1.getPath());
        count = 1;
        payInfo.setDoAction("UserIdentityPicUpload2");
        AddHashMap("imgApplyType", "01");
        AddHashMap("mobileNo", payInfo.getPhoneNum());
        // The image goes as a Base64 JPEG, and imgSign is a digest computed by CryptoUtils over
        // the JPEG bytes from a separate getContent call.
        AddHashMap("img", bytesToHexString(getContent(myBitmap2)));
        AddHashMap("imgSign",
                CryptoUtils.getInstance().EncodeDigest(getContent(myBitmap2)));
        startAction(getResources().getString(R.string.msg_wait_to_load), false);
    }

    @Override
    protected void handleResult(IpayXMLData xmlData) {
        // Only a "0000" result advances the chain; any other code stops it with count unchanged.
        if (mEXMLData.getResultValue().equals("0000")) {
            // Trace: the first success moves count from 1 to 2, which at once falls into the next
            // block, moves to 3 and sends the ID back (type 02); the second success sends the face
            // (type 03) and sets 4; the third success continues to payment or the merchant screen.
            if (count == 1) {
                count = 2;
            }

            if (count == 2) {
                count = 3;
                // Replaces the stored "0000" result code in mEXMLData before the next request is
                // started.
                mEXMLData.setResultValue("1111");
                payInfo.setDoAction("UserIdentityPicUpload2");
                AddHashMap("imgApplyType", "02");
                AddHashMap("mobileNo", payInfo.getPhoneNum());
                AddHashMap("img", bytesToHexString(getContent(myBitmap3)));
                AddHashMap("imgSign",
                        CryptoUtils.getInstance().EncodeDigest(
                                getContent(myBitmap3)));
                startAction(
                        getResources().getString(R.string.msg_wait_to_load),
                        false);
            } else if (count == 3) {
                mEXMLData.setResultValue("1111");
                payInfo.setDoAction("UserIdentityPicUpload2");
                AddHashMap("imgApplyType", "03");
                AddHashMap("mobileNo", payInfo.getPhoneNum());
                AddHashMap("img", bytesToHexString(getContent(myBitmap1)));
                AddHashMap("imgSign",
                        CryptoUtils.getInstance().EncodeDigest(
                                getContent(myBitmap1)));
                startAction(
                        getResources().getString(R.string.msg_wait_to_load),
                        false);
                count = 4;
            } else if (count == 4) {
                mSettings.edit().putString("authFlag", "2").commit();
                // Urgent review fills payInfo with fixed product, amount, merchant and product-id
                // values plus the bound phone number, then opens the payment screen for
                // REQUEST_RECHARGE.
                if (cb_urgent.isChecked()) {
                    payInfo.setProductType("实名认证加急扣费");
                    payInfo.setTransactAmount("￥5.00");
                    payInfo.setMerchantId("0004000008");
                    payInfo.setProductId("0000000000");
                    payInfo.setOrderDesc(mSettings.getString("BINDPHONENUM", ""));
                    Intent intent = new Intent();
                    intent.setClass(this, CommonPayMethodActivity.class);
                    intent.putExtra("payInfo", payInfo);
                    startActivityForResult(intent, REQUEST_RECHARGE);
                } else {
                    // Without urgency the flag is cleared and the merchant screen opens with
                    // request code 129, whose result the final branch of onActivityResult handles.
                    mSettings.edit().putBoolean("authUrgent", false).commit();
                    Intent intent = new Intent(this,
                            MerchantQualifiedActivity.class);
                    intent.putExtra("upload", "upload");
                    startActivityForResult(intent, 129);
                }
            }
        }
    }

    /**
     * Returns Base64Utils.encode of the bytes; a null input goes straight to that encoder.
     */
    public String bytesToHexString(byte[] src) {
        return Base64Utils.encode(src);
    }

    /**
     * 按比例改变图片大小
     * 
     * @param bitmap
     *            原图
     * @param newWidth
     *            新的宽度
     * @return
     */
    public static Bitmap transImage(Bitmap bitmap, int newWidth) {
        // Scales both axes by newWidth / width to keep the aspect ratio, e.g. 1280x960 with
        // newWidth 640 gives scale 0.5 and a 640x480 bitmap; returns null if scaling throws.
        Bitmap resizeBitmap = null;
        try {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            float scaleWidth = (float) newWidth / bitmapWidth;
            float scaleHeight = scaleWidth;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
                    bitmapHeight, matrix, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resizeBitmap;
    }

    /**
     * Same scaling as the two-argument version, with a rotation by degree applied after the scale
     * on the same matrix.
     */
    public static Bitmap transImage(int degree, Bitmap bitmap, int newWidth) {
        Bitmap resizeBitmap = null;
        try {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            float scaleWidth = (float) newWidth / bitmapWidth;
            float scaleHeight = scaleWidth;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            matrix.postRotate(degree);
            LogUtil.printInfo("degree:" + degree);
            resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
                    bitmapHeight, matrix, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resizeBitmap;
    }

    /**
     * 获取图片角度
     * 
     * @param path
     * @return
     */
    public static int readPictureDegree(String path) {
        // Maps EXIF orientation to 0, 90, 180 or 270; flipped or unknown orientations, and files
        // whose EXIF cannot be read, give 0.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 检测sdcard是否可用
     * 
     * @return true为可用，否则为不可用
     */
    public boolean avaiableSdcard() {
        // Only MEDIA_MOUNTED counts as available, so read-only or unmounted storage returns false.
        String status = Environment.getExternalStorageState();

        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Compresses the bitmap as JPEG at quality 85; a null bitmap yields null instead of bytes.
     */
    private byte[] getContent(Bitmap bitmap) {
        byte[] buff = null;
        if (bitmap != null) {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            buff = baos.toByteArray();
        }
        return buff;
    }
    
    /**
     * 初始化图片使用的uri
     */
    private void initImgUri() {
        String prePath = "";
        if (avaiableSdcard()) {
            prePath = "file://" + Environment.getExternalStorageDirectory().getPath();
            IMAGE_FILE_LOCATION1 = prePath + "/rennemex_auth1.jpg";
            IMAGE_FILE_LOCATION2 = prePath + "/rennemex_auth2.jpg";
            IMAGE_FILE_LOCATION3 = prePath + "/rennemex_auth3.jpg";
        } else {
            prePath = "file:///sdcard/";
            IMAGE_FILE_LOCATION1 = prePath + "rennemex_auth1.jpg";
            IMAGE_FILE_LOCATION2 = prePath + "rennemex_auth2.jpg";
            IMAGE_FILE_LOCATION3 = prePath + "rennemex_auth3.jpg";
        }
        imageUri1 = Uri.parse(IMAGE_FILE_LOCATION1);
        imageUri2 = Uri.parse(IMAGE_FILE_LOCATION2);
        imageUri3 = Uri.parse(IMAGE_FILE_LOCATION3);
        // Existing photos from an earlier run are deleted so showImage and setPic never pick up a
        // stale capture.
        File file1 = new File(imageUri1.getPath());
        if (file1.exists()) {
            file1.delete();
        }
        File file2 = new File(imageUri2.getPath());
        if (file2.exists()) {
            file2.delete();
        }
        File file3 = new File(imageUri3.getPath());
        if (file3.exists()) {
            file3.delete();
        }
    }

    private long getAvailableMemory() {// 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes, as reported by ActivityManager.MemoryInfo.
        return mi.availMem;
    }

    private double GetAvailableMemory(long availableMemory) {// 获取单位是M
        // Integer division floors before the double conversion, e.g. 1,610,612,736 bytes gives
        // 1536.0 MB.
        return availableMemory / 1024 / 1024;
    }
    
    /**
     * 根据角度校正图片并显示
     * 
     * @param imgView
     * @param bm
     * @param orientationDegree
     */
    public Bitmap adjustPhotoRotation(ImageView imgView, Bitmap bm, int orientationDegree) {
        try {
            Matrix m = new Matrix();
            LogUtil.printInfo("width:"+bm.getWidth());
            // Rotates about the bitmap centre and lets createBitmap filter the result; on
            // OutOfMemoryError or any exception the unrotated input is returned.
            m.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.printError("onSaveInstanceState");
        // Saves the three photo URIs so onRestoreInstanceState can redraw the views from the files
        // after recreation.
        outState.putString("img1", imageUri1.toString());
        outState.putString("img2", imageUri2.toString());
        outState.putString("img3", imageUri3.toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.printError("onRestoreInstanceState");
        imageUri1 = Uri.parse(savedInstanceState.getString("img1"));
        imageUri2 = Uri.parse(savedInstanceState.getString("img2"));
        imageUri3 = Uri.parse(savedInstanceState.getString("img3"));
        // Redraws all three views from their photo files, using each view's current size to pick a
        // sample size.
        showImages();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public void showImages() {
        if (img_identity_profile == null) {
            img_profile = (ImageView) findViewById(R.id.img_profile);
        }
        if (img_identity_profile == null) {
            img_identity_profile = (ImageView) findViewById(R.id.Img_identity_profile);
        }
        if (img_identity_profile_reverse == null) {
            img_identity_profile_reverse = (ImageView) findViewById(R.id.Img_identity_reverse_profile);
        }
        showImage(1, img_profile, imageUri1.getPath());
        showImage(2, img_identity_profile, imageUri2.getPath());
        showImage(3, img_identity_profile_reverse, imageUri3.getPath());
    }
    
    public void showImage(int i , ImageView mImageView, String mCurrentPhotoPath){
        // Two-pass decode: first only bounds are read, then the file is decoded subsampled to
        // roughly the view size and rotated by its EXIF angle.
        int degrees = readPictureDegree(mCurrentPhotoPath);
        int targetW = mImageView.getWidth();
        int targetH = mImageView.getHeight();
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        // Determine how much to scale down the image
        int scaleFactor = 1;
        // Integer ratios decide the subsample, e.g. a 3264x2448 photo in a 400x300 view gives
        // min(8, 8) = 8; if the view is not laid out yet (size 0) or the file has no size, the
        // image is decoded at full size.
        if (photoW != 0 && photoH != 0 && targetW != 0 && targetH != 0) {
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
            // Decode the image file into a Bitmap sized to fill the view
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;
        }else {
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inPurgeable = true;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap bitmap1 = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        bitmap1 = adjustPhotoRotation(mImageView, bitmap1, degrees);
        mImageView.setImageBitmap(bitmap1);
    }

    /**
     * Handles the finish button and the three image views; the face view opens the example popup
     * whose buttons are handled by MyOnClickListener.
     */
    class ViewOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_auth_finish) {
                if (myBitmap1 == null || myBitmap2 == null
                        || myBitmap3 == null) {
                    Toast.makeText(
                            UploadHandheldIDActivity.this,
                            getResources().getString(
                                    R.string.msg_error_info_handheld_id),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    callServer();
                }
            } else if (v.getId() == R.id.img_profile) {
            	id = v.getId();
                // Persisted so onActivityResult knows which slot the returning camera shot belongs
                // to, even after recreation.
                mSettings.edit().putInt("img_flag", id).commit();
                mHandheldIDExamplePop = new HandheldIDExamplePop(
                        UploadHandheldIDActivity.this, MyOnClickListener);
                mHandheldIDExamplePop
                        .showAtLocation((View) findViewById(R.id.ll_upload_handheld_id),
                                Gravity.CENTER, 0, 0);
            } else if (v.getId() == R.id.Img_identity_profile) {
            	id = v.getId();
                mSettings.edit().putInt("img_flag", id).commit();
                Intent getImageByCamera = new Intent(
                        "android.media.action.IMAGE_CAPTURE");
                // The camera writes the full-size photo to imageUri2; onActivityResult then reads
                // it by path.
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri2);
                startActivityForResult(getImageByCamera, REQUEST_CAMERA);
            } else if(v.getId() == R.id.Img_identity_reverse_profile){
            	id = v.getId();
                mSettings.edit().putInt("img_flag", id).commit();
                Intent getImageByCamera = new Intent(
                        "android.media.action.IMAGE_CAPTURE");
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri3);
                startActivityForResult(getImageByCamera, REQUEST_CAMERA);
            }
        }
    }
    
    /**
     * Shows a view-sized preview at once, then decodes a copy near decodeWidth wide on a new
     * thread into the bitmap field chosen by i (1 face, 2 front, anything else back).
     */
    private void setPic(final int i, final ImageView mImageView, final String mCurrentPhotoPath) {
        showImage(i, mImageView, mCurrentPhotoPath);
		new Thread() {
			@Override
			public void run() {
		        // Get the dimensions of the bitmap
		        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		        bmOptions.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		        int photoW = bmOptions.outWidth;
		        int photoH = bmOptions.outHeight;
		        // Determine how much to scale down the image
		        int decodeHeight = (int)(1.0f*photoH/photoW*decodeWidth);
		        int scaleFactor = (int)Math.min(1.0f*photoW/decodeWidth, 1.0f*photoH/decodeHeight);
		        // Decode the image file into a Bitmap sized to fill the view
		        bmOptions.inJustDecodeBounds = false;
		        bmOptions.inSampleSize = scaleFactor;
		        bmOptions.inPurgeable = true;
		        // A photo narrower than decodeWidth gives a factor of 0, so fresh default options
		        // decode it at full size.
		        if(scaleFactor==0){
		            bmOptions = new BitmapFactory.Options();
		        }
		        try {
		            if (i == 1) {
		                myBitmap1 = BitmapFactory.decodeFile(mCurrentPhotoPath,
		                        bmOptions);
		            } else if (i == 2) {
		                myBitmap2 = BitmapFactory.decodeFile(mCurrentPhotoPath,
		                        bmOptions);
		            } else {
		                myBitmap3 = BitmapFactory.decodeFile(mCurrentPhotoPath,
		                        bmOptions);
		            }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
    }

    /**
     * Deletes only regular files directly in the folder; subfolders and their contents stay, and a
     * missing path or non-directory returns without change.
     */
    public static void deleteFiles(String folderPath) {
        File dir = new File(folderPath);
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        if (dir.listFiles() == null)
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
        }
    }
    
    //手持身份证示例弹窗的按钮点击事件监听
    private View.OnClickListener MyOnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_i_know:
                mHandheldIDExamplePop.dismiss();

                // The liveness check reports back through onActivityResult with OCR_LIVENESS,
                // which fills the face image via doAsyncTask.
                LivenssUtil.start(UploadHandheldIDActivity.this, OCR_LIVENESS);
                break;
                
            case R.id.btn_close:
                mHandheldIDExamplePop.dismiss();
                break;


            default:
                break;
            }
        }
    };
}
