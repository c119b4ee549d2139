/*
 * Builds a vertical home-page news feed from a JSON reply. requestNews sends an HTTP request whose
 * reply arrives in handleResponse, which cuts any text before the first '[', parses the first
 * array element's "data" object, and caches the cut text under today's date. parseNews turns each
 * key of that object into a JpNewsVo and sorts them by sort value. It then rebuilds all child
 * views in that order: web modules for data type 2, self-stock views for show version 2, and list
 * modules of up to three rows for show version 1. The theme field is shared by setTheme,
 * applyTheme and the list adapters, which read it whenever a row is drawn.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.query.TradeConstants;
import com.android.dazhihui.ui.model.stock.JpNewsVo;
import com.android.dazhihui.ui.model.stock.NewsVo;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.HomeFragment;
import com.android.dazhihui.ui.screen.stock.NewsDetailInfo;
import com.android.dazhihui.ui.widget.HomeNewsItemView;
import com.android.dazhihui.ui.widget.HomeNewsWebView;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.CacheFileUtils;
import com.android.dazhihui.util.Functions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own network listener and handles only replies to the latest newsRequest, so a reply
 * to an earlier requestNews call is dropped.
 */
public class HomeNewsView extends LinearLayout implements ResponseListener{
	
	private ArrayList<JpNewsVo> newsList=new ArrayList<JpNewsVo>();
	private Context context;
	/**
	 * One adapter per list module, in display order, sized from listItemCount. setTheme treats a
	 * non-null value as a sign that the feed has been built.
	 */
	private NewsListAdapter newsAdapters[];
	private String currentUrl;
	private HttpRequest newsRequest;
	/**
	 * Computed once in init and used only as the cache key, so a view kept alive past midnight
	 * keeps caching under the earlier day.
	 */
	private String todayDate = null;
	private ThemeMode theme;
	/**
	 * True only for version type 8661. In that case self-stock and list views are kept white
	 * whatever theme is set.
	 */
	private boolean isSpecialEdition;
	/*存储自选股行*/
	int selfStockCount;
	/*列表行*/
	int listItemCount;
	String logTag="HomeNewsView";
	private HomeFragment homeFragment;
	/**
	 * Trimmed in parseNews to the views actually added, so refreshSelfStockData and applyTheme
	 * never meet empty slots.
	 */
	private SelfStockNewsView[] selfStockViews;

	public HomeNewsView(Context context) {
		this(context,null);
	}

