/*
 * One screen switches between two lists: the meetings loaded at start and, after a tap, that
 * meeting's proposals with a vote form under them. Whether proposals is null decides the mode for
 * taps, back presses and the title. Replies are routed by comparing them against the three kept
 * request objects.
 */
package com.android.dazhihui.ui.delegate.screen.trade.vote;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.TradeFormActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 网络投票: the shareholder meetings of the customer's holdings (12820, 1026 = 0; with extra "TYPE" 2 an
 * independent director's solicitation 独立董事征集投票, 1026 = 1), a meeting's proposals with the customer's
 * vote on each (12822), and the vote on the proposal chosen (12824, 1026: 1 同意, 2 反对, 3 弃权). No code
 * names these function numbers: they are chosen, and the trade stand-in answers them.
 */
public class VoteListMenu extends TradeFormActivity {
    /**
     * Index order matches the vote codes: position i is sent as 1026 = i + 1, and a stored code c
     * is shown as CHOICES[c - 1]; for example 反对 is index 1 and code 2.
     */
    private static final String[] CHOICES = {"同意", "反对", "弃权"};
    private DzhHeader header;
    private ListView list;
    private View form;
    private TextView proposalText;
    private RadioGroup choiceGroup;
    /** The meetings (12820) and, while one is open, its proposals (12822; null while the meetings show). */
    private TradeResult meetings;
    private TradeResult proposals;
    private int meeting;
    private int proposal;
    private TradeRequest2 meetingRequest;
    private TradeRequest2 proposalRequest;
    private TradeRequest2 voteRequest;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        showForm(R.layout.vote_layout);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        list = (ListView) findViewById(R.id.vote_list);
        form = findViewById(R.id.vote_form);
        proposalText = (TextView) findViewById(R.id.vote_proposal);
        choiceGroup = (RadioGroup) findViewById(R.id.vote_choice);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the meetings show, a tap opens that meeting, resets the proposal to the
                // first row and clears the old choice; while the proposals show, a tap only
                // selects the proposal to vote on.
                if (proposals == null) {
                    meeting = position;
                    proposal = 0;
                    choiceGroup.clearCheck();
                    requestProposals();
                } else {
                    proposal = position;
                    proposalText.setText(proposalRow(position));
                }
            }
        });
        // Solicitation mode (TYPE 2) sends 1026 = 1 and ordinary meetings send 0; later requests
        // reuse 1026 for the vote choice instead.
        meetingRequest = send(TradeManager.createRequest("12820").put("1026", isSolicitation() ? "1" : "0"));
    }

    private boolean isSolicitation() {
        return extras.getInt("TYPE") == 2;
    }

    @Override
    protected String title() {
        return getString(isSolicitation() ? R.string.TradeMenu_Independent : R.string.TradeMenu_VoteShareholderMeeting);
    }

    private void requestProposals() {
        // Keyed by the open meeting's 6021, so meetings must have loaded and meeting must be a
        // valid row.
        proposalRequest = send(TradeManager.createRequest("12822").put("6021", meetings.getString(meeting, "6021")));
    }

    private void showMeetings() {
        // Clearing proposals is what puts the click listener and onBackPressed back into meeting
        // mode.
        proposals = null;
        form.setVisibility(View.GONE);
        header.setTitle(title());
        String[] rows = new String[meetings.getRowCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = meetings.getString(i, "1037") + "(" + meetings.getString(i, "1036") + ")\n"
                    + meetings.getString(i, "6022") + "\n投票截止：" + meetings.getString(i, "1038");
        }
        list.setAdapter(new StringListAdapter(this, rows));
    }

    private String proposalRow(int i) {
        String choice = proposals.getString(i, "1026", "");
        return proposals.getString(i, "6020") + " " + proposals.getString(i, "6022")
                + (choice.isEmpty() ? "" : "  已投：" + CHOICES[Integer.parseInt(choice) - 1]);
    }

    private void showProposals() {
        header.setTitle(meetings.getString(meeting, "6022"));
        String[] rows = new String[proposals.getRowCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = proposalRow(i);
        }
        list.setAdapter(new StringListAdapter(this, rows));
        form.setVisibility(rows.length > 0 ? View.VISIBLE : View.GONE);
        // After a vote, the re-fetched list keeps the same proposal index, so the form shows that
        // row with its new vote; the bound check covers a shorter list.
        if (proposal < rows.length) {
            proposalText.setText(rows[proposal]);
        }
    }

    /** Asks to confirm the vote on the chosen proposal; refused without a choice. */
    @Override
    protected void submit() {
        int checked = choiceGroup.getCheckedRadioButtonId();
        if (checked == View.NO_ID) {
            promptTrade("请选择投票意见。");
            return;
        }
        // The choice is the checked button's position in the group, so the radio buttons must stay
        // in CHOICES order for the dialog and the sent code to agree.
        final int choice = choiceGroup.indexOfChild(findViewById(checked));
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("投票确认");
        dialog.setTableData(DialogModel.create().add("股东账号:", meetings.getString(meeting, "1019"))
                .add("证券代码:", meetings.getString(meeting, "1036"))
                .add("议案:", proposals.getString(proposal, "6020") + " " + proposals.getString(proposal, "6022"))
                .add("投票意见:", CHOICES[choice]).getTableList());
        dialog.setContentText("是否确认投票？");
        dialog.setRightButton("确认", new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                // Sent only from the confirm button. It combines the meeting row's account type,
                // account, code and key with the proposal's 6020 and the 1-based choice.
                voteRequest = send(TradeManager.createRequest("12824").put("1021", meetings.getString(meeting, "1021"))
                        .put("1019", meetings.getString(meeting, "1019")).put("1036", meetings.getString(meeting, "1036"))
                        .put("6021", meetings.getString(meeting, "6021")).put("6020", proposals.getString(proposal, "6020"))
                        .put("1026", String.valueOf(choice + 1)));
            }
        });
        dialog.setLeftButton("取消", null);
        dialog.showInActivity(this);
    }

    @Override
    protected void onReply(Request request, TradeResult result) {
        if (request == meetingRequest) {
            meetings = result;
            showMeetings();
        } else if (request == proposalRequest) {
            proposals = result;
            showProposals();
        } else if (request == voteRequest) {
            // Reports the order number 1042, then reloads the proposals so the voted row shows its
            // new choice.
            promptTrade("投票已提交，委托编号：" + result.getString(0, "1042"));
            requestProposals();
        }
    }

    @Override
    public void onBackPressed() {
        if (proposals != null) {
            showMeetings();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean OnChildClick(View view) {
        // Header tag 0 goes through onBackPressed, so from the proposals it first returns to the
        // meetings.
        if ((Integer) view.getTag() == 0) {
            onBackPressed();
        }
        return false;
    }
}
