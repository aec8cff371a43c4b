/*
 * Fragment for the more2 layout that turns four rows into click targets: a prepaid-card list, an
 * app download link, a version check and version info. Views are looked up through the host
 * activity once it has been created. Every click is routed through the single onClick switch. The
 * version check is delegated to the host's onClientUpdate2, so the host must be a MoreActivity.
 */
package com.vallanor.impay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallanor.impay.ui.rennemex.R;

public class MoreActivityFragment2 extends Fragment implements View.OnClickListener{

    private MoreActivity mContext;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any other activity throws ClassCastException here, and checkVersion depends
        // on this reference.
        mContext=(MoreActivity)activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.more2, container,false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs only after the host activity is created, because it searches the
        // activity's hierarchy rather than the inflated view.
        initView();
    }

    //初始化视图控件
	private void initView() {
        
        findViewAndOnClick(mContext, R.id.more_prepaid_card_lay);
        findViewAndOnClick(mContext,R.id.more_download_lay);
        findViewAndOnClick(mContext,R.id.more_check_version_lay);
        findViewAndOnClick(mContext,R.id.more_version_lay);
        RelativeLayout downLoadLay =(RelativeLayout)mContext.findViewById(R.id.more_download_lay);
        TextView downLoadText =(TextView)mContext.findViewById(R.id.more_download_text);
        // The two literals are equal, so this branch is taken: the label reads 下载普通版 and the row
        // stays visible.
        if ("rennemex".equals("rennemex")) {
        	downLoadText.setText("下载普通版");
        
        } else if("rennemex_normal".equals("rennemex"))
		{
        	 downLoadText.setText("下载极速版");
		}else if("kaidianbao_pay".equals("rennemex")){
			downLoadLay.setVisibility(View.GONE);
		}else if("kaidianbao_normal".equals("rennemex")){
			downLoadText.setText("下载极速版");
		}else{
			downLoadLay.setVisibility(View.GONE);
		}
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.more_prepaid_card_lay:  //预付卡
            goToActivity(getActivity(), CardInfoListActivity.class);
			break;
        case R.id.more_download_lay:  //下载APP
        	Intent downIntent = new Intent();
			downIntent.setAction(Intent.ACTION_VIEW);
			// The page is chosen by the same literal comparisons as the label in initView, so the
			// first branch supplies it.
			Uri download_url = null;
			if ("rennemex".equals("rennemex")) {
			  download_url = Uri.parse("http://www.walletapp.example/normal.html");
			} else if("rennemex_normal".equals("rennemex"))
			{
			  download_url = Uri.parse("http://www.walletapp.example/js.html");
			}else if("kaidianbao_pay".equals("rennemex")){
			  download_url = Uri.parse("http://www.walletapp.example/kdbnormal.html");
			}else if("kaidianbao_normal".equals("rennemex")){
			  download_url = Uri.parse("http://www.walletapp.example/kdb.html");
			}
			downIntent.setData(download_url);
			// This opens whichever app handles ACTION_VIEW for the URI. If none is installed,
			// startActivity throws ActivityNotFoundException.
			startActivity(downIntent);
            break;
        case R.id.more_check_version_lay://检测版本更新
            checkVersion();
            break;
        case R.id.more_version_lay://版本信息
            goToActivity(mContext, VersionActivity.class);
            break;
        }
    }
    
    /**
     * 根据ID找到控件并设置监听
     * @param context
     * @param id
     */
    private void findViewAndOnClick(Activity context,int id) {
    	// The search runs over the activity, not this fragment's view. A missing id gives null and
    	// a NullPointerException here.
    	context.findViewById(id).setOnClickListener(this);
    }
    
    /**
     * 转向指定Activity
     * @param context
     * @param cl
     */
    private void goToActivity(Context context,Class<?> cl) {
    	Intent it = new Intent(context, cl);
        startActivity(it);
	}
    
    /**
     * 检测版本更新信息
     */
    private void checkVersion() {
        // The host shows its load dialog and runs the network check, and the host reports the
        // results.
        mContext.onClientUpdate2();
    }

    @Override
    public void onDestroyView() {
        // System.gc() is only a hint to the runtime and does not force a collection.
        System.gc();
        super.onDestroyView();
    }
    
    @Override
    public void onDetach() {
        System.gc();
        super.onDetach();
    }
}
