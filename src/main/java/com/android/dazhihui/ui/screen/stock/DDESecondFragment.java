package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

/** The DDX page of the self-stock money screen: the A shares or plates ranked by DDX, showing it. */
public class DDESecondFragment extends StockSecondFragment {
	public DDESecondFragment() {
		sortId = SORT_DDX;
		fieldFlag = FIELDS_DDX;
	}

	public static DDESecondFragment newInstance(Bundle args) {
		return withArguments(new DDESecondFragment(), args);
	}
}
