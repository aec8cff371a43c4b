/*
 * Offers three share targets: WeChat chat, WeChat Moments and QQ. Each tap builds an AndroidShare
 * helper and sends a fixed text containing a download address. initData sets the download image
 * once, at creation. Every branch choice in this class compares two string literals, so its
 * outcome is fixed and only the first branch of each pair can run.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.AndroidShare;
import com.vallanor.impay.xml.IpayXMLData;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The three share tiles, all using this activity as their click listener.
     */
    private LinearLayout linLayWX, linLayMoments, linLayQQ;
    /**
     * Set once in initData; it has no click listener.
     */
    private ImageView mIvDownloadApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ((RennemexApplication)getApplication()).addClass(this.getClass());
        initTitle(R.string.share_title);
        intView();
        // initData must follow intView because it uses mIvDownloadApp, which intView looks up.
        initData();
    }

    /**
     * 初始化控件
     */
    private void intView() {
        // These lookups need setContentView to have run first; otherwise findViewById returns null
        // and setOnClickListener throws.
        linLayWX = (LinearLayout) findViewById(R.id.ll_wx);
        linLayMoments = (LinearLayout) findViewById(R.id.ll_moments);
        linLayQQ = (LinearLayout) findViewById(R.id.ll_qq);
        mIvDownloadApp = (ImageView) findViewById(R.id.iv_download_app);

        linLayWX.setOnClickListener(this);
        linLayMoments.setOnClickListener(this);
        linLayQQ.setOnClickListener(this);
    }

    private void initData() {
        // Both sides of each comparison are literals, so the first branch is always taken and the
        // rennemex image is always shown. The second branch never runs.
        if ("rennemex".equals("rennemex") || "rennemex_normal".equals("rennemex")) {
            mIvDownloadApp.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_download_rennemex));
        } else if ("kaidianbao_pay".equals("rennemex") || "kaidianbao_normal".equals("rennemex")) {
            mIvDownloadApp.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_download_kdb));
        }
    }

    /**
     * Left empty; result data is not used on this screen.
     */
    @Override
    protected void handleResult(IpayXMLData xmlData) {

    }

    @Override
    public void onClick(View v) {
        // A new AndroidShare is built on every tap, even for an id that matches no case.
        AndroidShare androidShare = new AndroidShare(this);
        switch (v.getId()) {
            case R.id.ll_wx:
                // Chat share passes AndroidShare.TEXT and null, and only the first of the two
                // texts can ever be sent.
                if ("rennemex".equals("rennemex") || "rennemex_normal".equals("rennemex")) {
                    androidShare.shareWeChatFriend("我正在使用示例钱包移动支付，随时随地刷卡缴费还款支付，下载地址：www.pay-app.example/js.html",
                            AndroidShare.TEXT, null);
                } else if ("kaidianbao_pay".equals("rennemex") || "kaidianbao_normal".equals("rennemex")) {
                    androidShare.shareWeChatFriend("我正在使用示例钱包移动支付，随时随地刷卡缴费还款支付，下载地址：www.pay-app.example/kdb.html",
                            AndroidShare.TEXT, null);
                }
                break;
            case R.id.ll_moments:
                // Moments takes the app icon drawable as its second argument instead of a type
                // constant.
                if ("rennemex".equals("rennemex") || "rennemex_normal".equals("rennemex")) {
                    androidShare.shareWeChatFriendCircle("我正在使用示例钱包移动支付，随时随地刷卡缴费还款支付，下载地址：www.pay-app.example/js.html",
                            ContextCompat.getDrawable(this, R.drawable.icon));
                } else if ("kaidianbao_pay".equals("rennemex") || "kaidianbao_normal".equals("rennemex")) {
                    androidShare.shareWeChatFriendCircle("我正在使用示例钱包移动支付，随时随地刷卡缴费还款支付，下载地址：www.pay-app.example/kdb.html",
                            ContextCompat.getDrawable(this, R.drawable.icon));
                }
                break;
            case R.id.ll_qq:
                // QQ uses the same argument pattern as the chat share.
                if ("rennemex".equals("rennemex") || "rennemex_normal".equals("rennemex")) {
                    androidShare.shareQQFriend("我正在使用示例钱包移动支付，随时随地刷卡缴费还款支付，下载地址：www.pay-app.example/js.html",
                            AndroidShare.TEXT, null);
                } else if ("kaidianbao_pay".equals("rennemex") || "kaidianbao_normal".equals("rennemex")) {
                    androidShare.shareQQFriend("我正在使用示例钱包移动支付，随时随地刷卡缴费还款支付，下载地址：www.pay-app.example/kdb.html",
                            AndroidShare.TEXT, null);
                }
                break;
        }
    }
}
