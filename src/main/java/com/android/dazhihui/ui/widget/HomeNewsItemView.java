/*
 * Shows a titled home-screen news section: a header with a category name, a category icon, a
 * "more" button and a non-scrolling list whose rows come from a caller-supplied adapter. Callers
 * fill it through setNews, setMoreUrl and setListAdapter, and the "more" button opens
 * MoreNewsListScreen with the stored URL and title. Theme handling caches the last mode seen, so
 * checkTheme repaints only after the global AppConfig mode changes.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.MoreNewsListScreen;

public class HomeNewsItemView extends RelativeLayout {

	private View rootView, divider;
	private TextView nameText, moreButton;
	private NoScrollListView newsList;
	private String moreUrl;
	private Context context;
	private ImageView researchImage;

	//主题
	private ThemeMode theme;

	public HomeNewsItemView(Context context) {
		super(context);
		init(context);
	}

	public HomeNewsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context content) {
		this.context = content;
		LayoutInflater inflater = LayoutInflater.from(getContext().getApplicationContext());
		// Inflated with no parent and then attached by addView below, so the layout's root params
		// are not applied.
		rootView = inflater.inflate(R.layout.home_news_item, null);

		nameText = (TextView) rootView.findViewById(R.id.home_news_name);
		moreButton = (TextView) rootView.findViewById(R.id.home_news_more_button);
		divider = rootView.findViewById(R.id.divider);
		researchImage = (ImageView)rootView.findViewById(R.id.research_img);

		moreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openMoreNews();
			}
		});
		newsList = (NoScrollListView) rootView.findViewById(R.id.home_news_list);

		addView(rootView);
	}

	/**
	 * The extras carry the stored moreUrl, which stays null if setMoreUrl was never called, a
	 * fixed type of 1 and whatever title text is showing at click time.
	 */
	protected void openMoreNews() {
		Intent intent = new Intent(context, MoreNewsListScreen.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", moreUrl);
		bundle.putInt("type", 1);
		bundle.putString("name", nameText.getText().toString());
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public void setListAdapter(BaseAdapter adapter) {
		newsList.setAdapter(adapter);

	}

	/**
	 * The category becomes the header text, while name only picks the icon: "rdxw", "jbgg" and
	 * "jh" each have a drawable, and any other key falls back to R.drawable.none. name must be
	 * non-null because equals is called on it.
	 */
	public void setNews(String category, String name) {
		this.nameText.setText(category);
		if(name.equals("rdxw")){
			researchImage.setImageResource(R.drawable.blackfire);
		}else if(name.equals("jbgg")){
			researchImage.setImageResource(R.drawable.jbgg);
		}else if(name.equals("jh")){
			researchImage.setImageResource(R.drawable.chance);
		}else{
			researchImage.setImageResource(R.drawable.none);
		}


	}

	public void setMoreUrl(String url) {
		this.moreUrl = url;
	}

	//同步主题
	public void checkTheme(){
		// theme starts as null, so the first call always applies the theme and later calls repaint
		// only on a real mode change.
		if(theme!=AppConfig.getInstance().getThemeMode()){
			theme=AppConfig.getInstance().getThemeMode();
			applyTheme();
		}
	}

	public void setWhiteTheme(){
		theme=ThemeMode.WHITE;
		applyTheme();
	}

	public void applyTheme(){
		// The colours follow the global AppConfig mode, not the cached theme field.
		if(AppConfig.getInstance().getThemeMode()==ThemeMode.BLACK){
			divider.setBackgroundColor(0xFF13232C);
			nameText.setTextColor(0xFFD6E0ED);
			rootView.setBackgroundColor(0xFF262D38);
			moreButton.setTextColor(0xFF939495);
		}else{
			divider.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_grey));
			nameText.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text));
			rootView.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_white));
			moreButton.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text));
		}
		((BaseAdapter)(newsList.getAdapter())).notifyDataSetChanged();
	}

}
