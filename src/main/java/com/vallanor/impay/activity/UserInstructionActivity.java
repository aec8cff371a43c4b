/*
 * Shows an introductory notice chosen by the INTRO_CODE extra, either as HTML text looked up in
 * the stored "intro" setting or, when the boolean "type" extra is false, as a page loaded into a
 * WebView. onCreate reads both extras, then initNoticeForIntruction configures the WebView through
 * initView and picks one of the two display paths. The close icon finishes the activity.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.protocol.IntroduceResponse;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.simple.parser.ParseException;

public class UserInstructionActivity extends BaseActivity implements View.OnClickListener{
	TextView tv_notice;
	ImageView ivClose;
	private WebView web;
	/**
	 * Selects the display path: true renders a stored notice as text, and false loads the WebView
	 * page. It is overwritten from the "type" extra, which defaults to true when absent.
	 */
	private boolean text=true;
	View line;
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_instruction);
		((RennemexApplication) getApplication()).addClass(getClass());
		String intro_code = getIntent().getStringExtra("INTRO_CODE");
		text=getIntent().getBooleanExtra("type", true);
		
		// Without an intro code no notice text is set and no page is loaded.
		if (intro_code != null) {
			try {
				initNoticeForIntruction(intro_code);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ivClose=(ImageView) findViewById(R.id.iv_close);
		ivClose.setOnClickListener(this);
		
		line = findViewById(R.id.line);
		line.setAlpha(0.2f);
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {

	}
	
	@SuppressLint("JavascriptInterface")
	private void initView() {
		web = (WebView) findViewById(R.id.webView);
		// JavaScript is enabled here, and this activity is then registered as the javatojs object
		// that page scripts can call.
		web.getSettings().setJavaScriptEnabled(true);
		web.requestFocus(View.FOCUS_DOWN);
		// 安卓与JS交互时使用的对象
		web.addJavascriptInterface(this, "javatojs");
		// 自适应
		web.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小 
		web.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		web.getSettings().setAllowFileAccess(true);
		web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		web.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NORMAL);
		web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		web.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小
		// Returning false from shouldOverrideUrlLoading lets the WebView itself load the links the
		// page navigates to.
		web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}

	@SuppressWarnings("deprecation")
	public void initNoticeForIntruction(String noticeCode) {
		try {
			tv_notice = (TextView) findViewById(R.id.tv_notice_intruction);
			// initView runs before the branch, so web is already assigned when the false branch
			// shows it and loads the page.
			initView();
			
			if (tv_notice != null) {
				if(text){//普通说明
					if (StringUtils.isBlank(mSettings.getString("intro", ""))) {
						tv_notice.setVisibility(View.GONE);
					} else {
						IntroduceResponse introResponse = new IntroduceResponse();
						try {
							introResponse.parseResponse(mSettings.getString(
									"intro", ""));
							ArrayList<NoticeInfo> introList = introResponse
									.getList();
							int i = 0;
							// Linear search for the first entry whose code equals noticeCode. i is
							// declared outside the loop so that, once the loop ends, i equal to
							// the list size means no entry matched.
							for (; i < introList.size(); ++i) {
								if (introList.get(i).getCode()
										.equals(noticeCode)) {
									String notice = introList.get(i)
											.getContent();
									// The stored content carries the two-character escape
									// sequences backslash-r backslash-n, which are turned into an
									// HTML line break before HTML rendering.
									notice = notice.replace("\\r\\n", "<br>");
									tv_notice
											.setText(Html.fromHtml(notice));
									break;
								}
							}
							// Example: a list of 3 entries with no match leaves i at 3, so the
							// text view is hidden.
							if (i == introList.size()) {
								tv_notice.setVisibility(View.GONE);
							}
						} catch (ParseException e) {
							e.printStackTrace();
							// A stored value that cannot be parsed hides the text view, the same
							// as a blank setting or no matching code.
							tv_notice.setVisibility(View.GONE);
						}
					}
				}else{//说明
					findViewById(R.id.ln_parent).setBackgroundColor(getResources().getColor(R.color.trans_bg));
					tv_notice.setVisibility(View.GONE);
					web.setVisibility(View.VISIBLE);
					// The page comes from the INTRO_TRANS_LIST constant; the parent's background
					// is switched to trans_bg first.
					web.loadUrl(Constants.INTRO_TRANS_LIST);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			finish();
			break;

		default:
			break;
		}
		
	}
}
