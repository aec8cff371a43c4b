/*
 * Shows the user's bound cards as collapsible rows, each with balance, unbind and merge actions,
 * plus a final row for the union account, and sends the matching server requests. The list is
 * fetched in onCreate and rebuilt by updateCardInfoListData whenever handleResult receives a list
 * or the add-card screen returns one. Every tap goes to one shared ButtonOnClickListener, which
 * tells rows apart by the Integer tag each view carries. A tap stores an action name in payInfo
 * plus parameters through AddHashMap before startAction sends it, and handleResult later branches
 * on that same action name. Merging first opens a popup keyboard whose confirm key adds the typed
 * password and sends the request.
 */
package com.vallanor.impay.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.CardInfo;
import com.vallanor.impay.protocol.CardInfoListResponse;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.OrderEncoder;
import com.vallanor.impay.xml.IpayXMLData;

import java.text.MessageFormat;
import java.util.ArrayList;

public class CardInfoListActivity extends BaseActivity {

	/**
	 * Only sizes the initial expanded-flag array; each reload replaces that array with one sized
	 * from the server's card count.
	 */
	private static final int MAX_CARD_NUM = 6;
	/**
	 * Parsed from the server response. Row index i below cardNum maps to element i, so tags on row
	 * views double as list indexes.
	 */
	private ArrayList<CardInfo> cardInfoList;
	private Button mBtnAdd;
	private ArrayList<View> cardInfoViews = new ArrayList<View>();

	private LinearLayout cardInfoLayout = null;
	private LayoutInflater layoutInflater;

	/**
	 * Holds the server's card count while rows are built, then is incremented once so it equals
	 * the row count including the union row. For example, 2 cards give rows 0, 1 and 2, and
	 * cardNum ends as 3.
	 */
	private int cardNum = 0;
	/**
	 * Row of the most recent action tap. handleResult reads it when a balance reply arrives, so it
	 * must not change between sending the request and getting the reply.
	 */
	private int lastIndex = 0;
	private ArrayList<RelativeLayout> cardLayouts = new ArrayList<RelativeLayout>();
	private ArrayList<RadioButton> dropBtns = new ArrayList<RadioButton>();
	private ButtonOnClickListener listener_btn = null;
	/**
	 * One object reused for every balance result. Each branch of handleResult overwrites all three
	 * fields it sets before passing it to the balance screen.
	 */
	private CardInfo resultInfo = null;

