/*
 * Runs the home screen fragment inside MainMenuActivity: a banner carousel, a grid of function
 * icons and a grid of finance icons, both parsed from JSON supplied by CommonUtil, and an account
 * panel. Users whom ValidateUtil allows to pay, or whom AuthFlagUtil marks as back users, get a
 * pull-to-refresh frame whose refresh calls setAuthState. setAuthState shows the balance from a
 * ten-second ACache entry, or else queries AccountUIBottom2, which reports back through mHandler.
 * Other users see their certification status text instead. Views are looked up through the host
 * activity, so initView must run before the grid and data setup. SharedPreferences flags drive
 * one-time prompts and refresh requests when the fragment is resumed or shown again.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.vallanor.impay.adapter.HomeIconAdapter;
import com.vallanor.impay.adapter.ImageAdapter;
import com.vallanor.impay.data.IconList;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.AccountUIAmountAnim;
import com.vallanor.impay.ui.AccountUIBottom2;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.ACache;
import com.vallanor.impay.utils.AuthFlagUtil;
import com.vallanor.impay.utils.CommonUtil;
import com.vallanor.impay.utils.JsonAdapter;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.ValidateUtil;
import com.vallanor.impay.view.MaskDialog;
import com.vallanor.impay.view.MyScrollView;
import com.vallanor.impay.view.NoScrollGridView;
import com.vallanor.impay.view.PageTagView;
import com.vallanor.impay.view.ViewFlow;
import com.vallanor.impay.view.refresh.PtrClassicFrameLayout;
import com.vallanor.impay.view.refresh.PtrDefaultHandler;
import com.vallanor.impay.view.refresh.PtrFrameLayout;
import com.vallanor.impay.view.refresh.PtrHandler;
import com.vallanor.impay.xml.IpayXMLData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends Fragment implements View.OnClickListener {
	private LinearLayout accountAllSumLay;
	/**
	 * Static, so every instance of this fragment shares the last looked-up view; mHandler's
	 * TOTALAMOUNT case writes into it.
	 */
	private static TextView accountOutSumText;
	private LinearLayout authStateLay;
	private TextView authStateTv;
	private RelativeLayout framelayout;
	private NoScrollGridView financeGridview;
	private ViewFlipper flipper;
	private PageTagView mPageTagView;
	private ViewFlow viewFlow;
	private List<ImageView> imgviewList = null;
	private PayInfo payInfo;
	private SharedPreferences mSettings;
	private PtrClassicFrameLayout mPtrFrame;
	private MyScrollView mScrollView;
	private MaskDialog maskDialog;
	private static final int NumColumns = 4;
	private static final int HorizontalSpacing = 1;
	private static final int VerticalSpacing = 1;
	private TextView t0AmountText;
	/**
	 * Written inside the posted grid runnable just before padding; it holds the icon count of the
	 * last page built.
	 */
	private int iconCount;
	Dialog mDialog;

	/**
	 * Passed to CommonUtil.pagination, but handlerTabContent builds a single page regardless.
	 */
	private static final int PAGELIMIT = 18;
	private List<IconList> iconList = new ArrayList<IconList>();
	private List<IconList> financeiconList = new ArrayList<IconList>();
	/**
	 * Cleared by the first onResume, so later onResume and onHiddenChanged calls know the fragment
	 * was already shown once and may refresh.
	 */
	public boolean isFirstTime = true;

	private boolean isHidden = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.menu_page, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().findViewById(R.id.header_title)
				.setVisibility(View.VISIBLE);
		((MainMenuActivity) getActivity()).setIsCheckStatus(false);
		((MainMenuActivity) getActivity()).initNetwork();

		// Both values belong to the host activity; the casts above and here require the host to be
		// MainMenuActivity.
		mSettings = ((MainMenuActivity) getActivity()).mSettings;
		payInfo = ((MainMenuActivity) getActivity()).payInfo;
		// initView must run first: initFinanceGridviewData needs financeGridview, and initData
		// needs flipper and mPageTagView.
		initView();
		initFinanceGridviewData();
		initData();
		// Only users allowed to pay, or back users, get pull-to-refresh; others get the
		// certification status panel straight away.
		if (ValidateUtil.isAllowPay(getActivity())
				|| AuthFlagUtil.isBackUser(getActivity())) {
			initRefreshView();
			maskDialog();
		} else {
			setAuthState(false);
		}
		// Each button clears the flag, so the warning appears once per time the flag is set.
		// Touching outside the dialog cannot dismiss it.
		if (mSettings.getBoolean("is_pwd_expired", false)) {
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
					.setTitle("温馨提示")
					.setMessage("您的密码已经长时间未修改存在泄露风险，请修改密码！")
					.setNegativeButton("去修改",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent it = new Intent(getActivity(),
											ModifyPwdActivity.class);
									startActivity(it);
									mSettings.edit()
											.putBoolean("is_pwd_expired", false)
											.commit();
								}
							})
					.setPositiveButton("忽略",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									mSettings.edit()
											.putBoolean("is_pwd_expired", false)
											.commit();
								}
							}).create(); // 创建对话框
			dialog.setCanceledOnTouchOutside(false);
			dialog.show(); // 显示对话框
		}

	}

	private void maskDialog() {
		// The key is the bound phone number plus "SHOW_MASK_PULL", so the mask is shown once per
		// phone number rather than once per install.
		boolean isShowMaskDialog = mSettings.getBoolean(mSettings
				.getString("BINDPHONENUM", "") + "SHOW_MASK_PULL", false);
		if (!isShowMaskDialog) {
			if (maskDialog == null) {
				maskDialog = new MaskDialog.Builder().get(getActivity(), false);
			}
			maskDialog.show();
			// The flag is committed right after show(), so the mask is not shown again even if the
			// dialog is closed at once.
			mSettings
					.edit()
					.putBoolean(
							mSettings.getString("BINDPHONENUM", "")
									+ "SHOW_MASK_PULL", true).commit();
		}
	}

	private void initFinanceGridviewData() {
		String iconListStr = CommonUtil.getFinanceIconList(getActivity());

		financeiconList = (List<IconList>) JsonAdapter.getListBean(iconListStr,
				new TypeToken<List<IconList>>() {
				}.getType());
		HomeIconAdapter mHomeIconAdapter = new HomeIconAdapter(getActivity(),
				financeiconList);
		// Screen size is stored in fields and handed to the adapter so it can size the icons.
		screenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		mHomeIconAdapter.init(screenWidth, screenHeight);
		financeGridview.setAdapter(mHomeIconAdapter);
		financeGridview.setFocusable(false);
		financeGridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Position maps straight into financeiconList, the same list given to the
						// adapter.
						CommonUtil.switchType(getActivity(),
								financeiconList.get(arg2));

					}
				});
	}

	private void initRefreshView() {
		mPtrFrame = (PtrClassicFrameLayout) getActivity().findViewById(
				R.id.rotate_header_web_view_frame);
		mScrollView = (MyScrollView) getActivity().findViewById(
				R.id.myScrollView);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		// A pull can only start when mScrollView is scrolled to its top; each refresh reloads the
		// account panel without a loading indicator.
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mScrollView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				setAuthState(false);
			}
		});

		mPtrFrame.setResistance(2.2f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		// false means the refresh fires on release rather than as soon as the pull passes the
		// threshold.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mScrollView.fullScroll(ScrollView.FOCUS_UP);
		// After scrolling to the top, an automatic refresh fires 600 ms later, which loads the
		// balance on first display.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 600);

	}

	private void refreshComplete() {
		refreshComplete(500);
	}

	private void refreshComplete(final int time) {
		// The fragment may already be detached when a network callback arrives; without this check
		// getActivity() would be null.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mPtrFrame != null) {
					// The header closes after time ms; setAuthState passes 800 on a cache hit, and
					// the no-argument overload uses 500.
					mPtrFrame.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPtrFrame.refreshComplete();
						}
					}, time);
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.printError(getClass().getSimpleName(), "onPause");
	}

	private void initView() {
		framelayout = (RelativeLayout) getActivity().findViewById(
				R.id.framelayout1);
		framelayout.setOnClickListener(this);
		accountAllSumLay = (LinearLayout) getActivity().findViewById(
				R.id.accountAllSumLay);
		accountAllSumLay.setOnClickListener(this);
		accountOutSumText = (TextView) getActivity().findViewById(
				R.id.accountOutSumText);

		authStateLay = (LinearLayout) getActivity().findViewById(
				R.id.authStateLay);
		authStateLay.setOnClickListener(this);
		authStateTv = (TextView) getActivity().findViewById(R.id.authStateTv);

		financeGridview = (NoScrollGridView) getActivity().findViewById(
				R.id.finance_scroll_gridview);

		createCarousel();
		flipper = (ViewFlipper) getActivity().findViewById(
				R.id.vp_home_container);
		mPageTagView = (PageTagView) getActivity().findViewById(
				R.id.points_layout);
		t0AmountText = (TextView) getActivity().findViewById(
				R.id.tv_t0_amount);
	}

	public void setT0Amount(String t0Amount){
		t0AmountText.setText(t0Amount);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void createCarousel() {
		viewFlow = (ViewFlow) getActivity().findViewById(R.id.viewflow);
		viewFlow.setAdapter(new ImageAdapter(getActivity(), imgIds));
		// The side buffer equals the banner count, two here. The flow starts at position 3000 and
		// advances every 4500 ms.
		viewFlow.setmSideBuffer(imgIds.length);
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(3000);
		viewFlow.startAutoFlowTimer();

	}

	private void initData() {
		String iconListStr = CommonUtil.getIconList(getActivity());
		setData(iconListStr);
	}

	/**
	 * 设置选项卡内容
	 * 
	 * @param apps
	 */
	private void handlerTabContent(List<IconList> apps) {
		// Clearing first lets setData rebuild the grid without stacking old pages in the flipper.
		flipper.removeAllViews();

		int dataSize = apps.size();
		CommonUtil.pagination(dataSize, PAGELIMIT);
		int pageSize = 1;
		int index = 0;
		int j = 0;

		// 获取对应页数的内容
		for (int i = 0; i < pageSize; i++) {
			List<IconList> pageData = new ArrayList<IconList>();

			// With pageSize fixed at 1, this loop copies every icon into one page. For example, 10
			// icons make one page of 10.
			for (j = 0; j < dataSize && index < dataSize; j++, index++) {
				pageData.add(apps.get(index));
			}
			flipper.addView(getCurPageGridView(i, pageData),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
		}

		// The page indicator is hidden, since only one page is ever built.
		mPageTagView.setVisibility(View.GONE);
	}

	/**
	 * 填充选项卡内容
	 * 
	 * @param curPage
	 *            当前第几页
	 */
	private GridView getCurPageGridView(int curPage,
			final List<IconList> apps) {
		screenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();

		final NoScrollGridView gd = new NoScrollGridView(getActivity());
		gd.setNumColumns(NumColumns);
		gd.setVerticalScrollBarEnabled(false);
		gd.setBackgroundColor(getResources().getColor(
				R.color.homepage_gradview_bg));
		gd.setSelector(new ColorDrawable(0)); // 去掉移动时的缓存色
		gd.setVerticalSpacing(VerticalSpacing);
		gd.setHorizontalSpacing(HorizontalSpacing);
		gd.setFocusable(false);
		if (apps != null) {
			// Padding runs after the grid is posted. It adds nulls so the last row is full. For
			// example, 10 icons give 10 % 4 = 2, so 4 - 2 = 2 nulls are added, making 12 cells.
			// The list passed in is changed in place.
			gd.post(new Runnable() { // 用空项补齐最后一行

				@Override
				public void run() {
					iconCount = apps.size();
					// fixNullBg and NumColumns are both 4, so the remainder and the pad count use
					// the same row width.
					int count = iconCount % fixNullBg;
					if (count != 0) {
						for (int i = 0; i < NumColumns - count; i++) {
							apps.add(null);
						}
					}
					HomeIconAdapter homeIconAdapter = new HomeIconAdapter(
							getActivity(), apps);
					homeIconAdapter.init(screenWidth, screenHeight);
					gd.setAdapter(homeIconAdapter);
				}
			});
		}
		// The tag records which page this grid is; handlerTabContent always passes 0.
		gd.setTag(Integer.valueOf(curPage));
		gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {

				// Positions index the padded list, so they line up with the adapter's cells.
				CommonUtil.switchType(getActivity(), apps.get(pos));
			}
		});
		return gd;
	}

	/**
	 * 显示图标列表数据
	 * 
	 * @param jsonStr
	 */
	public void setData(String jsonStr) {
		try {

			iconList = (List<IconList>) JsonAdapter.getListBean(jsonStr,
					new TypeToken<List<IconList>>() {
					}.getType());
			IconList icon = new IconList();
			List<IconList> mList = new ArrayList<IconList>();
			for (IconList mIcon : iconList) {
				// These two literals never match, so this branch always runs. The last icon named
				// "百业商城" is removed from the grid.
				if(!"rennemex".equals("baiyetong")){
					if (mIcon.getIconName().equals("百业商城")) {
						icon = mIcon;
					}
				}
				LogUtil.printError("-----?>>" + mIcon.isShow());
				// Icons flagged as not shown are collected first and removed after the loop, so
				// the list is not changed while it is being iterated.
				if (!mIcon.isShow()) {
					mList.add(mIcon);
				}
			}
			iconList.remove(icon);
			iconList.removeAll(mList);
			handlerTabContent(iconList);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理后台返回的数据
	 * 
	 * @param xmlData
	 */
	public void getData(IpayXMLData xmlData) {
		Intent it;
		// The response is matched to the action recorded in payInfo. "getUserInstruction" is
		// ignored. "GetBankCardList2" opens the bank card list with the returned JSON, request
		// code 0, and the index field, which stays 0 in this class.
		if (!"getUserInstruction".equals(payInfo.getDoAction())) {
			if ("GetBankCardList2".equals(payInfo.getDoAction())) {
				it = new Intent(getActivity(), RecvBankListActivity.class);
				it.putExtra("bankInfo", xmlData.getJSONData());
				it.putExtra("activity", Integer.toString(index));
				it.putExtra("bindType", payInfo.getCardType());
				startActivityForResult(it, 0);
			} else if ("FaceCollectionValidation".equals(payInfo.getDoAction())) {

			}
			return;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			boolean isLogin = data.getBooleanExtra("isLogin", false);
			if (isLogin) {

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The explicit collection is requested after the carousel and grids are torn down.
		System.gc();
	}

	private int screenWidth;
	private int screenHeight;
	private int index = 0;
	/**
	 * The value 406579 does not clash with BALANCE (406577) or PROGRESS (406578), the codes used
	 * for messages.
	 */
	public final int ACACHEACCOUNT = 406579;
	private int[] imgIds = { R.drawable.homepage_banner1,
			R.drawable.homepage_banner2, };
	public final static int BALANCE = 406577;// 余额
	public final static int PROGRESS = 406578;
	/**
	 * The row width used to pad the last grid row with null cells.
	 */
	private int fixNullBg = 4;

	@Override
	public void onResume() {
		super.onResume();
		// The first resume comes right after onActivityCreated, which has already loaded
		// everything, so only later resumes of a visible fragment refresh.
		if (isFirstTime) {
			isFirstTime = false;
		} else if (!isHidden()) {
			refreshPtrFrame();

		}
	}


	/**
	 * 未认证 则显示状态
	 * 正在认证 则正在审核中
	 * 已认证则显示账户余额
	 */
	private void setAuthState(boolean isShowLoading) {
		// Uses the same condition as onActivityCreated and refreshPtrFrame, so the visible panel
		// matches whether the refresh frame exists.
		if (ValidateUtil.isAllowPay(getActivity())
				|| AuthFlagUtil.isBackUser(getActivity())) {
			accountAllSumLay.setVisibility(View.VISIBLE);
			authStateLay.setVisibility(View.GONE);
			String cacheCashAmt = ACache.get(getActivity()).getAsString(
					"ACTION_SAVE_ACCOUNT_DATA");
			LogUtil.printInfo("cacheCashAmt: " + cacheCashAmt);
			// A non-empty cache entry is at most ten seconds old, because mHandler stores it with
			// a ten-second lifetime. On a hit, no request is made and the header closes after 800
			// ms.
			if (!TextUtils.isEmpty(cacheCashAmt)) {
				refreshComplete(800);
				AccountUIAmountAnim acacheAnim = new AccountUIAmountAnim();
				acacheAnim.setBalanceAnim(2, cacheCashAmt + "", mHandler);
			} else {
				AccountUIBottom2.init(getActivity());
				// isShowLoading is passed through; the pull-to-refresh path passes false. Results
				// come back to mHandler, and onFinish closes the refresh header.
				AccountUIBottom2.getRenneMexAcctEnquiry(isShowLoading, mHandler, new AccountUIBottom2.RenneMexAcctEnquiryListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {

						if (getActivity() == null) {
							return;
						}
						// Together with refreshComplete() below, this schedules refreshComplete on
						// the frame twice, each after 500 ms.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mPtrFrame != null) {
									mPtrFrame.postDelayed(new Runnable() {
										@Override
										public void run() {
											mPtrFrame.refreshComplete();
										}
									}, 500);
								}
							}
						});
						refreshComplete();
					}
				});
			}
		} else {
			accountAllSumLay.setVisibility(View.GONE);
			authStateLay.setVisibility(View.VISIBLE);
			// The status text shows the user's current certification state when the balance panel
			// is hidden.
			authStateTv.setText(AuthFlagUtil.getStatus(getActivity()));
		}
	}

	/**
	 * The handler is created when the fragment is constructed and is bound to that thread's
	 * looper, normally the main thread, so its cases may touch views.
	 */
	public Handler mHandler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS:
				IpayXMLData mEXMLData = (IpayXMLData) msg.obj;
				// 获取可提现余额
				String cashAmt = mEXMLData.getBalanceValue();
				// Ten seconds of caching lets refreshes within that window animate the stored
				// amount instead of querying again.
				int second = 10;//缓存10秒
				ACache.get(getActivity()).put("ACTION_SAVE_ACCOUNT_DATA",
						cashAmt, second);

				AccountUIAmountAnim anim = new AccountUIAmountAnim();
				// The animation is given mHandler; the displayed total is set through the
				// TOTALAMOUNT case.
				anim.setBalanceAnim(2, cashAmt + "", mHandler);

				break;
			case TOTALAMOUNT:
				accountOutSumText.setText("" + msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	public final static int TOTALAMOUNT = 427331;// 余额

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.framelayout1:
			// The same frame opens certification while the status panel is visible, and the
			// payment records otherwise.
			if (authStateLay.getVisibility() == View.VISIBLE) {
				AuthFlagUtil
						.certificationStep(getActivity());
			} else {
				AccountUIBottom2.init(getActivity());
				AccountUIBottom2.accountPayRecord();
			}
			break;
		case R.id.accountAllSumLay:
			AccountUIBottom2.init(getActivity());
			AccountUIBottom2.accountPayRecord();
			break;
		case R.id.authStateLay:
			AuthFlagUtil.certificationStep(getActivity());
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		isHidden = hidden;
		if (!hidden) {
			// On the first display, onActivityCreated has already loaded the data. Each later time
			// the fragment is shown it refreshes and sets ACTION_REFRESH_ACCOUNT2.
			if (!isFirstTime) {
				refreshPtrFrame();
				mSettings.edit()
						.putBoolean("ACTION_REFRESH_ACCOUNT2",
								true)
						.commit();
			}
		}
	}

	private void refreshPtrFrame() {
		if (ValidateUtil.isAllowPay(getActivity())
				|| AuthFlagUtil.isBackUser(getActivity())) {
			// Builds the refresh frame lazily for a user who became eligible after
			// onActivityCreated; maskDialog then shows its once-per-phone prompt.
			if (mPtrFrame == null) {
				initRefreshView();
				maskDialog();
			}
		}

		// The flag is consumed before refreshing, so each request set elsewhere triggers exactly
		// one automatic refresh.
		boolean isRefreshAccount = mSettings.getBoolean("ACTION_REFRESH_ACCOUNT",
				false);
		if (isRefreshAccount) {
			mSettings.edit().putBoolean("ACTION_REFRESH_ACCOUNT", false)
					.commit();
			// A user who is still not eligible has no frame; the flag is cleared anyway and
			// nothing refreshes.
			if (mPtrFrame != null) {
				mScrollView.fullScroll(ScrollView.FOCUS_UP);
				mPtrFrame.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPtrFrame.autoRefresh();
					}
				}, 100);
			}
		}

	}
}
