/*
 * A header view that shows the current trading account holder and number and lets the user switch
 * accounts through a dialog. The constructor inflates the layout and builds the dialog content
 * once in initPopup. setData then fills accountItems, the list that AccountAdapter renders, and
 * refreshes the header text. The selected account comes from TradeManager's current account,
 * matched by account id and type code. Picking an unselected account is handed to the
 * DelegateMainFragment given through setDelegateMainFragment, so without one the click only closes
 * the dialog. The name checkbox toggles masking of the header text: checked shows the full name
 * and account, unchecked masks them.
 */
package com.android.dazhihui.ui.delegate.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.query.AccountInfo;
import com.android.dazhihui.ui.delegate.query.TradeConstants;
import com.android.dazhihui.ui.delegate.screen.DelegateMainFragment;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

/**
 * Header view showing the current account holder name and account number. Its dialog lists the
 * accounts from TradeSettings.savedAccounts for switching.
 */
public class AccountLayout extends RelativeLayout {
	private CheckBox nameCheckBox;
	private TextView tvAccount;
	private ImageView imgChangeAccount;
	private Context ctx;
	private Dialog dialog;
	private ListView listview;
	private AccountAdapter accountAdapter;
	private TextView tv_addaccount;
	private LinearLayout linearLayout;
	/**
	 * Null until the first setData call; the adapter treats null as an empty list.
	 */
	private ArrayList<AccountItem> accountItems;
	private LinearLayout layAccount;
	private LinearLayout layAccount2;
	
	private int mode;
	private SwitchListener listener;
	private DelegateMainFragment fragment;

	public void setDelegateMainFragment(DelegateMainFragment fragment){
		this.fragment = fragment;
	}

	public AccountLayout(Context context) {
		this(context, null);
	}

