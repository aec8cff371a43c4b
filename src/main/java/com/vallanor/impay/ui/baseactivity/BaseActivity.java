/*
 * Base activity for the app's screens. It closes a screen only after every tracked request has a
 * reply, shows and dismisses a loading dialog, offers toast helpers, and hides the soft keyboard
 * when a touch lands outside the focused text field. Request keys go into listReq; replies reach
 * onDuang, which records them and retries a pending thisFinish.
 */
package com.vallanor.impay.ui.baseactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.vallanor.impay.customdialog.Custom9LoadDialogBuilder;
import com.vallanor.impay.customdialog.Effectstype;
import com.vallanor.impay.volleynetwork.IReqListener;
import com.zalrinor.ext.NFCPay;

import java.util.ArrayList;
import java.util.List;


public abstract class BaseActivity extends FragmentActivity implements ITemplateInterface, IReqListener {
	
	protected Context context = this;
	
	public List<String> listReq =  new ArrayList<String>();
	private List<String> listRes =  new ArrayList<String>();
	/**
	 * Scratch flags for thisFinish, one per key in listReq: true when that key equals some entry
	 * of listRes. onDuang clears it before each retry.
	 */
	private List<Boolean> listB =  new ArrayList<Boolean>();
	private final int FINISHID = 484129;
	private boolean isFinish = false;
	private Intent intent = null;
	protected Handler mHandler;
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		NFCPay.getInstance().disableNFC(this);
		
	}
	
	/**
	 * Stores intent and starts it, if non-null, before finishing, but only once every key in
	 * listReq matches a reply. Otherwise it waits for onDuang. For example, listReq [a, b] with
	 * listRes [b] gives listB [false, true] and waits; onDuang(a) then gives [true, true] and
	 * finishes. An empty listReq finishes at once.
	 */
	public void thisFinish(Intent intent){
		this.intent = intent;
		isFinish = true;
		boolean flag = true;
		for(int i = 0;i < listReq.size();i++){
			boolean ff = false;
			// With no replies the inner loop never runs, so the key is marked unmatched here;
			// otherwise each key still adds exactly one flag.
			if(listRes.isEmpty()){
				listB.add(false);
			}
			for(int j = 0;j < listRes.size();j++){
				if(listReq.get(i).equals(listRes.get(j))){
					listB.add(true);
					break;
				}else if((j == (listRes.size()-1)) && !ff){
					listB.add(false);
				}
			}
		}
		for(int i = 0;i < listB.size();i++){
			if(!listB.get(i)){
				flag = false;
				break;
			}else{
				continue;
			}
		}
		if(flag){
			if(this.intent != null){
				startActivity(this.intent);
			}
			xfinish();
		}
	}
	
	/** A reply arrived (volleynetwork.ResListener); a finish that waited for it is tried again. */
	@Override
	public void onDuang(String resultData) {
		listRes.add(resultData);
		if (isFinish) {
			listB.clear();
			thisFinish(this.intent);
		}
	}

	private void xfinish(){
		cancleLoadDialog();
		this.finish();
	}
	
	
	private   Custom9LoadDialogBuilder  loadDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate, so subclasses can act before the framework sets up the
        // activity; create follows after font setup.
        beforCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
        SmartUtil.initFontSize(getApplicationContext());
        create(savedInstanceState);
	}

    protected void beforCreate(Bundle savedInstanceState){}

	protected void showLoadDialog(int hintString, boolean cancelable){
		if(loadDialog!=null){
			loadDialog.dismiss();
			loadDialog = null;
		}
		loadDialog = Custom9LoadDialogBuilder.getInstance(BaseActivity.this);
		loadDialog.setAnimWithDuration(700);
		loadDialog.setStartAnim(Effectstype.Slidetop);
		loadDialog.setEndAnim(Effectstype.Slidetop1);
		loadDialog.setLoadMessage(getResources().getString(hintString).equals("")?" 加载中...":getResources().getString(hintString));
		// The net effect is that cancelability equals the cancelable argument.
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
	
	protected void toast(String strMsg){
		// Empty messages are skipped; strMsg must not be null, since length() is called on it.
		if(strMsg.length() > 0 && !strMsg.equals("")){
			Toast.makeText(BaseActivity.this, strMsg+"", Toast.LENGTH_SHORT).show();
		}  
	}
	
	protected void toast(int idMsg){
		Toast.makeText(BaseActivity.this, getResources().getString(idMsg)+"", Toast.LENGTH_SHORT).show();
	}

    @Override
    public void toast(String message,boolean finish,int grivity) {
        SmartUtil.toast(getApplicationContext(), grivity, message);
        if(finish) {
            // This calls finish directly, so the load dialog is dismissed later in onDestroy.
            finish();
        }
    }

    @Override
    public void toast(String message, boolean finish) {
        toast(message,finish,-1);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		cancleLoadDialog();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Acts only on ACTION_DOWN; the event is always passed to super, so normal dispatch still
		// happens.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(getCurrentFocus().getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
		public String getRelativePathForSDCard(){
			boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
			// Returns the external storage path when media is mounted, otherwise an empty string.
			return exist?Environment.getExternalStorageDirectory().toString():"";
		}
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED in place.
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * window bounds. Example: a field at (10, 100) sized 200 by 50 spans x 10–210 and y 100–150. A
	 * touch at (50, 120) keeps the keyboard; one at (50, 300) hides it. Edges count as outside.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
