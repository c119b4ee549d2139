/*
 * Lists the offer-repurchase query menus from two string arrays and routes a tapped entry by its
 * label. Labels are compared with string resources: most open a query or protocol activity with
 * the label passed under name_Mark, while two labels send a 12376 trade request instead. The reply
 * to that request is matched by reference to signRequest. Its row 0 field 1867 is split into
 * SignDocument records, and a non-empty list is passed as Parcelables to
 * OfferRepurchaseDocumentMenu. The header found in initViews is the one changeLookFace restyles,
 * unless getTitle has replaced it.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * 报价回购查询
 */
public class OfferRepurchaseQueryMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

    private DzhHeader header;
    private String[] menuNames;
    /**
     * Second menu array; its list is set up only when the array has entries.
     */
    private String[] menuNames2;

    /**
     * The most recent document request; handleResponse compares replies against it by reference.
     */
    TradeRequest2 signRequest;
    
    /**
     * Reads each array at most once; later calls keep the arrays already loaded.
     */
    private void loadMenuArrays() {  	
    	if (menuNames == null) {
    		menuNames = getResources().getStringArray(R.array.OfferRepurchaseQueryMenu);
    	}
    	if (menuNames2 == null) {
    		menuNames2 = getResources().getStringArray(R.array.OfferRepurchaseQueryMenu2);
		}   	
    }
    
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.offerrepurchase_query_layout);

		initViews();
	}
	
	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		
		loadMenuArrays();
    	MenuItemClickListener listener = new MenuItemClickListener();
    	ListView lv = (ListView) findViewById(R.id.list);
    	StringListAdapter adapter = new StringListAdapter(this, menuNames);
        lv.setAdapter(adapter);
        // One listener serves both lists, because it reads the label from the tapped view rather
        // than using the position.
        lv.setOnItemClickListener(listener);
        if (menuNames2 != null && menuNames2.length > 0) {
        	ListView lv2 = (ListView) findViewById(R.id.list2);
        	adapter = new StringListAdapter(this, menuNames2);
        	lv2.setAdapter(adapter);
        	lv2.setOnItemClickListener(listener);
		}
   
	}
    
	/**
	 * 报价回购菜单选择动作
	 * @param menuName 菜单名称
	 */
	private void onMenuSelected(String menuName) {
		// Every branch that opens an activity passes this same bundle, which holds only the label;
		// a label that matches no resource does nothing.
		Bundle bundle = new Bundle();
        bundle.putString("name_Mark", menuName);
        if (menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_DRCX))) {
        	// 委托查询
			startActivity(OfferRepurchaseTabFragmentActivity.class, bundle);
		} else if (menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_LSCX))) {
			// 成交查询
			startActivity(OfferRepurchaseTabFragmentActivity.class, bundle);
		} else if (menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_LSCJ))) {
			//历史成交
			startActivity(OfferRepurchaseFragmentActivity.class, bundle);
		} else if (menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_ZYQMXCX))) {
			//质押券明细查询
			startActivity(OfferRepurchaseFragmentActivity.class, bundle);
		} else if (menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_XGXYCX))) {
			//相关协议查询
			startActivity(OfferRepurchaseProtocolActivity.class, bundle);
		} else if (menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_BJHGDZQY))) {
			//网签
			requestSignDocuments();
		} else if (menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_ZDZQHYCX))) {
			//指定证券合约查询
			startActivity(OfferRepurchaseFragmentActivity.class, bundle);
		} else if (menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_YYTQZZCX))) {
			//预约提前终止查询
			startActivity(OfferRepurchaseFragmentActivity.class, bundle);
		} else if (menuName.equals(getResources().getString(R.string.OfferRepurchaseMenu_HYCX))) {
			//合约查询
			requestSignDocuments();
		}
	}

	private void requestSignDocuments() {
		// Nothing is sent and no prompt is shown when there is no login.
		if (!TradeManager.isLoggedIn()) {
			return;
		}
		TradeResult result = TradeManager.createRequest("12376");
		// Field 1026 is always sent as "3".
		result.put("1026", "3");
		TradePacket[] packets = {new TradePacket(result.toBytes())};
		signRequest = new TradeRequest2(packets);
		registRequestListener(signRequest);
		sendRequest(signRequest, true);
	}
	
	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		PacketResponse2 r = (PacketResponse2) response;
		TradePacket packet = r.getPacket();
		if (TradePacket.checkResponse(packet, this)) {
			if (request == signRequest) {
				TradeResult result = TradeResult.parse(packet.getPayload());
				if (!result.isSuccess()) {
					promptTrade(result.getMessage());
				} else {
					// An empty result and a parsed list with no documents both end in the same
					// 未查询到相关协议 prompt.
					if (result.getRowCount() > 0) {
						// Only row 0 is read, and field 1867 passes through Functions.toSafeString
						// before it is split.
						ArrayList<SignDocument> signDocuments = parseDocuments(Functions.toSafeString(result.getString(0, "1867")));
						if (signDocuments.size() > 0) {
							Bundle bundle = new Bundle();
							bundle.putParcelableArrayList("document", signDocuments);
							startActivity(OfferRepurchaseDocumentMenu.class, bundle);	
						} else {
							promptTrade("未查询到相关协议");
						}
					} else {
						promptTrade("未查询到相关协议");
					}
				}
			}
		}
	}
	
	/**
	 * Parcelable holder for one document's four text fields, filled either by parseDocuments or
	 * from a Parcel.
	 */
	public static class SignDocument implements Parcelable {
		String docNo;
		String docName;
		String docDate;
		String docUrl;
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order must match the read order in the Parcel constructor; changing either
			// one would shift every field.
			dest.writeString(docNo);
			dest.writeString(docName);
			dest.writeString(docDate);
			dest.writeString(docUrl);
		}
		
		public SignDocument() {   
        }   
          
        protected SignDocument(Parcel in) {   
            this.docNo = in.readString();   
            this.docName = in.readString();
            this.docDate = in.readString();
            this.docUrl = in.readString();
        }   
      
        /**
         * The creator the platform uses to rebuild the list extra in the receiving activity.
         */
        public static final Parcelable.Creator<SignDocument> CREATOR = new Parcelable.Creator() {   
            public SignDocument createFromParcel(Parcel in) {   
                return new SignDocument(in);   
            }   
      
            public SignDocument[] newArray(int size) {   
                return new SignDocument[size];   
            }   
        };
	}
	
	private ArrayList<SignDocument> parseDocuments(String data) {
		ArrayList<SignDocument> signDocuments = new ArrayList<SignDocument>();
		// Splits on the control character with code 2, escaped for the regex; the limit of -1
		// keeps trailing empty fields so positions stay aligned.
		String[] str = data.split("\\" + String.valueOf((char) 2), -1);
		// Each group of four consecutive fields makes one document, and a trailing incomplete
		// group is dropped, so 9 fields give 2 documents; an empty string yields one field and
		// therefore no documents.
		int size = str.length/4;
		for (int i = 0; i < size; i++) {
			SignDocument signDocument = new SignDocument();
			signDocument.docNo = str[i*4+0];
			signDocument.docName = str[i*4+1];
			signDocument.docDate = str[i*4+2];
			signDocument.docUrl = str[i*4+3];
			signDocuments.add(signDocument);
		}
		return signDocuments;
	}
	
	@Override
	public boolean OnChildClick(View v) {
		// Tag 0 closes the screen; other tags are ignored, and false is returned in every case.
		int flag = (Integer) v.getTag();
		switch (flag) {
		case 0:
			finish();
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	public void createTitleObj(Context c, DzhHeader.TitleConfig t) {
		t.title = "查询";
		t.style = 40;
		t.listener = this;
	}
	
	@Override
	public void getTitle(DzhHeader h) {
		header = h;
	}
	
	@Override
	protected void changeLookFace(ThemeMode mode) {
		super.changeLookFace(mode);
		header.changeLookFace();
	}

	class MenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The label is read from the row's child_tv text view.
			TextView tv = (TextView)view.findViewById(R.id.child_tv);
			String menuName = tv.getText().toString();
			// Drops everything up to and including the first dot, so "3.历史成交" becomes "历史成交"; text
			// without a dot is kept whole, because indexOf returns -1.
			menuName = menuName.substring(menuName.indexOf(".") + 1);	
			onMenuSelected(menuName);
		}
		
	}
	
}
