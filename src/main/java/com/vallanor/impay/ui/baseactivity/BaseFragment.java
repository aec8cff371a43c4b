/*
 * Base fragment that builds a shared frame: a scroll view holding a header view and a content
 * LinearLayout. onCreateView builds that frame, and onActivityCreated then calls the subclass's
 * create, which places its layout through setContentView. findViewById searches only that placed
 * layout. The class also carries the same loading-dialog and toast helpers as the activity base.
 */
package com.vallanor.impay.ui.baseactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.vallanor.impay.customdialog.Custom9LoadDialogBuilder;
import com.vallanor.impay.customdialog.Effectstype;
import com.vallanor.impay.ui.rennemex.R;

public abstract class BaseFragment extends Fragment{
	private  Custom9LoadDialogBuilder  loadDialog;
	/**
	 * Null until setContentView runs, so findViewById returns null before then.
	 */
	protected View mView;
	protected View viewHeader;
	/**
	 * Set in onCreateView; calling setContentView before that throws NullPointerException.
	 */
	private LinearLayout mContent;
	protected abstract void create(Bundle savedInstanceState);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_base, null);
		ScrollView scrollView = (ScrollView) view.findViewById(R.id.fragmentBase_scrollView);
		viewHeader = view.findViewById(R.id.header_title);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mContent = (LinearLayout) view.findViewById(R.id.fragmentBase_content);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// create runs after the frame exists, so it can call setContentView and findViewById.
		create(savedInstanceState);
	}
	
    protected View findViewById(int id) {
    	View view=null;
    	if(mView!=null){
    		view=mView.findViewById(id);
    	}
        return view;
    }
	protected void setContentView(int id){
		setContentView(getActivity().getLayoutInflater().inflate(id, null));
	}
	
	/**
	 * Replaces any earlier content, so only one subclass layout is shown, sized MATCH_PARENT both
	 * ways.
	 */
	protected void setContentView(View view) {
		this.mView = view;
		if(mContent.getChildCount() > 0)
		mContent.removeAllViews();
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		mContent.addView(view);
	}
	
	protected void setShowHeaderUI(boolean isShow){
		if(isShow){
			viewHeader.setVisibility(View.VISIBLE);
		}else {
			viewHeader.setVisibility(View.GONE);
		}
	}

	/**
	 * With finish true, the host activity is closed, not just this fragment.
	 */
	protected void toast(String message,boolean finish,int grivity){

		SmartUtil.toast(getActivity(), grivity, message);
		if(finish) {
			getActivity().finish();
		}
	}
	protected void toast(String message, boolean finish) {
		toast(message,finish,-1);
	}
	/**
	 * Built on getActivity(), so it should be called only while the fragment is attached.
	 */
	public void showLoadDialog(int hintString, boolean cancelable){
		if(loadDialog!=null){
			loadDialog.dismiss();
			loadDialog = null;
		}
		loadDialog = Custom9LoadDialogBuilder.getInstance(getActivity());
		loadDialog.setAnimWithDuration(700);
		loadDialog.setStartAnim(Effectstype.Slidetop);
		loadDialog.setEndAnim(Effectstype.Slidetop1);
		loadDialog.setLoadMessage(getResources().getString(hintString).equals("")?" 加载中...":getResources().getString(hintString));
		loadDialog.isCancelable(true);
		if(!cancelable) {
			loadDialog.isCancelable(false);
		}
		loadDialog.show();
	}
	protected void cancleLoadDialog(){
		if(loadDialog != null){
			loadDialog.dismiss();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The dialog is dismissed with the view, even though the fragment object may remain.
		cancleLoadDialog();
	}

}