	public AccountLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AccountLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.account_layout, this);

		layAccount = (LinearLayout) findViewById(R.id.layAccount);
		layAccount2 = (LinearLayout) findViewById(R.id.layAccount2);

		nameCheckBox = (CheckBox) findViewById(R.id.cbName);
		tvAccount = (TextView) findViewById(R.id.tvAccount);
		imgChangeAccount = (ImageView) findViewById(R.id.imgChangeAccount);
		// For channel id 8650 the switch icon is hidden. The icon is the only caller of
		// showSwitchDialog, so the dialog then cannot be opened.
		if (AppConfig.getChannelId() == 8650) imgChangeAccount.setVisibility(View.GONE);
		
		initPopup();

		imgChangeAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSwitchDialog();

			}
		});

		nameCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked means unmasked, so the flag passed is the negation of isChecked.
				refreshAccountText(!isChecked);
			}
		});

	}

	
	private void showSwitchDialog() {
		// The dialog is built lazily and then reused, because linearLayout can have only one
		// parent and is set as the dialog's content only once.
		if (dialog == null) {
			dialog = new Dialog(ctx,
					android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);

			dialog.setCancelable(true);
			dialog.setContentView(linearLayout);
		}
		// A dialog that is already showing is cancelled before show is called again.
		if (dialog.isShowing()) {
			dialog.cancel();
		}
		dialog.show();
	}
	
	private void initPopup() {
		accountAdapter = new AccountAdapter(ctx);
		linearLayout = (LinearLayout) inflate(getContext(),
				R.layout.trade_switch_account_popwin, null);
		listview = (ListView) linearLayout.findViewById(R.id.lv_account);
		tv_addaccount = (TextView) linearLayout.findViewById(R.id.tv_addaccount);
		tv_addaccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both branches close the dialog; only when a fragment is set is reLoginAccount
				// called first.
				if(fragment!=null){
					fragment.reLoginAccount();
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				}else{
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				}
			}
		});

		listview.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This login check uses the model-package TradeManager, while the current account
				// is read from the TradeManager imported at the top. Clicking the already selected
				// account, or clicking while logged out, only closes the dialog.
				if (com.android.dazhihui.ui.delegate.model.TradeManager.isLoggedIn()) {
					String accId = accountItems.get(position).getAccountId();
					String accountType = accountItems.get(position).getAccountType();
					// Type codes are stored as strings and parsed so they can be compared with
					// AccountInfo's entrust mode.
					boolean selected = isSelectedAccount(accId, Functions.parseInt(accountType));

					if (!selected) {
						if(fragment!= null){
							fragment.switchAccount(Functions.parseInt(accountType), accId);
						}
					}
				}
				if (dialog.isShowing()) {
					dialog.cancel();
				}
			}
		});
		listview.setAdapter(accountAdapter);
	}

	class AccountAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public AccountAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (accountItems == null) {
				return 0;
			} else {
				return accountItems.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (accountItems == null) {
				return null;
			} else {
				return accountItems.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows keep their child views in the ViewHolder stored as the tag, so
			// findViewById runs only when a row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.trade_account_switch_item,
						null);
				holder = new ViewHolder();
				holder.nameText = (CustomTextView) convertView
						.findViewById(R.id.tv_qs_name);
				holder.accountTextView = (CustomTextView) convertView.findViewById(R.id.tv_account);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.imgChoose);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AccountItem item = accountItems.get(position);
			holder.nameText.setText(item.getDisplayName());


			String accid = item.getAccountId();

			boolean selected = isSelectedAccount(accid, Functions.parseInt(item.getAccountType()));
			if (selected) {
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else
				holder.checkIcon.setVisibility(View.GONE);

			// Masking in the list follows the IS_PROTECT_ACCOUNT preference, read for every row
			// and defaulting to false, not the header checkbox.
			boolean isProtect = PreferenceStore.getInstance(ctx).getBoolean("IS_PROTECT_ACCOUNT", false);
			if (isProtect) {
				holder.accountTextView.setText(item.getBrokerName()+": "+NumberUtils.maskAccount(item.getAccountId()));
			}else{
				holder.accountTextView.setText(item.getBrokerName()+": "+item.getAccountId());
			}
			return convertView;
		}

		private class ViewHolder {
			CustomTextView nameText;
			CustomTextView  accountTextView;
			ImageView checkIcon;
		}
	}

	/**
	 * True only when a current account exists and both its account id and entrust mode equal the
	 * given values. The same id under another type is not selected.
	 */
	private boolean isSelectedAccount(String accid, int type) {
		AccountInfo accInfo = TradeManager.getInstance().getCurrentAccount();
		if(accInfo != null){
			if(accInfo.getAccount().equals(accid) && accInfo.getEntrustMode() == type){
				return true;
			}
			return false;
		}else{
			return false;
		}
	}

	/**
	 * Each row of TradeSettings.savedAccounts holds the type code at index 0, the account id at 2 and
	 * the broker name at 5. Index 6 holds the display name and is used only when the row is longer
	 * than 6. A type of zero or more keeps only rows whose type code equals it; a negative type
	 * keeps all rows. With no accounts the list stays empty and the header text is not refreshed.
	 */
	public void setData(int type) {
		AccountInfo currAccInfo = TradeManager.getInstance().getCurrentAccount();
		accountItems = new ArrayList<>();
		if(TradeSettings.savedAccounts!=null&&TradeSettings.savedAccounts.length>0){
			for (int i = 0; i < TradeSettings.savedAccounts.length; i++) {
				String name = "";
				// Indexes 0, 2 and 5 are read without a length check, so every row needs at least
				// six entries.
				if(TradeSettings.savedAccounts[i].length>6){
					name = TradeSettings.savedAccounts[i][6];
				}
				// Codes "1", "0" and "2" add a suffix; any other code leaves the name without one.
				if(TradeSettings.savedAccounts[i][0].equals("1")){
					name = name + "(双融)";
				}else if(TradeSettings.savedAccounts[i][0].equals("0")){
					name = name + "(普通)";
				}else if(TradeSettings.savedAccounts[i][0].equals("2")){
					name = name + "(个股期权)";
				}


				String accId = TradeSettings.savedAccounts[i][2];
				String accountType  = TradeSettings.savedAccounts[i][0];
				String broker = TradeSettings.savedAccounts[i][5];

				AccountItem item = new AccountItem();
				item.setAccountId(accId);
				item.setDisplayName(name);
				item.setAccountType(accountType);
				item.setBrokerName(broker);
				// For example, type 0 keeps only rows whose code is "0", and -1, as passed by
				// reloadAccounts, keeps every row.
				if(type >= 0){
					if(accountType.equals(String.valueOf(type))){
						accountItems.add(item);
					}
				}else{
					accountItems.add(item);
				}
			}	
			// The adapter is notified in both branches, so the list redraws with the new, possibly
			// empty, accountItems.
			accountAdapter.notifyDataSetChanged();
			if(com.android.dazhihui.ui.delegate.model.TradeManager.isLoggedIn() && currAccInfo != null){
				// The header is refreshed with the checkbox's current state, so masking stays as
				// the user left it.
				refreshAccountText(!nameCheckBox.isChecked());
			}
		}else{
			accountAdapter.notifyDataSetChanged();
		}
	}
	
	public void reloadAccounts(){
		setData(-1);
	}
	
	/**
	 * Needs a non-null current account and a non-null TradeConstants.userName. isProtect masks
	 * every name character after the first, so a three-character name shows as its first character
	 * plus "**". A one-character name is never masked.
	 */
	private void refreshAccountText(boolean isProtect){
		AccountInfo currAccInfo = TradeManager.getInstance().getCurrentAccount();
		String str =  TradeConstants.userName;
		if (currAccInfo == null || str == null) return;
		
		// 保护模式下只显示首字，其余以 * 代替
		StringBuffer strBuf = new StringBuffer();
		if(str.length() > 1 && isProtect){
			strBuf.append(str.substring(0, 1));
			for(int i = 1; i < str.length(); i++){
				strBuf.append("*");
			}
		}else{
			strBuf.append(str);
		}
		
		
		String accountStr = strBuf.toString();
		// Unlike the list's name suffixes, any entrust mode other than 0 and 1 is labelled (个股期权)
		// here.
		if(currAccInfo.getEntrustMode() == 1){
			nameCheckBox.setText(accountStr + "(双融)");
		}else if(currAccInfo.getEntrustMode() == 0){
			nameCheckBox.setText(accountStr + "(普通)");
		}else{
			nameCheckBox.setText(accountStr + "(个股期权)");	
		}
		
		// The account number is masked under the same flag as the name.
		if(isProtect){
			tvAccount.setText(currAccInfo.getBrokerName()+": "+NumberUtils.maskAccount(currAccInfo.getAccount()));
		}else{
			tvAccount.setText(currAccInfo.getBrokerName()+": "+currAccInfo.getAccount());
		}
		
	}
	
	public void setMode(int mode){

		this.mode = mode;
	}
	
	public void setSwitchListener(SwitchListener l){
		listener = l;
	}
	
	public void notifySwitch(boolean isFirst){
		// The listener fires only when one is set and this view is visible; otherwise the call is
		// dropped.
		if(listener!=null){
			if(this.getVisibility() == View.VISIBLE){
				listener.onAccountSwitch(isFirst);
			}
		}
	}
	
	public interface SwitchListener{
		void onAccountSwitch(boolean isFirst);
	}
	
	/**
	 * Holds one row of savedAccounts. The adapter reads all four fields, and the item click reads
	 * the id and type.
	 */
	public class AccountItem{

		String displayName;
		String accountId;
		String accountType;
		String brokerName;

		public String getBrokerName() {
			return brokerName;
		}

		public void setBrokerName(String brokerName) {
			this.brokerName = brokerName;
		}

		public void setDisplayName(String name){
			this.displayName = name;
		}
		
		public String getDisplayName(){
			return displayName;
		}
		
		public void setAccountId(String accId){
			this.accountId = accId;
		}
		
		public String getAccountId(){
			return accountId;
		}
		
		public void setAccountType(String type){
			this.accountType = type;
		}
		
		public String getAccountType(){
			return accountType;
		}
	}
}
