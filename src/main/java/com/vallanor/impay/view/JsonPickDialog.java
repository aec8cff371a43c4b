/*
 * Shows a dialog that slides in from the bottom, with side-by-side wheels that pick one path
 * through a nested list read from the raw city resource. setJsonString needs mTitleTv and
 * mWheelViewLay, which findView sets when initDialogLay inflates the layout. It counts the nesting
 * depth, creates one wheel per level, then fills the wheels along first entries. dataCursor holds
 * the chosen index per level: onChanged writes it, and selectResult walks the tree along it. The
 * confirm button then reports the chosen names through SelectResultListener.
 */
package com.vallanor.impay.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.data.KVBean;
import com.vallanor.impay.data.SelectBean;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.FileUtils;
import com.vallanor.impay.utils.JsonAdapter;
import com.vallanor.impay.view.wheel.OnWheelChangedListener;
import com.vallanor.impay.view.wheel.WheelView;
import com.vallanor.impay.view.wheel.adapter.AppAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPickDialog extends BaseAnimDialog implements OnWheelChangedListener, View.OnClickListener {

	private Context mContext;
	
	private LinearLayout mWheelViewLay;
	private TextView mCancelBtn;
	private TextView mSureBtn;
	private TextView mTitleTv;
	private ArrayList<WheelView> mViewArrayList = new ArrayList<WheelView>();
	private SelectResultListener mSelectResultListener;
	
	/**
	 * Top level of the tree; each KVBean's getValue gives its children, and every walk by cursor
	 * starts from this list.
	 */
	private ArrayList<KVBean> mKVArrayList = new ArrayList<KVBean>(); // 标准array

	/**
	 * Set by getCount to the depth found along first children, where a leaf holds an empty value
	 * list.
	 */
	private int countUI = 0;// 一共有几个wheelview 决定了ui
	/**
	 * One chosen index per wheel, by level; created in setData, so onChanged and selectResult need
	 * setData to have run first.
	 */
	private int[] dataCursor = null;// 数据处理的索引标记

	public JsonPickDialog(Context context, int theme) {
		super(context, theme);
		initDialog(context);

	}

	public JsonPickDialog(Context context) {
		super(context);
		initDialog(context);

	}

	public void setSelectResultListener(SelectResultListener selectCityListener) {
		this.mSelectResultListener = selectCityListener;
	}

	@Override
	public View initDialogLay() {

		LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View wheelViewLay = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_wheelview, null);
		findView(wheelViewLay);
		return wheelViewLay;
	}

	private void initDialog(Context context) {
		setAnimType(AnimType.BOTTOM_ENTER_BOTTOM_EXIT);
		setCanceledOnTouchOutside(true);
		mContext = context;
	}

	private void findView(View mLayView) {
		mWheelViewLay = (LinearLayout)mLayView.findViewById(R.id.wheel_view_lay);
		mCancelBtn = (TextView) mLayView.findViewById(R.id.wheel_view_cancel);
		mSureBtn = (TextView) mLayView.findViewById(R.id.wheel_view_sure);
		mTitleTv = (TextView) mLayView.findViewById(R.id.wheel_view_title);
		mSureBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
	}

	/**
	 * Calling this again appends a second set of wheels, since setView never removes the earlier
	 * ones from mViewArrayList or the container.
	 */
	public void setJsonString() {
		countUI = getCount(); // 第一步：获取标准值
		setView(); // 第二步：根据是设置View，和监听
		setData(); // 第三步：设置数据，变动数据
	}
	

	/**
	 * Follows only the first entry at each level until a list is empty: if the first entry has
	 * children, whose first entry has children with an empty list, the loop runs three times and
	 * returns 3.
	 */
	private int getCount(){
		int index=0;
		String json = FileUtils.readRawByName(mContext, R.raw.city);
		SelectBean readValue = JsonAdapter.getBaseBean(json,SelectBean.class);
		mTitleTv.setText(readValue.getTitle());
		mKVArrayList=readValue.getData();
		ArrayList<KVBean> workData =readValue.getData();
		while(workData.size()>0){
			index++;
			workData = workData.get(0).getValue();
		}
		return index;
	}
	
	private void setView(){
		for(int i = 0; i < countUI; ++i){
			WheelView categoriesWheelView1 = new WheelView(mContext);
			// Zero width with weight 1 splits the row evenly among the wheels; the height is a
			// fixed 600 pixels.
			LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(0, 600);
			LP.weight=1;
			categoriesWheelView1.setLayoutParams(LP);
			// The id is the level index, so wheel ids run from 0 to countUI - 1.
			categoriesWheelView1.setId(Integer.valueOf(""+i));
			categoriesWheelView1.addChangingListener(this);
			categoriesWheelView1.setVisibleItems(5);
			this.mWheelViewLay.addView(categoriesWheelView1);
			mViewArrayList.add(categoriesWheelView1);
		}
	}
	
	/**
	 * Fills each wheel from the first entry one level up, matching the cursor of all zeros it
	 * sets, so the columns shown form one path down the tree.
	 */
	private void setData(){
		dataCursor = new int[countUI];
		ArrayList<KVBean> kvArray=new ArrayList<KVBean>();
		for(int i=0;i<mViewArrayList.size();i++){
			if(i==0){
				kvArray=mKVArrayList;
			}else{
				// kvArray still holds the previous level here, so this steps one level down
				// through its first entry.
				kvArray=kvArray.get(0).getValue();
			}
			WheelView wheelView=mViewArrayList.get(i);
			wheelView.setViewAdapter(new AppAdapter(mContext, kvArray, wheelView));
			wheelView.setCurrentItem(0);//默认从0 开始
			dataCursor[i]=0;
		}

	}

	@Override
	public void onClick(View mView) {
		// dismiss runs after either button, whether or not a listener is set.
		if (mView.getId() == R.id.wheel_view_sure) {// 确认
			if(mSelectResultListener != null){
				mSelectResultListener.onSure(selectResult());
			}
		} else if (mView.getId() == R.id.wheel_view_cancel) {// 取消
			if(mSelectResultListener != null) mSelectResultListener.onCancel();
		}
		dismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Joins the chosen names with '|': with top list [A, D], D holding [E] and cursors {1, 0}, it
	 * picks D, then E, giving "D|E|", which is cut to "D|E".
	 */
	private String selectResult() {
		StringBuilder mStringBuilder = new StringBuilder();
		ArrayList<KVBean> nextList=mKVArrayList;
		
		for(int k=0;k<countUI;k++){
			String mName = nextList.get(dataCursor[k]).getName();
			mStringBuilder.append(mName+"|");
			nextList=nextList.get(dataCursor[k]).getValue();
		}
		String result = mStringBuilder.toString();
		// With countUI of 0 the string is empty and is returned unchanged.
		if(result.endsWith("|")) result = result.substring(0,result.length()-1);
		return result;
	}

	/**
	 * Same walk as selectResult, but collects one JSON object with the name and code for each
	 * level.
	 */
	private JSONArray selectResultDTB() {
		JSONArray jsonArr = new JSONArray();
		try {
			ArrayList<KVBean> nextList=mKVArrayList;
			for(int k=0;k<countUI;k++){
				String mName = nextList.get(dataCursor[k]).getName();
				String mCode = nextList.get(dataCursor[k]).getCode();
				nextList=nextList.get(dataCursor[k]).getValue();

				JSONObject mJsonObj = new JSONObject();
				mJsonObj.put("name", mName);
				mJsonObj.put("code", mCode);
				jsonArr.put(mJsonObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArr;
	}
	
	/**
	 * Descends through the cursors of every level above viewcount: viewcount 2 with cursors {1, 0}
	 * returns the children of the first child of the second top entry.
	 */
	private ArrayList<KVBean> getCurrentList(int viewcount,int current){

		ArrayList<KVBean> nextList;
		if(viewcount==0){
			nextList=mKVArrayList;
		}else{
			ArrayList<KVBean> father = new ArrayList<KVBean>();
			nextList=mKVArrayList;
			for(int k=0;k<viewcount;k++){
				nextList=nextList.get(dataCursor[k]).getValue();
			}
		}
		return nextList;
	}
	
	/**
	 * Records the moved wheel's index, then gives every deeper wheel, in order, a new adapter from
	 * getCurrentList and scrolls it back to the top.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

		for(int i=0;i<mViewArrayList.size();i++){
			if(wheel == mViewArrayList.get(i)){
				int current = mViewArrayList.get(i).getCurrentItem();
				dataCursor[i]= current;
				for(int j=i+1;j<=mViewArrayList.size()-1;j++){
					mViewArrayList.get(j).setViewAdapter(new AppAdapter(mContext, getCurrentList(j,current), mViewArrayList.get(j)));
					mViewArrayList.get(j).setCurrentItem(0);//默认从0 开始
				}
			}
		}
	}
	
	/**
	 * onSure(String) receives the '|'-joined names from the confirm button; onCancel runs from the
	 * cancel button before the dialog closes.
	 */
	public interface SelectResultListener{
		public void onSure(String value);
		public void onSure(JSONArray value);
		public void onCancel();
	}

}