	public HomeNewsView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public HomeNewsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		init();
	}



	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		isSpecialEdition = AppConfig.getVersionType() == 8661;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		todayDate = format.format(new Date(System.currentTimeMillis()));
	}

	public void setHomeFragment(HomeFragment homeFragment){
		this.homeFragment=homeFragment;
	}


	public void requestNews(String urlString){
		// Each call replaces newsRequest, which is the identity handleResponse checks against.
		newsRequest = new HttpRequest();
		newsRequest.setUrl(urlString);
		newsRequest.setResponseListener(this);
		NetworkManager.getInstance().sendRequest(newsRequest);
	}


	@Override
	public void handleResponse(Request request, Response response) {
		if (request == newsRequest) {
			// A null reply is ignored. Any other reply is cast as binary data.
			BinaryResponse binary = (BinaryResponse) response;
			if (binary == null) {
				return;
			}
			try {
				byte[] data = binary.getData();
				String result = new String(data, "UTF-8");
				// Drops any text before the first '['. If there is none, substring(-1) throws, the
				// catch below logs it, and the current views stay as they were.
				result = result.substring(result.indexOf("["));
				JSONArray jsonArray = new JSONArray(result);
				JSONObject jsonObject = jsonArray.getJSONObject(0).getJSONObject("data");
				parseNews(jsonObject);
				LinkedHashMap<String, String> fileContent = new LinkedHashMap<String, String>();
				// Caching happens only after parseNews returns, so a reply that fails to parse is
				// never cached.
				fileContent.put(todayDate, result);
				CacheFileUtils.saveCache(context, "/homeAdvertisingAddress.txt", fileContent);
			} catch (Exception e) {
				// Every failure here, whether decoding, parsing or building views, is only logged.
				Functions.printException(e);
			}
		}
	}

	@Override
	public void netException(Request request, Exception ex) {
		// Network errors and timeouts only log, and the last built feed stays on screen.
		Log.e(logTag,"请求新闻json异常");
	}

	@Override
	public void handleTimeout(Request request) {
		Log.e(logTag,"请求新闻json超时");
	}


	private void parseNews(JSONObject jsonObject) throws JSONException {
		// The list is rebuilt from scratch on each reply. The JSON key order does not matter,
		// because sortAndCount reorders the items by sort value.
		newsList.clear();

		Iterator<String> iterator = jsonObject.keys();
		while(iterator.hasNext()){
			String key = iterator.next();
			JSONObject jsonObj=jsonObject.getJSONObject(key);
			JpNewsVo newsVo=new JpNewsVo();
			// A module without "moreurl" makes getString throw JSONException, which aborts the
			// whole rebuild.
			newsVo.setCurrentUrl(jsonObj.getString("moreurl"));
			newsVo.decodeHome(jsonObj, key);
			newsList.add(newsVo);
		}
		sortAndCount();

		// The arrays are sized from counts that use the same dataType/showVer tests as the loop
		// below, so the indexes stay in bounds even when the version filter skips modules.
		newsAdapters=new NewsListAdapter[listItemCount];
		// Old children are removed so that repeated replies do not stack duplicate modules.
		removeAllViews();
		selfStockViews=new SelfStockNewsView[selfStockCount];
		int selfPosition=0;
		int listPosition=0;
		LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A 10 dp top gap for every module. The same params object is reused for each addView.
		layoutParams.topMargin = Functions.dip2px(context,10);
		for(int index = 0; index < newsList.size(); index++){
			JpNewsVo vo = newsList.get(index);
			int dataType=vo.getDataType();
			String sortKey=vo.getKey();
			if(AppConfig.getVersionType()== 8650){
				// 该版本只显示编号在1000到2000之间或特别指定的模块
				if((Functions.parseInt(sortKey)<1000 || Functions.parseInt(sortKey)>2000)
						&& !Functions.isAllowedNewsKey(sortKey)){
					continue;
				}
			}
			// Type 2 modules become embedded web pages, added only when the resource flag or
			// version 8650 allows. sortAndCount does not count them.
			if (dataType == 2) {
				if(getResources().getBoolean(R.bool.isSupportYoupin)||
						AppConfig.getVersionType()== 8650) {
					// After the loop, currentUrl holds only the last web module's URL.
					currentUrl = vo.getCurrentUrl();
					if(TradeManager.isLoggedIn() && TradeManager.accountType == 0
							&& AppConfig.getVersionType() == 8650) {
						// The id is appended with '&', which relies on the module URL already
						// carrying a query string.
						currentUrl += "&custid=" + TradeConstants.custId;
					}

					HomeNewsWebView webView = new HomeNewsWebView(context);
					webView.setWebUrl(currentUrl);
					webView.refreshTheme();
					addView(webView, layoutParams);
				}
			} else {
				// Show version 2 adds a self-stock view and 1 adds a list module. Any other value
				// adds nothing.
				if(vo.getShowVer() == 2){
					selfStockViews[selfPosition] = new SelfStockNewsView(context);
					addView(selfStockViews[selfPosition++], layoutParams);
				}else if(vo.getShowVer() == 1){
					newsAdapters[listPosition]=new NewsListAdapter();
					newsAdapters[listPosition].setData(vo.getDataList(),vo.getColumnName());
					HomeNewsItemView itemView=new HomeNewsItemView(context);
					itemView.setNews(vo.getColumnName(),vo.getKey());
					itemView.setListAdapter(newsAdapters[listPosition]);
					itemView.setMoreUrl(vo.getCurrentUrl());
					itemView.checkTheme();
					addView(itemView,layoutParams);
					listPosition++;
				}
			}
		}
		// Trims to the views actually created. With the 8650 filter fewer than selfStockCount may
		// be added, and the unused tail would otherwise stay null.
		selfStockViews = Arrays.copyOf(selfStockViews, selfPosition);
		// Self-stock views fetch their data only once they are in the layout. They receive
		// homeFragment, which is null unless setHomeFragment was called before the reply.
		refreshSelfStockData();
		// Only self-stock views are themed here. List and web views theme themselves as they are
		// built.
		applyTheme();
	}

	/**
	 * Does nothing before the first parse or when the feed has no self-stock module.
	 */
	public void refreshSelfStockData() {
		if (selfStockViews == null || selfStockViews.length == 0)
			return;

		for (SelfStockNewsView selfStockView: selfStockViews) {
			selfStockView.requestSelfNews(homeFragment);
		}
	}

	private void applyTheme() {
		if (selfStockViews != null && selfStockViews.length > 0) {
			for (SelfStockNewsView selfStockView: selfStockViews) {
				if (isSpecialEdition) {
					selfStockView.applyTheme(ThemeMode.WHITE);
				} else {
					// theme is null until setTheme has been called.
					selfStockView.applyTheme(theme);
				}
			}
		}
	}

	//以sort字段进行排序。
	private void sortAndCount() {
		listItemCount=0;
		selfStockCount=0;

		// Ascending by sort value, e.g. sorts 3, 1, 2 give 1, 2, 3. Collections.sort is stable, so
		// equal values keep the key iteration order.
		Collections.sort(newsList,new Comparator(){
			@Override
			public int compare(Object obj1, Object obj2) {
				JpNewsVo a=(JpNewsVo)obj1;
				JpNewsVo b=(JpNewsVo)obj2;
				return compareSort(a,b);
			}

			public int compareSort(JpNewsVo obj1,JpNewsVo obj2) {
				int sort1=obj1.getSort();
				int sort2=obj2.getSort();
				return sort1-sort2;
			}
		});

		// 统计列表数目和自选股数目
		for (JpNewsVo vo: newsList) {
			// Web modules of type 2 are left out of both counts, matching the branches in
			// parseNews.
			if (vo.getDataType() != 2 && vo.getShowVer() == 1) {
				listItemCount++;
			} else if (vo.getDataType() != 2 && vo.getShowVer() == 2) {
				selfStockCount++;
			}
		}
	}
	
	/**
	 * 新闻列表的Adapter类
	 *
	 */
	class NewsListAdapter extends BaseAdapter{
		private List<NewsVo> newsItems;
		private boolean hasLoaded=false;
		private String columnName;

		@Override
		public int getCount() {
			if(newsItems==null){
				return 0;
			}
			// Caps the rows at three, e.g. 5 items show 3 and 2 items show 2.
			if(newsItems.size()<=3){
				return newsItems.size();
			}
			return 3;
		}

		@Override
		public Object getItem(int position) {
			// A position past the list returns null rather than throwing.
			if(newsItems!=null && newsItems.size()>position){
				return newsItems.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder{
			private TextView titleView;
			private TextView summaryView;
			private TextView timeView;
			private View dividerView;
			ImageView newsImage;
		}

		public void setData(List<NewsVo> newsItems,String columnName) {
			this.newsItems=newsItems;
			// Two column names are swapped for display names that are later passed to the detail
			// screen. Any other name, including null, passes through unchanged.
			if(columnName!=null && columnName.equalsIgnoreCase("当日股票推荐")){
				this.columnName="个股聚焦";
			}else if(columnName!=null && columnName.equalsIgnoreCase("交易所报告")) {
				this.columnName="行业研究";
			}else{
				this.columnName=columnName;
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rootView=null;
			// An out-of-range position or a missing list returns a null view.
			if(newsItems != null && position < newsItems.size()){
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.ui_home_viewpoint_item,null);
					holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
					holder.summaryView = (TextView) convertView.findViewById(R.id.tvSummary);
					holder.newsImage = (ImageView) convertView.findViewById(R.id.newsRightImg);
					holder.timeView = (TextView) convertView.findViewById(R.id.noticetime);
					holder.dividerView = convertView.findViewById(R.id.custom_divider);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Colours follow the outer theme field at draw time, so a theme change reaches a
				// row only when it is next drawn.
				if(theme==ThemeMode.WHITE){
					holder.dividerView.setBackgroundColor(getResources().getColor(R.color.browser_item_selected));
					holder.titleView.setTextColor(0xff343434);
					convertView.setBackgroundResource(R.drawable.bg_white);
				}else{
					holder.dividerView.setBackgroundColor(0xff13232c);
					holder.titleView.setTextColor(0xffb4bfcc);
					convertView.setBackgroundResource(R.drawable.function_icon_selector);
				}

				// Hidden only for the last entry of the whole item list, compared against
				// newsItems.size() rather than getCount().
				if(position == newsItems.size() - 1) {
					holder.dividerView.setVisibility(View.INVISIBLE);
				}else{
					holder.dividerView.setVisibility(View.VISIBLE);
				}

				// Cleared first so a recycled row never keeps the previous item's picture. It is
				// shown again, with a placeholder until ImageLoader finishes, only for a non-empty
				// image URL.
				holder.newsImage.setImageBitmap(null);
				holder.newsImage.setVisibility(View.GONE);
				String url = newsItems.get(position).getImgUrl();
				if ((url != null) && !(url.length() <= 0)) {
					holder.newsImage.setVisibility(View.VISIBLE);
					holder.newsImage.setImageResource(R.drawable.news_default_img);
					ImageLoader.getInstance(context).loadImage(url, holder.newsImage);
				}

				holder.titleView.setText(newsItems.get(position).getTitle());

				String summary = newsItems.get(position).getSummary();
				if (TextUtils.isEmpty(summary)) {
					holder.summaryView.setVisibility(View.GONE);
				}else {
					holder.summaryView.setVisibility(View.VISIBLE);
					holder.summaryView.setText(summary);
				}

				String time = newsItems.get(position).getTime();

				try {
					// Times from today show as HH:mm and other days as MM-dd HH:mm. Unparseable
					// text is shown raw. A null time lands in the silent catch and leaves the
					// recycled row's old text.
					Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
					DateFormat newsFormat=new SimpleDateFormat("MM-dd HH:mm");
					if(DateUtils.isToday(date.getTime())){
						newsFormat=new SimpleDateFormat("HH:mm");
					}
					holder.timeView.setText(newsFormat.format(date));
				} catch (ParseException e) {
					holder.timeView.setText(time);
				} catch (Exception e) {

				}

				// The listener is replaced on each bind so the captured position matches this row.
				// Items without a URL do nothing on click.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if((newsItems.get(position).getUrl()!=null)&&!(newsItems.get(position).getUrl().equals(""))){
							NewsDetailInfo.startNewsDetail(context,newsItems.get(position).getUrl(), "", newsItems.get(position).getTitle(), columnName,
									newsItems.get(position).getOrigins(), "", "");
						}
					}
				});
				rootView =  convertView;
			}
			return rootView;
		}
	}

	/**
	 * Stores the theme for the adapters and applyTheme, and re-themes the built children. Before
	 * the first parse only the background changes. The special edition keeps self-stock and list
	 * views white and skips web views.
	 */
	public void setTheme(ThemeMode theme) {
		this.theme=theme;
		if(newsAdapters!=null && getChildCount()>0) {
			for(int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (isSpecialEdition) {
					if (child instanceof SelfStockNewsView) {
						SelfStockNewsView selfStockView = (SelfStockNewsView)child;
						selfStockView.applyTheme(ThemeMode.WHITE);
					} else if (child instanceof HomeNewsItemView) {
						((HomeNewsItemView)child).setWhiteTheme();
					}
				} else {
					if(child instanceof SelfStockNewsView) {
						SelfStockNewsView selfStockView = (SelfStockNewsView)child;
						selfStockView.applyTheme(theme);
					}else if(child instanceof HomeNewsItemView){
						((HomeNewsItemView)child).checkTheme();
					}else if (child instanceof HomeNewsWebView){
						((HomeNewsWebView)child).refreshTheme();
					}
				}
			}
		}
		// BLACK uses a dark fill except in the special edition. Every other theme uses the
		// browser_item_selected colour.
		if (theme == ThemeMode.BLACK) {
			if (isSpecialEdition) {
				this.setBackgroundColor(getResources().getColor(R.color.browser_item_selected));
			} else {
				this.setBackgroundColor(0xff18222d);
			}
		} else {
			this.setBackgroundColor(getResources().getColor(R.color.browser_item_selected));
		}

	}
}
