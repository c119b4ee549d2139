/*
 * Swaps the inherited amount form for a list of the repo documents the launcher passed. The
 * parcelable list "document" gives both the names shown and, at the same index, the page that a
 * tapped row opens in the browser activity.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.screen.BrowserActivity;

import java.util.ArrayList;

/** The repo documents ("document", SignDocument list) by name, in place of the form; a name opens its page (docUrl) in the browser. */
public class OfferRepurchaseDocumentMenu extends OfferRepurchaseAdvanceActivity {

    @Override
    protected void showContract() {
        final ArrayList<OfferRepurchaseQueryMenu.SignDocument> documents = getIntent().getParcelableArrayListExtra("document");
        // Names are built in the list's own order, so a row's position is also its index in
        // documents.
        String[] names = new String[documents.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = documents.get(i).docName;
        }
        // Hiding both the amount field and the submit button leaves the screen as a list only,
        // with nothing on it that sends an order.
        amountEdit.setVisibility(View.GONE);
        findViewById(R.id.submit_btn).setVisibility(View.GONE);
        ListView list = (ListView) findViewById(R.id.list);
        list.setVisibility(View.VISIBLE);
        list.setAdapter(new StringListAdapter(this, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The click handler reads documents through its final capture, taking the document
                // at the tapped position.
                bundle.putString("nexturl", documents.get(position).docUrl);
                startActivity(BrowserActivity.class, bundle);
            }
        });
    }
}