	private PopupWindow popup;
	private View popView;
	private EditText et_password;
	private LinearLayout container;
	private Button btn_number;
	private Button btn_character;
	private Button btn_symbol;
	private ViewFlipper viewFilpper;
	/**
	 * Selects which keyboard switchView draws: 0 digits, 1 letters, any other value symbols. The
	 * key-input branch also reads it to decide how to clean up the typed text.
	 */
	private int keyboardIndex = 0;
	private boolean isCapital = false;
	private boolean isShowing = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so any request code that returns RESULT_OK with data
		// rebuilds the list from the "cardInfo" string extra.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (data != null) {
				String cardXmlData = data.getExtras().getString(
						"cardInfo");
				updateCardInfoListData(cardXmlData);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.card_list);

		((RennemexApplication) this.getApplication())
				.addClass(CardInfoListActivity.class);
		// The list request is sent here, so rows first appear when handleResult gets the reply,
		// not during onCreate.
		initTitle(R.string.title_card_list);
		initNetwork();

		this.listener_btn = new CardInfoListActivity.ButtonOnClickListener();
		this.resultInfo = new CardInfo();

		mBtnAdd = (Button) this.findViewById(R.id.btn_add_card);
		this.mBtnAdd.setOnClickListener(listener_btn);
		mBtnAdd.setText(R.string.button_add);

		cardInfoLayout = (LinearLayout) this.findViewById(R.id.rlframe);
		cardInfoLayout.setVisibility(View.GONE);

		// One expanded flag per row: up to MAX_CARD_NUM cards plus the union row. The array is
		// rebuilt to match the row count whenever the list is reloaded.
		isVisable = new boolean[MAX_CARD_NUM + 1];
		for (int i = 0; i < MAX_CARD_NUM + 1; i++) {
			isVisable[i] = false;
		}

		payInfo.setDoAction("GetUserCardList");
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		startAction(
				this.getResources()
						.getString(R.string.msg_wait_to_query), true);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Dismissing first stops the popup's window from staying attached after the activity is
		// gone.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		cardInfoLayout.removeAllViews();
		if(cardInfoViews != null){
			cardInfoViews.clear();	
		}
		
		if(cardInfoList != null){
			for(CardInfo cards: cardInfoList){
				if(cards != null){
					cards.clear();
				}
			}
			cardInfoList.clear();
		}
		
		if(dropBtns != null){
			dropBtns.clear();	
		}
		listener_btn = null;

		System.gc();
		super.onDestroy();
	}

	/**
	 * Replaces the whole list from an XML string. Per-row lists are cleared and refilled in the
	 * same order, so row i's drop button and action layout sit at index i in dropBtns and
	 * cardLayouts.
	 */
	private void updateCardInfoListData(String resultStr) {
		// Clear first
		if (cardInfoList != null) {
			cardInfoList.clear();
		}
		if (dropBtns != null) {
			dropBtns.clear();
		}
		if (cardLayouts != null) {
			cardLayouts.clear();
		}

		// Update the view
		CardInfoListResponse capre = new CardInfoListResponse();
		// The parser supplies both the list and the count. Later loops index cardInfoList up to
		// the count, so the two must agree.
		capre.parserCardInfoList(resultStr);
		cardInfoList = capre.getCardList();
		cardNum = capre.getCardCount();
		// Rows are rebuilt collapsed, so every expanded flag starts cleared.
		isVisable = new boolean[cardNum + 1];
		// Two cards produce a flag array of length 3, one per card row plus the union row.
		if (cardNum == 0) {
			cardInfoLayout.setVisibility(View.GONE);
		}

		cardInfoLayout.setVisibility(View.VISIBLE);
		layoutInflater = this.getLayoutInflater();
		cardInfoLayout.removeAllViews();
		// One row per card plus a final row for the union account
		for (int i = 0; i <= cardNum; i++) {
			// item
			View cardInfoView = layoutInflater.inflate(R.layout.card_info, null);
			// Inflated with a null parent, so the layout params given to addView below decide the
			// row's size.
			cardInfoViews.add(cardInfoView);

			// name
			TextView cardInfo_name = (TextView) cardInfoView
					.findViewById(R.id.tvcl_cardname);
			if (i < cardNum) {
				cardInfo_name.setText(cardInfoList.get(i).getCardAliasName()
						+ cardInfoList.get(i).getCardId());
			} else {
				cardInfo_name.setText(getResources().getString(
						R.string.text_union_account));
				cardInfoView.findViewById(R.id.vDivision01).setVisibility(
						View.GONE);
			}
			// Every clickable view in the row carries the same index i. The listener reads it to
			// pick the row and, for card rows, the cardInfoList element.
			cardInfo_name.setTag(Integer.valueOf(i));
			cardInfo_name.setOnClickListener(listener_btn);

			// drop down button
			RadioButton cardInfo_btn_drop = (RadioButton) cardInfoView
					.findViewById(R.id.rdbtncl_drop);
			cardInfo_btn_drop.setOnClickListener(listener_btn);
			cardInfo_btn_drop.setTag(Integer.valueOf(i));
			dropBtns.add(cardInfo_btn_drop);

			// action layout
			RelativeLayout layoutAction = (RelativeLayout) cardInfoView
					.findViewById(R.id.rlsub02);
			// Rows start collapsed, matching the freshly cleared isVisable flags.
			layoutAction.setVisibility(View.GONE);
			cardLayouts.add(layoutAction);

			Button cardInfo_btn_action01 = (Button) cardInfoView
					.findViewById(R.id.btn_action01);
			Button cardInfo_btn_action02 = (Button) cardInfoView
					.findViewById(R.id.btn_action02);
			Button cardInfo_btn_action03 = (Button) cardInfoView
					.findViewById(R.id.btn_action03);
			cardInfo_btn_action01.setTag(Integer.valueOf(i));
			cardInfo_btn_action01.setOnClickListener(listener_btn);
			cardInfo_btn_action02.setText(R.string.title_card_unbind);
			cardInfo_btn_action02.setTag(Integer.valueOf(i));
			cardInfo_btn_action02.setOnClickListener(listener_btn);
			cardInfo_btn_action03.setTag(Integer.valueOf(i));
			cardInfo_btn_action03.setOnClickListener(listener_btn);

			// Hide unbind and merge buttons for the union account
			if (i == cardNum) {
				cardInfo_btn_action02.setVisibility(View.INVISIBLE);
				cardInfo_btn_action03.setVisibility(View.INVISIBLE);
			}

			cardInfoLayout.addView(cardInfoView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		// From here on, cardNum - 1 is the union row's index, which the click handler uses to
		// route its action to the account enquiry.
		cardNum++;
	}

	/**
	 * Expanded state per row, indexed by the row tag. The click handler keeps it in step with each
	 * row's action layout visibility and drop button check.
	 */
	private boolean isVisable[];

	/**
	 * Any open popup is closed first so only one keyboard exists. keyboardIndex resets to 0 so the
	 * digit keyboard shown at the end matches the tab state.
	 */
	private void showInputPassword() {
		LogUtil.printError("show input password");
		if (this.popup != null && this.popup.isShowing()) {
			this.popup.dismiss();
		}

		keyboardIndex = 0;
		layoutInflater = getLayoutInflater();
		popView = layoutInflater.inflate(R.layout.popwindow_keyboard, null);
		popup = new PopupWindow(popView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		viewFilpper = (ViewFlipper) popView.findViewById(R.id.viewFlipper1);
		et_password = (EditText) popView.findViewById(R.id.et_password);
		viewFilpper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.drawable.animation_in_from_bottom));
		// The flip interval is 600000 ms, so startFlipping below plays the entry animation but
		// does not change page again for ten minutes.
		viewFilpper.setFlipInterval(600000);

		popup.setFocusable(true);
		popup.setWidth(LayoutParams.FILL_PARENT);
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation((View) findViewById(R.id.linearLayout1), Gravity.BOTTOM,
				0, 0);
		
		viewFilpper.startFlipping();

		Button btn_confirm = (Button) popView.findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(listener_btn);

		container = (LinearLayout) popView.findViewById(R.id.llkeyboard);

		btn_number = (Button) popView.findViewById(R.id.btn_number);
		btn_number.setOnClickListener(listener_btn);

		btn_character = (Button) popView.findViewById(R.id.btn_character);
		btn_character.setOnClickListener(listener_btn);

		btn_symbol = (Button) popView.findViewById(R.id.btn_symbol);
		btn_symbol.setOnClickListener(listener_btn);

		// Must run after container is found above, because switchView clears and fills it.
		switchView(0); // switch to digital view.
	}

	/**
	 * Rebuilds the key views on each call, so tags and listeners are set again every time the
	 * keyboard changes or shift toggles.
	 */
	void switchView(int index) {
		container.removeAllViews();
		if (index == 0) {
			View keyboardsView = getLayoutInflater().inflate(
					R.layout.keyboard_digitals, null);

			OrderEncoder re = new OrderEncoder();
			// Key i gets digit[i] as its label and tag, so the digit order on screen is whatever
			// reOrder returns. The array must hold at least ten values.
			int[] digital = re.reOrder();

			Button btn_clear = (Button) keyboardsView
					.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(listener_btn);
			for (int i = 0; i < 10; i++) {
				String btnStr = MessageFormat.format("btn_digital{0}",
						Integer.toString((i + 1)));
				// Ids are looked up by name, btn_digital1 to btn_digital10. The layout must define
				// each one, or findViewById returns null and setText fails.
				int id = getResources().getIdentifier(btnStr, "id",
						getPackageName());
				Button btn_digital = (Button) keyboardsView
						.findViewById(id);
				btn_digital.setText(Integer.toString(digital[i]));
				btn_digital.setTag(Integer.valueOf(digital[i]));
				btn_digital.setOnClickListener(listener_btn);
			}
			container.addView(keyboardsView);
		} else if (index == 1) {
			View keyboardsView;
			// Shift picks a separate capital layout. Typed letters are also upper-cased in the
			// listener while isCapital is set.
			if (isCapital) {
				keyboardsView = getLayoutInflater().inflate(
						R.layout.keyboard_character_capital, null);
			} else {
				keyboardsView = getLayoutInflater().inflate(
						R.layout.keyboard_character, null);
			}

			Button btn_clear = (Button) keyboardsView
					.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(listener_btn);
			Button btn_shift = (Button) keyboardsView
					.findViewById(R.id.btn_shift);
			btn_shift.setOnClickListener(listener_btn);

			for (int i = 0; i < 26; i++) {
				String btnStr = MessageFormat.format("btn_character{0}",
						Integer.toString((i + 1)));
				int id = getResources().getIdentifier(btnStr, "id",
						getPackageName());
				Button btn_character = (Button) keyboardsView
						.findViewById(id);
				// Letter keys are tagged with character codes from 'A' (0x41) for key 1 up to 'Z'
				// for key 26. The typed text comes from the key label, though.
				btn_character.setTag(Integer.valueOf((i + 0x41)));
				btn_character.setOnClickListener(listener_btn);
			}
			container.addView(keyboardsView);
		} else {
			View keyboardsView = getLayoutInflater().inflate(
					R.layout.keyboard_symbol, null);

			Button btn_clear = (Button) keyboardsView
					.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(listener_btn);
			for (int i = 0; i < 10; i++) {
				String btnStr = MessageFormat.format("btn_symbol{0}",
						Integer.toString((i + 1)));
				int id = getResources().getIdentifier(btnStr, "id",
						getPackageName());
				Button btn_symbol = (Button) keyboardsView
						.findViewById(id);
				btn_symbol.setTag(Integer.valueOf(i));
				btn_symbol.setOnClickListener(listener_btn);
			}
			container.addView(keyboardsView);
		}
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		// Branches on the action stored before the request was sent. Replies are therefore handled
		// by what was last requested, not by their contents.
		if (payInfo.getDoAction().equals("GetUserCardList")) {
			String cardStrResponse = xmlData.getCardInfoList();
			updateCardInfoListData(cardStrResponse);
			LogUtil.printInfo("isRunning = false");
		} else if (payInfo.getDoAction().equals(
				"UserCardBalanceEnquiry")) {
			Intent intent = new Intent();
			intent.setClass(this, CardBalanceActivity.class);
			// Uses lastIndex, the row tapped before the enquiry, for the card id. The name and
			// balance come from the reply.
			resultInfo.setCardId(cardInfoList.get(lastIndex).getCardId());
			resultInfo.setCardAliasName(xmlData.getName());
			resultInfo.setCardBalance(xmlData.getBalanceValue());
			intent.putExtra("cardInfo", resultInfo);
			startActivity(intent);
		} else if (payInfo.getDoAction()
				.equals("RenneMexAcctEnquiry")) {
			Intent intent = new Intent();
			intent.setClass(this, CardBalanceActivity.class);
			// The union account has no card id, so an empty id and the localized union-account
			// label are shown instead.
			resultInfo.setCardId("");
			resultInfo.setCardAliasName(getResources().getString(
					R.string.text_union_account));
			resultInfo.setCardBalance(xmlData.getBalanceValue());
			intent.putExtra("cardInfo", resultInfo);
			startActivity(intent);
		} else if (payInfo.getDoAction().equals("UserCardUnBind")) {
			// Clearing isRunning before the next startAction lets the list refresh start right
			// after an unbind finishes.
			isRunning = false;
			payInfo.setDoAction("GetUserCardList");
			AddHashMap("mobileNo", payInfo.getPhoneNum());
			startAction(
					this.getResources().getString(
							R.string.msg_wait_to_query_cardinfo), false);
		} else {
			// Any other action, which includes the merge, also ends by fetching the card list
			// again so rows reflect the change.
			isRunning = false;
			payInfo.setDoAction("GetUserCardList");
			AddHashMap("mobileNo", payInfo.getPhoneNum());
			startAction(
					this.getResources().getString(
							R.string.msg_wait_to_query_cardinfo), false);
		}

	}

	/**
	 * 子类button click事件
	 */
	class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The name text and the drop button both toggle a row. Other expanded rows collapse
			// first, so at most one action panel is open at a time.
			if (v.getId() == R.id.rdbtncl_drop
					|| v.getId() == R.id.tvcl_cardname) {
				int index = (Integer) v.getTag();
				// Loops to cardNum, which counts the union row after a rebuild, so the union row
				// also collapses when another row opens.
				for (int i = 0; i < cardNum; i++) {
					if (i != index && isVisable[i]) {
						isVisable[i] = false;
						cardLayouts.get(i).setVisibility(View.GONE);
						dropBtns.get(i).setChecked(false);
					}
				}

				if (isVisable[index] == false) {
					isVisable[index] = true;
					cardLayouts.get(index).setVisibility(View.VISIBLE);
					dropBtns.get(index).setChecked(true);
				} else {
					isVisable[index] = false;
					cardLayouts.get(index).setVisibility(View.GONE);
					dropBtns.get(index).setChecked(false);
				}
			} else if (v.getId() == R.id.btn_action01
					|| v.getId() == R.id.btn_action02
					|| v.getId() == R.id.btn_action03) {
				// The union row only shows its first action button. Any tap on it goes to the
				// account enquiry, which startAction below sends with the balance message.
				lastIndex = (Integer) v.getTag();
				if (lastIndex == cardNum - 1) {
					payInfo.setDoAction("RenneMexAcctEnquiry");
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("acctType",
							"01");
				} else {
					if (v.getId() == R.id.btn_action01) {
						payInfo.setDoAction("UserCardBalanceEnquiry");
						AddHashMap("mobileNo", payInfo.getPhoneNum());
						// The card is given as its index plus a tag made of the last four
						// characters of its id. The id needs at least four characters, or
						// substring throws.
						AddHashMap("cardIdx",
								cardInfoList.get((Integer) v.getTag())
										.getCardIdx());
						AddHashMap(
								"cardTag",
								cardInfoList
										.get((Integer) v.getTag())
										.getCardId()
										.substring(
												cardInfoList
														.get((Integer) v.getTag())
														.getCardId().length() - 4,
												cardInfoList
														.get((Integer) v.getTag())
														.getCardId().length()));
					} else if (v.getId() == R.id.btn_action02) {
						payInfo.setDoAction("UserCardUnBind");
						AddHashMap("mobileNo", payInfo.getPhoneNum());
						AddHashMap("cardIdx",
								cardInfoList.get((Integer) v.getTag())
										.getCardIdx());
						AddHashMap(
								"cardTag",
								cardInfoList
										.get((Integer) v.getTag())
										.getCardId()
										.substring(
												cardInfoList
														.get((Integer) v.getTag())
														.getCardId().length() - 4,
												cardInfoList
														.get((Integer) v.getTag())
														.getCardId().length()));
					} else if (v.getId() == R.id.btn_action03) {
						payInfo.setDoAction("UserCardMerger");
						AddHashMap("mobileNo", payInfo.getPhoneNum());
						// The merge is only staged here. Nothing is sent until the password
						// popup's confirm key, which adds the typed password.
						AddHashMap("password", payInfo.getPwd());
						AddHashMap("cardIdx",
								cardInfoList.get((Integer) v.getTag())
										.getCardIdx());
						AddHashMap(
								"cardTag",
								cardInfoList
										.get((Integer) v.getTag())
										.getCardId()
										.substring(
												cardInfoList
														.get((Integer) v.getTag())
														.getCardId().length() - 4,
												cardInfoList
														.get((Integer) v.getTag())
														.getCardId().length()));
					}
				}
				// Balance and unbind are sent at once. A merge waits for the password popup.
				if (R.id.btn_action01 == v.getId()) {
					startAction(
							getResources().getString(
									R.string.msg_wait_to_query_balance), false);
				} else if (R.id.btn_action02 == v.getId()) {
					startAction(
							getResources().getString(
									R.string.msg_wait_to_unbind_card), false);
				} else if (R.id.btn_action03 == v.getId()) {
					showInputPassword();
				}
			} else {
				if (v.getId() == R.id.btn_add_card) {
					Intent intent = new Intent();
					intent.setClass(CardInfoListActivity.this,
							CardBindActivity.class);
					CardInfoListActivity.this.startActivityForResult(intent,
							0);
				} else if (v.getId() == R.id.btn_number) {
					// Each tab first clears the other two tabs' highlight. The pressed tab is
					// redrawn and highlighted only when it changes the keyboard.
					btn_character.setBackgroundDrawable(null);
					btn_character.setTextColor(Color.BLACK);
					btn_symbol.setBackgroundDrawable(null);
					btn_symbol.setTextColor(Color.BLACK);
					if (keyboardIndex != 0) {
						keyboardIndex = 0;
						switchView(keyboardIndex);
						v.setBackgroundResource(R.drawable.change);
						((Button) v).setTextColor(Color.WHITE);
					}
				} else if (v.getId() == R.id.btn_character) {
					btn_number.setBackgroundDrawable(null);
					btn_symbol.setBackgroundDrawable(null);
					btn_number.setTextColor(Color.BLACK);
					btn_symbol.setTextColor(Color.BLACK);
					if (keyboardIndex != 1) {
						keyboardIndex = 1;
						switchView(keyboardIndex);
						v.setBackgroundResource(R.drawable.change);
						((Button) v).setTextColor(Color.WHITE);
					}
				} else if (v.getId() == R.id.btn_symbol) {
					btn_number.setBackgroundDrawable(null);
					btn_character.setBackgroundDrawable(null);
					btn_number.setTextColor(Color.BLACK);
					btn_character.setTextColor(Color.BLACK);
					if (keyboardIndex != 2) {
						keyboardIndex = 2;
						switchView(keyboardIndex);
						v.setBackgroundResource(R.drawable.change);
						((Button) v).setTextColor(Color.WHITE);
					}
				} else if (v.getId() == R.id.btn_clear) {
					// Deletes the last character and puts the cursor at the end. Nothing happens
					// on empty text.
					String str = et_password.getText().toString();
					if (str.length() > 0) {
						str = str.substring(0, str.length() - 1);
						et_password.setText(str);
						et_password.setSelection(str.length());
					}
				} else if (v.getId() == R.id.btn_shift) {
					// Toggling isCapital and redrawing the letter keyboard swaps in the other
					// case's layout. The text typed so far stays in et_password.
					if (isCapital) {
						isCapital = false;
					} else {
						isCapital = true;
					}
					switchView(1);
				} else if (v.getId() == R.id.btn_add_card) {
					Intent intent = new Intent();
					intent.setClass(CardInfoListActivity.this,
							CardBindActivity.class);
					CardInfoListActivity.this.startActivityForResult(intent, 1);
				} else if (v.getId() == R.id.btn_confirm) {
					// The popup closes before the length check, so after an empty password the
					// user must tap merge again to get the keyboard back.
					popup.dismiss();
					popup = null;
					System.gc();
					int len = et_password.getText().toString().length();
					if (len == 0) {
						Toast.makeText(
								CardInfoListActivity.this,
								getResources().getString(
										R.string.msg_error_password_is_null),
								Toast.LENGTH_SHORT).show();
					} else {
						// Stored in payInfo as well, so a later merge tap sends this password with
						// its staged parameters.
						payInfo.setPwd(et_password.getText().toString());
						AddHashMap("password", payInfo.getPwd());
						startAction(
								getResources().getString(
										R.string.msg_wait_to_merge_card), false);
					}
				} else {
					// Every click not matched above counts as a key press and appends the key's
					// label. Spaces are removed on the digit and symbol keyboards, and letters are
					// upper-cased while shift is on.
					String str = et_password.getText().toString();
					if (keyboardIndex == 0 || keyboardIndex == 2) {
						str += ((Button) v).getText().toString().replaceAll(" ",
								"");
					} else {
						if (isCapital) {
							str += ((Button) v).getText().toString()
									.toUpperCase();
						} else {
							str += ((Button) v).getText().toString();
						}
					}
					et_password.setText(str);
					et_password.setSelection(str.length());
				}
			}
		}
	}
}
