/*
 * Lets a merchant photograph up to five qualification documents, preview them and upload them as
 * Base64 fields in one request. On create it sends a DownloadMerchantImg action, and handleResult
 * paints any returned Base64 images into the matching previews. Tapping a row launches the camera
 * with a timestamped file on external storage. onActivityResult decodes that file into a
 * downsized, rotation-corrected bitmap, keeps it in the matching mBitmap field and deletes the
 * file. The suffix letters Y, S, Z, K and M tie together the row, file name, bitmap field and
 * upload key.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.DownloadMerchantImgModel;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.DateUtil;
import com.vallanor.impay.utils.ImageUtils;
import com.vallanor.impay.xml.IpayXMLData;
import com.dramevex.pipe.utils.JsonAdapter;

import java.io.File;

public class MerchantQualifiedActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mLayoutBusinessLicense;
	private RelativeLayout mLayoutTaxRegistrationCertificate;
	private RelativeLayout mLayoutCertificateOfOrganizationCode;
	private RelativeLayout mLayoutOpenAnAccountLicence;
	private RelativeLayout mLayoutStorePhoto;

	private Button mBtnSubmit;
	private Button mBtnSkip;

	private ImageView mIVBusinessLicense;
	private ImageView mIVTaxRegistrationCertificate;
	private ImageView mIVCertificateOfOrganizationCode;
	private ImageView mIVOpenAnAccountLicence;
	private ImageView mIVStorePhoto;

	/**
	 * File name suffixes. Each one also selects the branch taken in takePhotos and
	 * showCameraPhotos.
	 */
	private final String IMG_Y = "_Y.jpg";
	private final String IMG_S = "_S.jpg";
	private final String IMG_Z = "_Z.jpg";
	private final String IMG_K = "_K.jpg";
	private final String IMG_M = "_M.jpg";
	
	/**
	 * Set by takePhotos just before the camera starts, then read in onActivityResult to find the
	 * captured file. Each holds the current-time string followed by its suffix.
	 */
	private String IMG_REAL_Y; // 真实的照片名称
	private String IMG_REAL_S; // 真实的照片名称
	private String IMG_REAL_Z; // 真实的照片名称
	private String IMG_REAL_K; // 真实的照片名称
	private String IMG_REAL_M; // 真实的照片名称

	/**
	 * Null until a photo of that kind is captured and decoded. upLoad sends only the non-null
	 * ones.
	 */
	private Bitmap mBitmapY;
	private Bitmap mBitmapS;
	private Bitmap mBitmapZ;
	private Bitmap mBitmapK;
	private Bitmap mBitmapM;

	/**
	 * Distinct request codes route each camera result back to its document in onActivityResult.
	 */
	private final int REQUEST_CAMERA_BUSINESS_LICENSE = 16; // 营业执照
	private final int REQUEST_CAMERA_TAX_REGISTRATION_CERTIFICATE = 18; // 税务登记证
	private final int REQUEST_CAMERA_CERTIFICATE_OF_ORGANIZATION_CODE = 19; // 组织机构代码证
	private final int REQUEST_CAMERA_OPEN_AN_ACCOUNT_LICENCE = 20; // 开户许可
	private final int REQUEST_CAMERA_STORE_PHOTO = 21; // 门店拍照

	private String img ;
	private String imgSign;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_qualified);
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle(R.string.merchant_qualified_title);

		intView();
		initNetwork();
		initData();
	}

	private void intView() {
		mLayoutBusinessLicense = (RelativeLayout) findViewById(R.id.merchant_business_license_lay);
		mLayoutTaxRegistrationCertificate = (RelativeLayout) findViewById(R.id.merchant_tax_registration_certificate_lay);
		mLayoutCertificateOfOrganizationCode = (RelativeLayout) findViewById(R.id.merchant_certificate_of_organization_code_lay);
		mLayoutOpenAnAccountLicence = (RelativeLayout) findViewById(R.id.merchant_open_an_account_licence_lay);
		mLayoutStorePhoto = (RelativeLayout) findViewById(R.id.merchant_store_photo_lay);

		mBtnSubmit = (Button) findViewById(R.id.mbtn_submit);
		mBtnSkip = (Button) findViewById(R.id.mbtn_skip);
		
		mIVBusinessLicense = (ImageView) findViewById(R.id.iv_business_license);
		mIVTaxRegistrationCertificate = (ImageView) findViewById(R.id.iv_tax_registration_certificate);
		mIVCertificateOfOrganizationCode = (ImageView) findViewById(R.id.iv_certificate_of_organization_code);
		mIVOpenAnAccountLicence = (ImageView) findViewById(R.id.iv_open_an_account_licence);
		mIVStorePhoto = (ImageView) findViewById(R.id.iv_store_photo);

		mLayoutBusinessLicense.setOnClickListener(this);
		mLayoutTaxRegistrationCertificate.setOnClickListener(this);
		mLayoutCertificateOfOrganizationCode.setOnClickListener(this);
		mLayoutOpenAnAccountLicence.setOnClickListener(this);
		mLayoutStorePhoto.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		mBtnSkip.setOnClickListener(this);
		
		// Whether extras were passed decides both the skip button's visibility and whether a
		// successful upload opens the status screen.
		if(getIntent().getExtras() != null){
			// 带参数进入时显示跳过
			mBtnSkip.setVisibility(View.VISIBLE);
		}else{
			mBtnSkip.setVisibility(View.GONE);
		}
	}

	private void initData() {
		loadCertificate();
	}
	
	private void loadCertificate(){
		// Sets the action and its mobileNo parameter on the shared request state, and startAction
		// sends it with a wait message. handleResult matches the reply by its application name.
		payInfo.setDoAction("DownloadMerchantImg");//下载商户资质
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		startAction(getResources().getString(R.string.msg_wait_to_load),true);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.merchant_business_license_lay: // 营业执照
			takePhotos(REQUEST_CAMERA_BUSINESS_LICENSE, IMG_Y);
			break;
		case R.id.merchant_tax_registration_certificate_lay: // 税务登记证
			takePhotos(REQUEST_CAMERA_TAX_REGISTRATION_CERTIFICATE, IMG_S);
			break;
		case R.id.merchant_certificate_of_organization_code_lay: // 组织机构代码证
			takePhotos(REQUEST_CAMERA_CERTIFICATE_OF_ORGANIZATION_CODE, IMG_Z);
			break;
		case R.id.merchant_open_an_account_licence_lay: // 开户许可证
			takePhotos(REQUEST_CAMERA_OPEN_AN_ACCOUNT_LICENCE, IMG_K);
			break;
		case R.id.merchant_store_photo_lay: // 门店拍照
			takePhotos(REQUEST_CAMERA_STORE_PHOTO, IMG_M);
			break;
		case R.id.mbtn_submit: // 提交
			upLoad();
			break;
		case R.id.mbtn_skip: // 跳过
			//关闭界面 进入实名认证状态界面
			Intent it = new Intent(MerchantQualifiedActivity.this, RealNameAuthStatusActivity.class);
			// The caller receives 129 before this activity finishes. startActivity still launches
			// the status screen, with authFlag "2", because finish() only marks the activity as
			// finishing.
			setResult(129);
			finish();
			it.putExtra("authFlag", "2");
			startActivity(it);
			break;
		default:
			break;
		}
	}

	private void takePhotos(int imgCode, String imgName) {
		Intent getImageByCamera = null;
		Uri imageUri = null;
		// The branches differ only in which IMG_REAL field records the name. For example, the
		// business license row stores the time string plus "_Y.jpg" in IMG_REAL_Y. The camera's
		// EXTRA_OUTPUT then points at that file in the external storage root. onClick only ever
		// passes one of the five suffixes, so one branch always builds the intent.
		if (imgName.contains(IMG_Y)) { // 营业执照
			getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ( IMG_REAL_Y = DateUtil.getCurrentTime2Second() + imgName)));
		} else if (imgName.contains(IMG_S)) { // 税务登记证
			getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ( IMG_REAL_S = DateUtil.getCurrentTime2Second() + imgName)));
		} else if (imgName.contains(IMG_Z)) { // 组织机构代码证
			getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ( IMG_REAL_Z = DateUtil.getCurrentTime2Second() + imgName)));
		} else if (imgName.contains(IMG_K)) { // 开户许可
			getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ( IMG_REAL_K = DateUtil.getCurrentTime2Second() + imgName)));
		} else if (imgName.contains(IMG_M)) { // 门店拍照
			getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ( IMG_REAL_M = DateUtil.getCurrentTime2Second() + imgName)));
		}
		
		
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// The request code, not the file name, is what onActivityResult later uses to pick the
		// bitmap field and preview.
		startActivityForResult(getImageByCamera, imgCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result except cancel is handled. The returned data is not read, because the camera
		// wrote to the file named in the IMG_REAL field.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == REQUEST_CAMERA_BUSINESS_LICENSE) { // 营业执照
				mBitmapY = showCameraPhotos(IMG_REAL_Y);
				
				// A null decode falls back to the camera icon. The temporary file is deleted
				// either way, leaving the bitmap field as the only copy of the photo.
				mIVBusinessLicense.setImageBitmap(mBitmapY == null ? BitmapFactory.decodeResource(getResources(),R.drawable.icon_camera) : mBitmapY);
				File mFile = new File(Environment.getExternalStorageDirectory() + "/" + IMG_REAL_Y);
				mFile.delete();

			}
			if (requestCode == REQUEST_CAMERA_TAX_REGISTRATION_CERTIFICATE) { // 税务登记证
				mBitmapS = showCameraPhotos(IMG_REAL_S);
				
				mIVTaxRegistrationCertificate.setImageBitmap(mBitmapS == null ? BitmapFactory.decodeResource(getResources(),R.drawable.icon_camera) : mBitmapS);
				File mFile = new File(Environment.getExternalStorageDirectory() + "/" + IMG_REAL_S);
				mFile.delete();

			}
			if (requestCode == REQUEST_CAMERA_CERTIFICATE_OF_ORGANIZATION_CODE) { // 组织机构代码证
				mBitmapZ = showCameraPhotos(IMG_REAL_Z);
				mIVCertificateOfOrganizationCode.setImageBitmap(mBitmapZ == null ? BitmapFactory.decodeResource(getResources(),R.drawable.icon_camera) : mBitmapZ);

				File mFile = new File(Environment.getExternalStorageDirectory() + "/" + IMG_REAL_Z);
				mFile.delete();

			}
			if (requestCode == REQUEST_CAMERA_OPEN_AN_ACCOUNT_LICENCE) { // 开户许可
				mBitmapK = showCameraPhotos(IMG_REAL_K);
				mIVOpenAnAccountLicence.setImageBitmap(mBitmapK == null ? BitmapFactory.decodeResource(getResources(),R.drawable.icon_camera) : mBitmapK);

				File mFile = new File(Environment.getExternalStorageDirectory() + "/" + IMG_REAL_K);
				mFile.delete();

			}
			if (requestCode == REQUEST_CAMERA_STORE_PHOTO) { // 门店拍照
				mBitmapM = showCameraPhotos(IMG_REAL_M);
				
				mIVStorePhoto.setImageBitmap(mBitmapM == null ? BitmapFactory.decodeResource(getResources(),R.drawable.icon_camera) : mBitmapM);
				File mFile = new File(Environment.getExternalStorageDirectory() + "/" + IMG_REAL_M);
				mFile.delete();
			}
			
			//修改后面完成
			if(resultCode == 129){
				setResult(129);
				finish();
			}			
		}
	}

	private Bitmap showCameraPhotos(String imgRealName) {

		Bitmap bitmap = null;
		// Returns null when external storage is not mounted.
		if (avaiableSdcard()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 halves each dimension, so a 4000x3000 photo decodes as 2000x1500.
			options.inSampleSize = 2;
			File mFile = new File(Environment.getExternalStorageDirectory() + "/" + imgRealName);
			if (mFile.exists()) {
				Bitmap mBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/" + imgRealName, options);
				// Rotates by the degree ImageUtils reads from the same file, so the preview is
				// turned to match the file's recorded orientation.
				bitmap = ImageUtils.rotateBitmap(ImageUtils.getBitmapDegree(Environment.getExternalStorageDirectory() + "/" + imgRealName), mBitmap);
				Log.e(">>-mBitmap-Camera", "===============================" + getBitmapSize(mBitmap));
				// Halves both dimensions until the in-memory size is at most 500 KB. For example,
				// a 2000x1500 ARGB_8888 bitmap (about 11,718 KB) becomes 1000x750 (2,929 KB), then
				// 500x375 (732 KB), then 250x187 (182 KB), where the loop stops.
				while ((getBitmapSize(bitmap) / 1024) > 500) {
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth()/2, bitmap.getHeight()/2);
				}
				Log.e(">>-mBitmap-Camera", ">>===============================" + getBitmapSize(bitmap));
				
				return bitmap;
			} else {
				// With no file on disk, the bitmap already held for the same suffix is returned.
				// The previous photo of that kind therefore stays instead of being cleared.
				if (mBitmapY != null && imgRealName != null && imgRealName.endsWith(IMG_Y)) {
					bitmap = mBitmapY;
				} else if (mBitmapS != null && imgRealName != null && imgRealName.endsWith(IMG_S)) {
					bitmap = mBitmapS;
				} else if (mBitmapZ != null && imgRealName != null && imgRealName.endsWith(IMG_Z)) {
					bitmap = mBitmapZ;
				} else if (mBitmapK != null && imgRealName != null && imgRealName.endsWith(IMG_K)) {
					bitmap = mBitmapK;
				} else if (mBitmapM != null && imgRealName != null && imgRealName.endsWith(IMG_M)) {
					bitmap = mBitmapM;
				}
			}

		}
		return bitmap;

	}
	
	private void upLoad(){
		// Downloaded images only fill the previews and never set these fields. Submitting
		// therefore needs at least one photo taken in this session.
		if((mBitmapY != null) || (mBitmapS != null) || (mBitmapZ != null) || (mBitmapK != null) || (mBitmapM != null)){
			payInfo.setDoAction("UploadMerchantLicence");//上传商户资质
			
			AddHashMap("mobileNo", payInfo.getPhoneNum());
			if(mBitmapY != null){
				// The Base64 values are encoded from the downsized in-memory bitmaps, because the
				// camera files were deleted after decoding.
				AddHashMap("img_Y", ImageUtils.bitmapToBase64(mBitmapY));
			}
			if(mBitmapS != null){
				AddHashMap("img_S", ImageUtils.bitmapToBase64(mBitmapS));
			}
			if(mBitmapZ != null){
				AddHashMap("img_Z", ImageUtils.bitmapToBase64(mBitmapZ));
			}
			if(mBitmapK != null){
				AddHashMap("img_K", ImageUtils.bitmapToBase64(mBitmapK));
			}
			if(mBitmapM != null){
				AddHashMap("img_M", ImageUtils.bitmapToBase64(mBitmapM));
			}
			
			startAction(getResources().getString(R.string.msg_wait_to_uploading),true);
		}else{
			showToast("请先上传资质照片");
		}
	}

	// 判断是否可用SD卡
	public boolean avaiableSdcard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}
	
	@Override
	protected void handleResult(IpayXMLData xmlData) {
		//下载商户资质图片
		if("DownloadMerchantImg.Rsp".equals(xmlData.getApplication())){
			// Images are painted only when the result value equals "0000". Any other value shows a
			// toast with the response message instead.
			if("0000".equals(xmlData.getResultValue())){
				DownloadMerchantImgModel mDownloadMerchantImgModel = JsonAdapter.getBaseBean(xmlData.getJSONData(), DownloadMerchantImgModel.class);
				// Each image is set only when its field is non-null and non-empty, so a missing
				// one keeps the layout's default preview.
				if((mDownloadMerchantImgModel.getImg_Y() != null) && !"".equals(mDownloadMerchantImgModel.getImg_Y())){
					mIVBusinessLicense.setImageBitmap(ImageUtils.base64ToBitmap(mDownloadMerchantImgModel.getImg_Y()));
				}
				if((mDownloadMerchantImgModel.getImg_S() != null) && !"".equals(mDownloadMerchantImgModel.getImg_S())){
					mIVTaxRegistrationCertificate.setImageBitmap(ImageUtils.base64ToBitmap(mDownloadMerchantImgModel.getImg_S()));
				}
				if((mDownloadMerchantImgModel.getImg_Z() != null) && !"".equals(mDownloadMerchantImgModel.getImg_Z())){
					mIVCertificateOfOrganizationCode.setImageBitmap(ImageUtils.base64ToBitmap(mDownloadMerchantImgModel.getImg_Z()));
				}
				if((mDownloadMerchantImgModel.getImg_K() != null) && !"".equals(mDownloadMerchantImgModel.getImg_K())){
					mIVOpenAnAccountLicence.setImageBitmap(ImageUtils.base64ToBitmap(mDownloadMerchantImgModel.getImg_K()));
				}
				if((mDownloadMerchantImgModel.getImg_M() != null) && !"".equals(mDownloadMerchantImgModel.getImg_M())){
					mIVStorePhoto.setImageBitmap(ImageUtils.base64ToBitmap(mDownloadMerchantImgModel.getImg_M()));
				}
			}else{
				Toast.makeText(this, mEXMLData.getResultMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		
		// 上传商户资质
		if ("UploadMerchantLicence.Rsp".equals(xmlData.getApplication())) {
			if ("0000".equals(xmlData.getResultValue())) {
				// 带参数进入时，直接跳转实名认证状态界面
				if(getIntent().getExtras() != null){
					Intent it = new Intent(MerchantQualifiedActivity.this, RealNameAuthStatusActivity.class);
					setResult(129);
					finish();
					it.putExtra("authFlag", "2");
					startActivity(it);
					return;
				}else{
					finish();
					Toast.makeText(this, mEXMLData.getResultMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, mEXMLData.getResultMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onError(IpayXMLData mEXMLData, String errorCode, String errorMsg) {
		// Only an NT28 error on the download reply is left unhandled here. Every other error, and
		// NT28 on any other reply, goes to the base class.
		boolean flag = "DownloadMerchantImg.Rsp".equals(mEXMLData.getApplication()) && "NT28".equals(errorCode);
		if (!flag) {
			super.onError(mEXMLData, errorCode, errorMsg);
		}
	}
	
	/**
	 * 获得在内存中的图片大小
	 */
	@SuppressLint("NewApi")
	public int getBitmapSize(Bitmap mBitmap){
		// Chooses the size API by platform level: allocation size from KitKat, byte count from
		// Honeycomb MR1, and otherwise row bytes times height. For example, 1000 rows of 4000
		// bytes give 4,000,000.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
		    return mBitmap.getAllocationByteCount();  
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
		    return mBitmap.getByteCount();         
		}
		
		return mBitmap.getRowBytes() * mBitmap.getHeight() ;               // earlier version
	}
}
