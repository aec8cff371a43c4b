/*
 * Shows a WeChat QR code for paying an order, with its expiry time, and lets the user save or
 * share the code image. The order string arrives as the "imgUrl" extra in the form url|time;
 * initData splits it, loads the image through the shared image loader and writes the expiry hint.
 * Save and share both render the image view to a bitmap and store it through ImageUtils; share
 * then passes the stored file's path to the path-based static share method, which opens a system
 * chooser.
 */
package com.vallanor.impay.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.ImageUtils;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.utils.ToolImage;
import com.vallanor.impay.xml.IpayXMLData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class WeChatScanPayActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView wxcodeImg;
	private TextView wxhintTv;
	private Button wxshareBtn;
	private Button wxsaveBtn;

	/**
	 * Both stay null unless the extra contains a '|'.
	 */
	private String imageUrl = null;
	private String timeOut = null;
	private ImageButton wxhelpBtn;
	private ImageLoader universalimageloader;
	Uri imgpath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_scan_pay);
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle("微信二维码");
		initNetwork();
		initView();
		initData();
	}

	private void initData() {
		String orderRemark = getIntent().getStringExtra("imgUrl");
		// With no '|', nothing is parsed, so the hint gets the --- placeholder and is then
		// replaced by the order-failed text.
		if (orderRemark.contains("|")) {
			imageUrl = orderRemark.split("[|]")[0];
			timeOut = orderRemark.split("[|]")[1];
		}
		// 有效时间
		if (!TextUtils.isEmpty(timeOut)){
			String regex = "(\\d{2})(\\d{2})";
			// Each group of four digits gets colons inserted: "153045" becomes "15:30:45", while
			// "1530" becomes "15:30:" with a trailing colon.
			timeOut= timeOut.replaceAll(regex, "$1:$2:");
			wxhintTv.setText("此订单将在" + timeOut + "失效,请尽快完成支付！");
		}else {
			wxhintTv.setText("此订单将在---失效,请尽快完成支付！");
		}
	    // 获取二维码
		if(!TextUtils.isEmpty(imageUrl)){
			universalimageloader = ToolImage.getImageLoader();
			// The same default drawable is shown while loading, for an empty URI and on failure.
			universalimageloader.displayImage(imageUrl, wxcodeImg,ToolImage.getFadeOptions(R.drawable.wxqrdefault,R.drawable.wxqrdefault,R.drawable.wxqrdefault));
		}else{
			wxcodeImg.setBackgroundResource(R.drawable.wxqrdefault);
			wxhintTv.setText("订单生成失败");
		}
		
		
	}

	private void initView() {
		wxcodeImg = (ImageView) findViewById(R.id.wxcodeImg);
		wxhintTv = (TextView) findViewById(R.id.wxhintTv);
		wxshareBtn = (Button) findViewById(R.id.wxshareBtn);
		wxsaveBtn = (Button) findViewById(R.id.wxsaveBtn);
		wxhelpBtn = (ImageButton) findViewById(R.id.wxhelpBtn);
		wxshareBtn.setOnClickListener(this);
		wxsaveBtn.setOnClickListener(this);
		wxhelpBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wxshareBtn:
			share();
			break;
		case R.id.wxsaveBtn:
			save();
			break;
		case R.id.wxhelpBtn:
			Intent it = new Intent(this, WeChatScanPayHelpActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}

	}

	private void share() {

		Bitmap bitmap = ImageUtils.convertMeasureBitmap(wxcodeImg);
		imgpath = ImageUtils.saveImage(this, bitmap,
				new ImageUtils.OnScanResultListener() {
					@Override
					public void onSuccess(String path, Uri uri) {
						Log.e("sdpath", "sdpath: " + path);
						// This runs only from the save callback, so the share is started only
						// after the bitmap has been written and its path is known.
						share(WeChatScanPayActivity.this, "微信二维码分享",
								"微信二维码分享", path);
					}
				});
	}

	private void save() {

		Bitmap bitmap = ImageUtils.convertMeasureBitmap(wxcodeImg);
		imgpath = ImageUtils.saveImage(this, bitmap,
				new ImageUtils.OnScanResultListener() {

					@Override
					public void onSuccess(String path, Uri uri) {
						Toast.makeText(WeChatScanPayActivity.this, "保存成功", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {

	}

	/**
	 * 指定编辑型的分享
	 */
	public static void share(Context context, String title, String text,
			Uri imgPath) {
		// Nothing happens unless both title and text are non-empty. The type is set twice and the
		// second call wins, so the intent goes out as image/jpg carrying the subject, the text and
		// the stream.
		if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(text)) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.setType("image/jpg");
			intent.putExtra(Intent.EXTRA_STREAM, imgPath);
			// NEW_TASK lets the chooser start from a context that is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(Intent.createChooser(intent, title));
		}
	}

	/**
	 * 指定编辑型的分享
	 */
	public static void share(Context context, String title, String text,
			String imgPath) {
		// Here only the title is used, as the chooser heading; the text argument is not attached.
		if (!StringUtils.isEmpty(imgPath)) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			if (imgPath != null && !StringUtils.isEmpty(imgPath)) {
				File f = new File(imgPath);
				// If the path does not name an existing file, the chooser still opens, but the
				// intent has no type and no stream.
				if (f != null && f.exists() && f.isFile()) {
					intent.setType("image/*");
					Uri u = Uri.fromFile(f);
					intent.putExtra(Intent.EXTRA_STREAM, u);
				}
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(Intent.createChooser(intent, title));
		}
	}
}
