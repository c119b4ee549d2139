/*
 * Builds a list of agreements inside a BaseDialog and gates its confirm button. onPostUpdate adds
 * an optional summary, one clickable 《title》 row per agreement and, when checkRequired is set, an
 * agree box. Tapping a row marks it in read and opens its text in a second BaseDialog.
 * onButtonClick refuses confirm with a toast until the box is ticked and, when readRequired is
 * set, until every row has been opened. The setters take effect only if they are called before
 * onBindViews and onPostUpdate read them.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;

/**
 * A BaseDialog that lists agreements: each title opens its text, and the confirm button can ask
 * that every agreement be opened (read) and the agree box be ticked first.
 */
public class AgreementDialog extends BaseDialog {
	private String summary;
	private String[] titles;
	private String[] contents;
	private boolean[] read;
	private boolean checkRequired;
	private boolean readRequired;
	private String agreeText;
	private String uncheckedTip;
	private String unreadTip;
	private boolean showClose;
	private CheckBox agreeBox;

	/** checked[i] marks agreement i as already read. */
	public void setAgreementItems(Context context, String[] titles, String[] contents, boolean[] checked) {
		this.titles = titles;
		this.contents = contents;
		// Copied, so that marking rows as read never writes into the caller's array. read is
		// indexed by title position when a row is tapped.
		this.read = checked.clone();
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setCheckRequired(boolean required) {
		this.checkRequired = required;
	}

	public void setReadRequired(boolean required) {
		this.readRequired = required;
	}

	public void setAgreeText(String text) {
		this.agreeText = text;
	}

	public void setUncheckedTip(String tip) {
		this.uncheckedTip = tip;
	}

	public void setUnreadTip(String tip) {
		this.unreadTip = tip;
	}

	/** The close button in the corner. */
	public void setShowClose(boolean show) {
		this.showClose = show;
	}

	/** Whether the back key may close the dialog. */
	public void setBackCancelable(boolean cancelable) {
		setCancelable(cancelable);
	}

	@Override
	public void onBindViews(View view) {
		View close = view.findViewById(R.id.cancel_style3);
		// The close button is shown only when setShowClose(true) came first and the layout has
		// one; otherwise it keeps its layout's visibility.
		if (close != null && showClose) {
			close.setVisibility(View.VISIBLE);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	@Override
	public void onPostUpdate() {
		// With no titles nothing is added, not even the summary or the agree box, so agreeBox
		// stays null and checkRequired cannot block confirm.
		if (titles == null || titles.length == 0) {
			return;
		}
		Context context = getActivity();
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		if (!TextUtils.isEmpty(summary)) {
			TextView summaryView = new TextView(context);
			summaryView.setText(summary);
			list.addView(summaryView);
		}
		for (int i = 0; i < titles.length; i++) {
			final int index = i;
			TextView item = new TextView(context);
			item.setText("《" + titles[i] + "》");
			item.setTextColor(getResources().getColor(R.color.approriateness_blue));
			item.setPadding(0, 12, 0, 12);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opening a row marks it as read even if its detail is closed at once; nothing
					// here unmarks it.
					read[index] = true;
					BaseDialog detail = new BaseDialog();
					detail.setTitle(titles[index]);
					// A title with no matching content shows empty text instead of indexing past
					// the end of contents.
					detail.setContentText(index < contents.length ? contents[index] : "");
					detail.setRightButton(getString(R.string.confirm), null);
					detail.showInActivity(getActivity());
				}
			});
			list.addView(item);
		}
		if (checkRequired) {
			agreeBox = new CheckBox(context);
			agreeBox.setText(agreeText != null ? agreeText : "");
			list.addView(agreeBox);
		}
		contentLayout.addView(list);
	}

	@Override
	public void onButtonClick(View view) {
		if (view.getId() == R.id.confirm || view.getId() == R.id.confirm1_style2) {
			// Only the two confirm buttons are checked; any other button goes straight to
			// BaseDialog. The box is checked first, so when both rules are unmet the user sees
			// uncheckedTip.
			if (checkRequired && agreeBox != null && !agreeBox.isChecked()) {
				refuse(uncheckedTip);
				return;
			}
			if (readRequired && read != null) {
				// Example: with read = {true, false} and readRequired set, confirm is refused with
				// unreadTip until row 1 is opened.
				for (boolean r : read) {
					if (!r) {
						refuse(unreadTip);
						return;
					}
				}
			}
		}
		super.onButtonClick(view);
	}

	private void refuse(String tip) {
		// A null or empty tip still refuses confirm, only without a toast.
		if (!TextUtils.isEmpty(tip)) {
			Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
		}
	}
}
