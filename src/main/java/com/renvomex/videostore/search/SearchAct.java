/*
 * Runs the search screen, which has a default view with hot keywords and saved search history, and
 * a relation view that replaces it while the input box holds text. Typing triggers
 * afterTextChanged, which swaps the views and queues a keyword-tip request; relationListener
 * merges the reply with up to two matching local history entries. Hot keywords come from a request
 * queued in onCreate, and a SharedPreferences cache is used when the reply is empty, the last pick
 * is under ten minutes old, or the request fails. Every path that starts a search hides the
 * keyboard, opens SearchResultActivity with request code 100, renews the static searchSessionId
 * and writes the keyword to SearchHistoryDao. isReturningFromResult is set in onActivityResult and
 * saved across recreation, and it tells onResume whether to keep the typed text or reset to the
 * default view.
 */
package com.renvomex.videostore.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BaseAct;
import com.renvomex.videostore.db.SearchHistoryDao;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.view.FlowLayout;
import com.renvomex.videostore.view.SokuListView;
import com.youku.analytics.utils.Tools;
import com.renvomex.videostore.SokuApp;

import java.util.ArrayList;
import java.util.Random;

/**
 * 搜索页面：默认页展示热词和搜索历史，输入关键字后展示关联搜索结果。
 */
public class SearchAct extends BaseAct implements OnClickListener {
	
	/**
	 * 关联结果中最多取用的本地历史条数。
	 */
	private static final int MAX_HISTORY = 2;
	
	/**
	 * Time of the last random hot-keyword pick, in milliseconds. It is static, so every instance
	 * in the process shares it, and the first reply after start (value 0) always passes the
	 * ten-minute check.
	 */
	private static long lastHotRefreshTime = 0l;
	
	/**
	 * Session id for the current search: the value from Tools.getRGUID joined as text with the
	 * current millisecond time. It is reassigned each time a search is launched from this screen
	 * or through onSearchStarted.
	 */
	public static String searchSessionId;
	
	
	View relationLayout;//关联搜索结果的布局
	View defaultLayout;//搜索主布局
	ScrollView defaultScrollView;
	private SokuListView relationListView;//展示关联结果
	SearchHistoryAdapter relationAdapter;
	ArrayList<SearchItem> relationResults;//展示的关联结果
	/**
	 * Cleared and refilled together with relationResults in relationListener, so it holds only the
	 * local entries placed by the latest reply.
	 */
	private ArrayList<SearchItem> relationDisplayed;//已取用的本地历史，用于去重
	
	EditText searchEdit;
	TextView historyTitleView;
	SokuListView historyListView;
	SearchHistoryAdapter historyAdapter;
	ArrayList<SearchItem> historyList;
	View historyFooterView;
	
	TextView menuButton;
	private ImageView backButton;
	ImageView historyIcon;
	ImageView historyCleanButton;

	//标记是否从其他Activity返回搜索Activity
	private boolean isReturningFromResult;
	//标志已经运行到onResume方法
	private boolean hasResumed;
	
	/**
	 * Passed as the first argument to every SearchHistoryDao.saveSearchHistory call in this class.
	 */
	PinyinFormatter dbHelper;
	
	private TextView hotTitleView;
    private FlowLayout hotFlowLayout;
	/**
	 * Up to ten keywords from the latest hot-keyword reply. Random picking moves entries out of
	 * this list into hotKeywords.
	 */
	private ArrayList<String> keywordPool;
	/**
	 * Keywords chosen for display, which saveHotKeywords writes to the cache.
	 */
	private ArrayList<String> hotKeywords;
	private Random random;
	
	/**
	 * Four chip backgrounds. Each new chip gets a random one that differs from the chip before it,
	 * which is tracked by lastHotBackground.
	 */
	private int[] hotBackgrounds = new int[]{
			R.drawable.bt_hot_search_style1,
			R.drawable.bt_hot_search_style2,
			R.drawable.bt_hot_search_style3,
			R.drawable.bt_hot_search_style4
	};
	
	/**
	 * -1 means no background has been used yet, so the next chip may draw from all four.
	 */
	private int lastHotBackground = -1;

	/**
	 * Restores the returning flag and queues the hot-keyword request with hotWordsListener and
	 * hotWordsErrorListener as its callbacks. It then loads saved history, finds the views, and
	 * installs the list, text and editor listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//恢复保存的状态
		if (savedInstanceState != null) {
			// Restores the flag written by onSaveInstanceState, so a recreated screen still treats
			// the next onResume as a return from a result.
			isReturningFromResult = savedInstanceState.getBoolean("mIsActivityResult");
		}
		
		setContentView(R.layout.act_search);
		random = new Random();//随机推荐热词
		com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(SokuApi.hotKeywordsUrl(),
				hotWordsListener, hotWordsErrorListener, (byte) 0);
		RequestManager.getInstance().addToQueue(request);//进入主页面就发送请求，拿到最新热词
		
		if (relationResults == null) {
			relationResults = new ArrayList<SearchItem>();
		}
		if(relationDisplayed == null){
			relationDisplayed = new ArrayList<SearchItem>();
		}
		
		dbHelper = PinyinFormatter.getInstance();
		
		//加载历史记录
		historyList = SearchHistoryDao.getAllSearchHistory();
		// A null from the DAO becomes an empty list, so the size checks and the adapter below
		// never receive null.
		if (historyList == null) 
			historyList = new ArrayList<SearchItem>();
		
		if(keywordPool==null){
			keywordPool = new ArrayList<String>();
		}
		
		if(hotKeywords==null){
			hotKeywords = new ArrayList<String>();
		}		
		
		relationLayout = findViewById(R.id.search_relation_layout);
		defaultLayout = findViewById(R.id.search_default_layout);
		defaultScrollView = (ScrollView) findViewById(R.id.search_default_scrollview);
		historyListView = (SokuListView) findViewById(R.id.search_default_history_listview);//history
		historyListView.expand();
		
		hotTitleView = (TextView) findViewById(R.id.search_default_hot_textview);
		historyTitleView = (TextView)findViewById(R.id.search_default_history_textview);
		hotFlowLayout = (FlowLayout)findViewById(R.id.search_default_hot_flowlayout);
		hotFlowLayout.startAnimation(AnimationUtils.loadAnimation(SearchAct.this, R.anim.search_result_show));
		// The footer row acts as the clear-history button. It is added before setAdapter, which
		// older ListView versions require for footers.
		historyFooterView = LayoutInflater.from(SearchAct.this).inflate(R.layout.search_history_footerview, null);
		historyListView.addFooterView(historyFooterView);
		historyFooterView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears both the in-memory list and the stored history. With an empty list the
				// DAO is not called, but the section is still hidden.
				if (historyList.size() > 0) {
					ListUtils.clear(historyList);
					SearchHistoryDao.clearSearchHistory();//删除历史			
				}
				if (historyAdapter != null) {
					historyAdapter.setItems(historyList);
					historyTitleView.setVisibility(View.GONE);
					historyListView.setVisibility(View.GONE);
					historyFooterView.setVisibility(View.GONE);
				}
			}
		});
		// The adapter receives historyList itself. Later code replaces the field with fresh DAO
		// lists and hands them over through setItems.
		historyAdapter = new SearchHistoryAdapter(SearchAct.this, historyList);
		historyAdapter.setListener(historyChangeListener);
		historyListView.setAdapter(historyAdapter);
		
		// The history title, list and footer are shown only when at least one entry exists, and
		// these three views are toggled together everywhere in this class.
		if (historyList != null && historyList.size() > 0) {
			historyTitleView.setVisibility(View.VISIBLE);
			historyListView.setVisibility(View.VISIBLE);
			historyFooterView.setVisibility(View.VISIBLE);
		} else {
			historyTitleView.setVisibility(View.GONE);
			historyListView.setVisibility(View.GONE);
			historyFooterView.setVisibility(View.GONE);
		}
		
		// 设置搜索历史ListItem点击事件
		historyListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
				// pos equals historyList.size() when the footer row is tapped. That row has its
				// own click listener, so it is skipped here.
				if (pos < historyList.size()) {
					
					View view = getCurrentFocus();
					if (view != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					Intent search = new Intent(SearchAct.this, SearchResultActivity.class);
					// The keyword extra is added only for a non-empty title; without it,
					// SearchResultActivity is still started.
					if (historyList.get(pos) != null && historyList.get(pos).getTitle().length() > 0 ) {
						search.putExtra("search_keyword", historyList.get(pos).getTitle());
					}
					startActivityForResult(search, 100);
					
					//保存本次搜索session id
					searchSessionId = Tools.getRGUID(SearchAct.this) + System.currentTimeMillis();
					// 更新数据库中的搜索历史
					if (historyList.get(pos) != null && historyList.get(pos).getTitle().length() > 0) {
						// Saves the picked entry again with the current time, carrying over its
						// stored author, summary, url and type.
						SearchHistoryDao.saveSearchHistory(dbHelper,
								historyList.get(pos).getTitle(), 
								System.currentTimeMillis(),
								historyList.get(pos).getAuthor(),
								historyList.get(pos).getSummary(),
								historyList.get(pos).getUrl(),
								historyList.get(pos).getType());
					}
				}
			}
		});
		
		//关联搜索结果列表
		relationListView = (SokuListView) findViewById(R.id.search_relation_listview);
		// Shares relationResults with the adapter. The listeners below clear and refill that list
		// and then call setItems.
		relationAdapter = new SearchHistoryAdapter(SearchAct.this, relationResults);
		//设置关联搜索结果监听事件
		relationListView.setAdapter(relationAdapter);
		relationListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
				// Ignores positions past the end of the list, as the history list does.
				if (pos < relationResults.size()) {
					View view = getCurrentFocus();
					if (view != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					Intent search = new Intent(SearchAct.this, SearchResultActivity.class);
					if (relationResults.get(pos) != null && relationResults.get(pos).getTitle().length() > 0) {
						search.putExtra("search_keyword", relationResults.get(pos).getTitle());
					}
					startActivityForResult(search, 100);
					
					// 保存本次搜索session id
					searchSessionId = Tools.getRGUID(SearchAct.this) + System.currentTimeMillis();
					//更新数据库中的搜索历史
					if (relationResults.get(pos) != null && relationResults.get(pos).getTitle().length() > 0) {
						SearchHistoryDao.saveSearchHistory(dbHelper,
								relationResults.get(pos).getTitle(), 
								System.currentTimeMillis(),
								relationResults.get(pos).getAuthor(),
								relationResults.get(pos).getSummary(),
								relationResults.get(pos).getUrl(),
								relationResults.get(pos).getType());
					}
				}
			}
		});

		historyIcon = (ImageView) findViewById(R.id.search_history_icon);
		backButton = (ImageView) findViewById(R.id.search_header_back);
		backButton.setOnClickListener(this);
		menuButton = (TextView) findViewById(R.id.search_header_menu);
		menuButton.setOnClickListener(this);
		historyCleanButton = (ImageView) findViewById(R.id.search_history_clean);
		historyCleanButton.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.search_history_edittext);
		//搜索输入框改变事件监听
		searchEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The trimmed text decides the mode. Non-empty text shows the relation view and
				// requests tips; empty text, including text of only spaces, returns to the default
				// view.
				String str = s.toString().trim();
				if (str.length() > 0) {
					// 保存编辑框中输入的关键字
					relationAdapter.setKeyword(str);
					// 清空关联结果并请求新的关联结果
					ListUtils.clear(relationResults);
					// The list is emptied and pushed to the adapter before the request, so tips
					// for the previous text disappear at once until the reply for this text
					// refills it.
					if(relationAdapter != null){
						relationAdapter.setItems(relationResults);
					}
					// Each change queues a new tip request for the trimmed text. relationListener
					// drops replies for older text by comparing their q field.
					com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(SokuApi.keywordTipUrl(str),
							                                relationListener,
							                                relationErrorListener,
							                                (byte) 0);
					RequestManager.getInstance().addToQueue(request);
					historyIcon.setVisibility(View.GONE);
					historyCleanButton.setVisibility(View.VISIBLE);
					//切换到关联布局
					if (relationLayout != null) {
						relationLayout.setVisibility(View.VISIBLE);			
					}
					if (defaultLayout != null) {
						defaultLayout.setVisibility(View.GONE);		
					}
					// The menu button's background shows whether there is text to search.
					menuButton.setBackgroundResource(R.drawable.sousuo_sousuo);
				} else {
					menuButton.setBackgroundResource(R.drawable.sousuo_sousuo2);
					historyCleanButton.setVisibility(View.GONE);
					historyIcon.setVisibility(View.VISIBLE);
					//切换回主页布局
					if (relationLayout != null) {
						relationLayout.setVisibility(View.GONE);			
					}
					if (defaultLayout != null) {
						defaultLayout.setVisibility(View.VISIBLE);	
						defaultScrollView.scrollTo(0, 0);
					}
					//刷新展示历史搜索记录
					historyList = SearchHistoryDao.getAllSearchHistory();
					if (historyList != null && historyList.size() > 0) {
						historyTitleView.setVisibility(View.VISIBLE);
						historyListView.setVisibility(View.VISIBLE);
						historyFooterView.setVisibility(View.VISIBLE);
					} else {
						historyTitleView.setVisibility(View.GONE);
						historyListView.setVisibility(View.GONE);
						historyFooterView.setVisibility(View.GONE);
					}
					//刷新历史列表
					if (historyAdapter != null && historyList != null) {
						historyAdapter.setItems(historyList);
					}
				}
			}
		});
		
		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the search action and an unspecified action start a search. Returning true
                // consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                	performSearch(searchEdit.getText().toString().trim());
                    return true;
                }
                return false;
			}
		});
	}
	
	/**
	 * Starts a search for already-trimmed text, or shows a toast when it is empty. Typed searches
	 * are saved with a null author, summary and url and type 0, while picks from the lists keep
	 * their stored details.
	 */
	private void performSearch(String keyword){
		if (TextUtils.isEmpty(keyword)) {
			CommonUtil.showToast("请输入感兴趣的主题和视频名称");
		} else {
			View view = getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			Intent search = new Intent(SearchAct.this, SearchResultActivity.class);
			search.putExtra("search_keyword", keyword);
			// Request code 100 is used by every launch in this class; onActivityResult looks only
			// at the result code.
			startActivityForResult(search, 100);
			// 保存本次搜索session id
			searchSessionId = Tools.getRGUID(SearchAct.this) + System.currentTimeMillis();
			SearchHistoryDao.saveSearchHistory(dbHelper, 
					keyword, 
					System.currentTimeMillis(), 
					null, null, null,0);
		}
	}
	
	/**
	 * Passed to historyAdapter through setListener. When called, it hides the history title, list
	 * and footer; the footer null check stands for all three because onCreate sets them up
	 * together.
	 */
	private Refreshable historyChangeListener = new Refreshable() {
		@Override
		public void refresh() {
			if (historyFooterView != null){
				historyTitleView.setVisibility(View.GONE);
				historyListView.setVisibility(View.GONE);
				historyFooterView.setVisibility(View.GONE);
			}
		}
	};

	
	/**
	 * Handles the hot-keyword reply. A non-empty r array refills keywordPool with at most ten c
	 * values. If ten minutes have passed since lastHotRefreshTime, up to six keywords are picked
	 * at random, cached and shown; otherwise the cached set is shown. An empty r array falls back
	 * to the cache, and with no cache the hot section is hidden.
	 */
	private com.android.volley.Response.Listener<JSONObject> hotWordsListener = new com.android.volley.Response.Listener<JSONObject>() {
		@Override
		public final void onResponse(JSONObject response) {
			// Skips all view work once the activity is finishing.
			if (isFinishing())
				return;
			if(response == null){
				return;
			}
			JSONArray hotwords = response.getJSONArray("r");
			if(hotwords.size() > 0){
				ListUtils.clear(keywordPool);//将热词池数据结构清空
				 hotTitleView.setVisibility(View.VISIBLE);
			     hotFlowLayout.setVisibility(View.VISIBLE);
				// Caps the pool at ten entries: with 15 entries only indexes 0 to 9 are read, and
				// with 4 entries all four are read.
				if(hotwords.size() > 10){
					for(int i = 0; i < 10; i++){
						String hotword = hotwords.getJSONObject(i).getString("c");
						keywordPool.add(hotword);
					}
				}else{
					for(int i = 0; i < hotwords.size(); i++){
						String hotword = hotwords.getJSONObject(i).getString("c");
						keywordPool.add(hotword);
					}
				}
				// 10 * 60 * 1000 = 600000 ms, which is ten minutes.
				if ((System.currentTimeMillis() - lastHotRefreshTime) >= 10 * 60 * 1000) {
					lastHotRefreshTime = System.currentTimeMillis();
					// Picks without replacement. Each pick removes the chosen entry, so with a
					// pool of 10 the random bounds are 10, 9, 8, 7, 6 and 5, and six different
					// entries are chosen while four stay in the pool. A pool of six or fewer is
					// taken whole.
					if(keywordPool.size() > 6){
						for(int i = 0; i < 6; i++){
							int k = random.nextInt(keywordPool.size()); 
							hotKeywords.add(keywordPool.get(k));
							keywordPool.remove(k);
						}
					}else{
						hotKeywords.addAll(keywordPool);
					}
					//缓存本次选出的热词
					saveHotKeywords(SearchAct.this);
					
					// Each keyword becomes a chip view in hotFlowLayout, with its own click
					// listener that launches a search for the trimmed keyword.
					for(final String keyword : hotKeywords){
						View child =LayoutInflater.from(SearchAct.this).inflate(R.layout.item_search_hot, null);
						((TextView)child.findViewById(R.id.item_search_hot_textview)).setText(keyword);
						//随机选一个与上一个不同的背景
						int[] bgs = hotBackgrounds;
						Random r = new Random();
						// Background choice: with a previous background, the array has three slots
						// and the loop copies the other three; with none (-1), all four are
						// copied. For example, if style2 was last, filtered holds styles 1, 3 and
						// 4, and one of them is chosen at random.
						int[] filtered;
						if(lastHotBackground >= 0){
							filtered = new int[bgs.length-1];
						}else{
							filtered = new int[bgs.length];
						}
						int index = 0;
						for(int i = 0; i < bgs.length; i++){
							if(bgs[i] != lastHotBackground){
								filtered[index] = bgs[i];
								index++;
							}
						}
						lastHotBackground = filtered[r.nextInt(filtered.length)];
						child.setBackgroundResource(lastHotBackground);
						// Margins are converted from dp: 7.5 dp on each side and 10 dp below every
						// chip.
						LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params.leftMargin = CommonUtil.dpToPx(SearchAct.this, 7.5f);
						params.rightMargin = CommonUtil.dpToPx(SearchAct.this, 7.5f);
						params.bottomMargin = CommonUtil.dpToPx(SearchAct.this, 10f);
						child.setLayoutParams(params);
						hotFlowLayout.addView(child);
						child.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								Intent search = new Intent(SearchAct.this, SearchResultActivity.class);
								search.putExtra("search_keyword", keyword.trim());
								startActivityForResult(search, 100);

								//保存本次搜索session id
								searchSessionId = Tools.getRGUID(SearchAct.this) + System.currentTimeMillis();
								SearchHistoryDao.saveSearchHistory(dbHelper,
										keyword.trim(), 
										System.currentTimeMillis(),
										null, null, null, 0);
							}
						});
					}					
				}else{
					// Within ten minutes of the last pick, the stored set is shown instead of a
					// new random one, so the chips stay the same across visits.
					String hk = loadHotKeywords(SearchAct.this).trim();
					if(hk!=null&&hk.length()>0){
						// Strips the brackets from the cached toString and splits on commas, so
						// [a, b, c] becomes a, then b and c each with a leading space. The spaces
						// stay in the chip text and are trimmed only when searching.
						hk=hk.substring(1, hk.length()-1);
						String[] hs = hk.split(",");
						for(final String keyword : hs){
							View child =LayoutInflater.from(SearchAct.this).inflate(R.layout.item_search_hot, null);
							((TextView)child.findViewById(R.id.item_search_hot_textview)).setText(keyword);
							int[] bgs = hotBackgrounds;
							Random r = new Random();
							int[] filtered;
							if(lastHotBackground >= 0){
								filtered = new int[bgs.length-1];
							}else{
								filtered = new int[bgs.length];
							}
							int index = 0;
							for(int i = 0; i < bgs.length; i++){
								if(bgs[i] != lastHotBackground){
									filtered[index] = bgs[i];
									index++;
								}
							}
							lastHotBackground = filtered[r.nextInt(filtered.length)];
							child.setBackgroundResource(lastHotBackground);
							LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							params.leftMargin = CommonUtil.dpToPx(SearchAct.this, 7.5f);
							params.rightMargin = CommonUtil.dpToPx(SearchAct.this, 7.5f);
							params.bottomMargin = CommonUtil.dpToPx(SearchAct.this, 10f);
							child.setLayoutParams(params);
							hotFlowLayout.addView(child);
							child.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
									Intent search = new Intent(SearchAct.this, SearchResultActivity.class);
									// trim drops the space that follows each comma in the cached
									// string.
									search.putExtra("search_keyword", keyword.trim());
									startActivityForResult(search, 100);

									//保存本次搜索session id
									searchSessionId = Tools.getRGUID(SearchAct.this) + System.currentTimeMillis();
									SearchHistoryDao.saveSearchHistory(dbHelper, 
											keyword.trim(), 
											System.currentTimeMillis(),
											null, null, null, 0);
								}
							});
						}
					}else{
						 // With nothing cached, the hot title and chips are hidden.
						 hotTitleView.setVisibility(View.GONE);
					     hotFlowLayout.setVisibility(View.GONE);
					}
				}
			}else{
				// Reply with an empty r array: the cache is rendered as above, but the section
				// must be made visible here because only the non-empty branch showed it.
				String hk = loadHotKeywords(SearchAct.this).trim();
				if(hk!=null&&hk.length()>0){
					hotTitleView.setVisibility(View.VISIBLE);
				     hotFlowLayout.setVisibility(View.VISIBLE);
					hk=hk.substring(1, hk.length()-1);
					String[] hs = hk.split(",");
					for(final String keyword : hs){
						View child =LayoutInflater.from(SearchAct.this).inflate(R.layout.item_search_hot, null);
						((TextView)child.findViewById(R.id.item_search_hot_textview)).setText(keyword);
						int[] bgs = hotBackgrounds;
						Random r = new Random();
						int[] filtered;
						if(lastHotBackground >= 0){
							filtered = new int[bgs.length-1];
						}else{
							filtered = new int[bgs.length];
						}
						int index = 0;
						for(int i = 0; i < bgs.length; i++){
							if(bgs[i] != lastHotBackground){
								filtered[index] = bgs[i];
								index++;
							}
						}
						lastHotBackground = filtered[r.nextInt(filtered.length)];
						child.setBackgroundResource(lastHotBackground);
						LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params.leftMargin = CommonUtil.dpToPx(SearchAct.this, 7.5f);
						params.rightMargin = CommonUtil.dpToPx(SearchAct.this, 7.5f);
						params.bottomMargin = CommonUtil.dpToPx(SearchAct.this, 10f);
						child.setLayoutParams(params);
						hotFlowLayout.addView(child);
						child.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								Intent search = new Intent(SearchAct.this, SearchResultActivity.class);
								search.putExtra("search_keyword", keyword.trim());
								startActivityForResult(search, 100);

								//保存本次搜索session id
								searchSessionId = Tools.getRGUID(SearchAct.this) + System.currentTimeMillis();
								SearchHistoryDao.saveSearchHistory(dbHelper, 
										keyword.trim(), 
										System.currentTimeMillis(),
										null, null, null, 0);
							}
						});
					}
				}else{
					 hotTitleView.setVisibility(View.GONE);
				     hotFlowLayout.setVisibility(View.GONE);
				}
			}
				
		}
	};
	
	private com.android.volley.Response.ErrorListener hotWordsErrorListener = new com.android.volley.Response.ErrorListener() {
		@Override
		public final void onErrorResponse(com.android.volley.VolleyError error) {
			if (isFinishing())
				return;

			String hk = loadHotKeywords(SearchAct.this).trim();
			if(hk!=null&&hk.length()>0){
				hotTitleView.setVisibility(View.VISIBLE);
			     hotFlowLayout.setVisibility(View.VISIBLE);
				hk=hk.substring(1, hk.length()-1);
				String[] hs = hk.split(",");
				for(final String keyword : hs){
					View child =LayoutInflater.from(SearchAct.this).inflate(R.layout.item_search_hot, null);
					((TextView)child.findViewById(R.id.item_search_hot_textview)).setText(keyword);
					int[] bgs = hotBackgrounds;
					Random r = new Random();
					int[] filtered;
					if(lastHotBackground >= 0){
						filtered = new int[bgs.length-1];
					}else{
						filtered = new int[bgs.length];
					}
					int index = 0;
					for(int i = 0; i < bgs.length; i++){
						if(bgs[i] != lastHotBackground){
							filtered[index] = bgs[i];
							index++;
						}
					}
					lastHotBackground = filtered[r.nextInt(filtered.length)];
					child.setBackgroundResource(lastHotBackground);
					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.leftMargin = CommonUtil.dpToPx(SearchAct.this, 7.5f);
					params.rightMargin = CommonUtil.dpToPx(SearchAct.this, 7.5f);
					params.bottomMargin = CommonUtil.dpToPx(SearchAct.this, 10f);
					child.setLayoutParams(params);
					hotFlowLayout.addView(child);
					child.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							Intent search = new Intent(SearchAct.this, SearchResultActivity.class);
							search.putExtra("search_keyword", keyword.trim());
							startActivityForResult(search, 100);

							//保存本次搜索session id
							searchSessionId = Tools.getRGUID(SearchAct.this) + System.currentTimeMillis();
							SearchHistoryDao.saveSearchHistory(dbHelper, 
									keyword.trim(), 
									System.currentTimeMillis(),
									null, null, null, 0);
						}
					});
				}
			}else{
				 hotTitleView.setVisibility(View.GONE);
			     hotFlowLayout.setVisibility(View.GONE);
			}
			
			if(CommonUtil.isNetworkAvailable()){
				showToast(R.string.toast_network_instable);
			}else{
				showToast(R.string.toast_network_unavailable);
			}
		}
	};

	/**
	 * 关联搜索结果的请求回调。
	 */
	com.android.volley.Response.Listener<JSONObject> relationListener = new com.android.volley.Response.Listener<JSONObject>() {
		// Merges a tip reply with local history. Up to MAX_HISTORY matches from
		// SearchHistoryDao.getRelationList come first, followed by each tip from r that is not
		// already among them. A tip that duplicates a local title is not added; instead, its video
		// details update that stored entry.
		@Override
		public final void onResponse(JSONObject response) {
			if (isFinishing())
				return;
			
			if (response != null) {
				// Drops any reply whose q differs from the current trimmed text, so a slow reply
				// for an earlier keystroke cannot overwrite newer results.
				if(searchEdit.getText().toString().trim().equals(response.getString("q"))){
					ArrayList<SearchItem> dbList = SearchHistoryDao.getRelationList(searchEdit.getText().toString().trim());
					if (dbList.size() > 0) {
						ListUtils.clear(relationResults);
						ListUtils.clear(relationDisplayed);
						
						// Only indexes 0 and 1 are taken, which matches MAX_HISTORY only while it
						// is 2. For example, 5 matches give the first two, and 1 match gives that
						// one.
						if(dbList.size() > MAX_HISTORY){
							relationResults.add(dbList.get(0));
							relationResults.add(dbList.get(1));
							relationDisplayed.add(dbList.get(0));
							relationDisplayed.add(dbList.get(1));
						}else{
							for(SearchItem str : dbList){
								relationResults.add(str);
								relationDisplayed.add(str);
							}
						}
						if(relationAdapter != null){
							relationAdapter.setItems(relationResults);
						}
					}
					// If "r" is missing or empty, only the local entries above are shown. With
					// none, the list keeps what afterTextChanged left, which is empty.
					JSONArray relation = response.getJSONArray("r");
					if (relation != null && relation.size() > 0) {
						// When local matches exist, they were just placed in the list; only when
						// there are none is the list cleared here.
						if(dbList.size() <= 0 ){
							ListUtils.clear(relationResults);
							ListUtils.clear(relationDisplayed);
						}
						for (int i = 0; i < relation.size(); i++) {
							String keyword = relation.getJSONObject(i).getString("c");
							// u holds video details, and only its first object is read.
							JSONArray detail = relation.getJSONObject(i).getJSONArray("u");
							// relationDisplayed lists the local titles shown for this reply. A tip
							// whose title exactly equals one of them is treated as a duplicate.
							if (relationDisplayed.size() > 0) {
								boolean isNewTitle = true;
								for(SearchItem item : relationDisplayed){
									if(item.getTitle().equals(keyword)){
										isNewTitle = false;
										break;
									}
								}
								if(isNewTitle){
									SearchItem item = new SearchItem();
									item.setTitle(keyword);
									item.setSelected(false);
									item.setCompleted(false);
									if(detail != null){
										JSONObject jo = detail.getJSONObject(0);//取u数组中的第一项
										String vid = jo.getString("k");
										String author = jo.getString("m");
										String playtime = jo.getString("y");
										String url = jo.getString("j");
										int type = jo.getIntValue("i");
										int isHD = jo.getIntValue("c");
										int cr = jo.getIntValue("cr");
										item.setUrl(url);
										item.setType(type);
										// Author and summary are filled only for recent videos.
										// When c is not 1, playtime y must be at least the current
										// year minus 2; when c is 1, cr must also be 1. With
										// current year Y, y = Y-2 passes and y = Y-3 does not. The
										// url and type are set either way.
										if(isHD != 1){
											if (Integer.parseInt(playtime) >= CommonUtil.getCurrentYear() - 2) {
												item.setAuthor(author);	
												item.setSummary(VideoUtils.extractVideoId(vid));
											}	
										}else{
											if(cr == 1){
												if (Integer.parseInt(playtime) >= CommonUtil.getCurrentYear() - 2) {
													item.setAuthor(author);	
													item.setSummary(VideoUtils.extractVideoId(vid));
												}	
											}
										}
									}
									relationResults.add(item);
								}else{
									// Duplicate title: the same recency rule decides whether the
									// stored history entry receives this tip's author, video id,
									// url and type. Nothing is added to the list.
									if(detail != null){
										JSONObject jo = detail.getJSONObject(0);//取u数组中的第一项
										String vid = jo.getString("k");
										String playtime = jo.getString("y");
										String author = jo.getString("m");
										String url = jo.getString("j");
										int type = jo.getIntValue("i");
										int isHD = jo.getIntValue("c");
										int cr = jo.getIntValue("cr");
										if(isHD != 1){
											if (Integer.parseInt(playtime) >= CommonUtil.getCurrentYear() - 2) {
												SearchHistoryDao.updateSearchHistory(keyword, author, VideoUtils.extractVideoId(vid), url, type);
											}
										}else{
											if(cr == 1){
												if (Integer.parseInt(playtime) >= CommonUtil.getCurrentYear() - 2) {
													SearchHistoryDao.updateSearchHistory(keyword, author, VideoUtils.extractVideoId(vid), url, type);
												}
											}
										}
									}
								}
							}else{
								// With no local matches, every tip becomes a new item under the
								// same detail rules.
								SearchItem item = new SearchItem();
								item.setTitle(keyword);
								item.setSelected(false);
								item.setCompleted(false);
								if(detail != null){
									JSONObject jo = detail.getJSONObject(0);//取u数组中的第一项
									String vid = jo.getString("k");
									String author = jo.getString("m");
									String playtime = jo.getString("y");
									String url = jo.getString("j");
									int type = jo.getIntValue("i");
									int isHD = jo.getIntValue("c");
									int cr = jo.getIntValue("cr");
									item.setUrl(url);
									item.setType(type);
									if(isHD != 1){
										if (Integer.parseInt(playtime) >= CommonUtil.getCurrentYear() - 2) {
											item.setAuthor(author);	
											item.setSummary(VideoUtils.extractVideoId(vid));
										}	
									}else{
										if(cr == 1){
											if (Integer.parseInt(playtime) >= CommonUtil.getCurrentYear() - 2) {
												item.setAuthor(author);	
												item.setSummary(VideoUtils.extractVideoId(vid));
											}	
										}
									}									
								}
								relationResults.add(item);
							}
						}
						if(relationAdapter != null){
							relationAdapter.setItems(relationResults);
						}
					}
				}
				
			}
		}
	};

	com.android.volley.Response.ErrorListener relationErrorListener = new com.android.volley.Response.ErrorListener() {
		// When the request fails, shows only the local history matches for the current text, at
		// most MAX_HISTORY of them, or an empty list. relationDisplayed is left unchanged here.
		@Override
		public final void onErrorResponse(com.android.volley.VolleyError error) {
			if (isFinishing())
				return;
			ListUtils.clear(relationResults);
			ArrayList<SearchItem> dbList = SearchHistoryDao.getRelationList(searchEdit.getText().toString().trim());
			if(dbList.size() > 0){
				if(dbList.size() > MAX_HISTORY){
					relationResults.add(dbList.get(0));
					relationResults.add(dbList.get(1));
				}else{
					for(SearchItem str : dbList){
						relationResults.add(str);
					}
				}

			}
			if(relationAdapter != null){
				relationAdapter.setItems(relationResults);
			}
		}
	};

	/**
	 * Decides which view to show and whether to reset. Unless the screen is returning from a
	 * result, the default view is forced. hasResumed keeps the first resume, right after onCreate,
	 * from clearing the text and reloading history a second time.
	 */
	@Override
	protected void onResume() {
		// The flag is read once and then reset, so only the single resume after onActivityResult
		// keeps the relation view and the text.
		boolean wasReturningFromResult = isReturningFromResult;
		if (!isReturningFromResult) {
			if (relationLayout != null) {
				relationLayout.setVisibility(View.GONE);
			}
			if (defaultLayout != null) {
				defaultLayout.setVisibility(View.VISIBLE);
			}
		} else {
			isReturningFromResult = false;
		}
		// 当进入搜索首页时,恢复操作
		if (defaultLayout.getVisibility() == View.VISIBLE) {
		
			if (hasResumed) {
				
				if (searchEdit != null) {
					// After a plain return the text is cleared and the keyboard toggled; after a
					// result return, the restored text stays.
					if (!wasReturningFromResult) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						searchEdit.setText("");

					}
					if (historyIcon != null) {
						historyIcon.setVisibility(View.VISIBLE);
					}
					if (historyCleanButton != null) {
						historyCleanButton.setVisibility(View.GONE);
					}
				}
				historyList = SearchHistoryDao.getAllSearchHistory();
				if (historyList != null && historyList.size() > 0) {
					historyTitleView.setVisibility(View.VISIBLE);
					historyListView.setVisibility(View.VISIBLE);
					historyFooterView.setVisibility(View.VISIBLE);
				} else {
					historyTitleView.setVisibility(View.GONE);
					historyListView.setVisibility(View.GONE);
					historyFooterView.setVisibility(View.GONE);
				}
				if (historyAdapter != null && historyList != null) {
					historyAdapter.setItems(historyList);
				}
			}	
		
		}
		
		hasResumed = true;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only result code 1001 with data is handled. The search text and cursor position are restored
	 * from the extras edittext and editcursor, and through afterTextChanged this switches to the
	 * relation view and requests tips again. The flag set here stops the next onResume from
	 * clearing that text.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			switch (resultCode) {
			case 1001:
				// 标记此次返回Activity为ActivityResult
				isReturningFromResult = true;
				String keyword = data.getExtras().getString("edittext");
				if (keyword != null) {
					searchEdit.setText(keyword);
					searchEdit.setSelection(data.getExtras().getInt("editcursor"));
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// With an empty restored keyword, the keyboard is toggled if it is not already
				// accepting text.
				if (keyword.length() <= 0 && !imm.isAcceptingText()) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so that a recreated activity restores the flag in onCreate.
		outState.putBoolean("mIsActivityResult", isReturningFromResult);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Back from the relation view returns to the default view, clears the text and consumes the
	 * key. Back from the default view falls through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (relationLayout.getVisibility() == View.VISIBLE) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEdit, InputMethodManager.HIDE_NOT_ALWAYS);
				relationLayout.setVisibility(View.GONE);
				defaultLayout.setVisibility(View.VISIBLE);

				if (searchEdit != null) {
					// Clearing the text fires afterTextChanged, whose empty branch reloads history
					// and resets the icons.
					searchEdit.setText("");
					if (historyIcon != null) {
						historyIcon.setVisibility(View.VISIBLE);
					}
					if (historyCleanButton != null) {
						historyCleanButton.setVisibility(View.GONE);
					}
				}

			} else {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles the header back, menu and clear buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_header_back:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// 从关联结果页返回时清空输入框并打开键盘
			if (relationLayout != null && relationLayout.getVisibility() == View.VISIBLE) {
				imm.showSoftInput(searchEdit, InputMethodManager.HIDE_NOT_ALWAYS);
				relationLayout.setVisibility(View.GONE);
				defaultLayout.setVisibility(View.VISIBLE);
				// 清空数据
				if (searchEdit != null) {
					searchEdit.setText("");
					if (historyIcon != null) {
						historyIcon.setVisibility(View.VISIBLE);
					}
					if (historyCleanButton != null) {
						historyCleanButton.setVisibility(View.GONE);
					}
				}
				// 刷新展示历史搜索记录
				historyList = SearchHistoryDao.getAllSearchHistory();
				if (historyAdapter != null && historyList != null) {
					historyAdapter.setItems(historyList);
				}
			} else {
				// From the default view, the keyboard is hidden before the activity finishes.
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				finish();
			}
			break;
			
		case R.id.search_header_menu:
			// The menu button searches the trimmed text, the same as the keyboard search action.
			performSearch(searchEdit.getText().toString().trim());
			break;
			
		case R.id.search_history_clean:
			if (searchEdit != null) {
				// Only the text and views are reset here; clearing the text also makes
				// afterTextChanged reload history.
				searchEdit.setText("");
				if (historyIcon != null) {
					historyIcon.setVisibility(View.VISIBLE);
				}
				if (historyCleanButton != null) {
					historyCleanButton.setVisibility(View.GONE);
				}
				if (relationLayout != null) {
					relationLayout.setVisibility(View.GONE);
				}
				if (defaultLayout != null) {
					defaultLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
			
		default:
			break;
		}
	}
	
	/*********************************辅助方法**************************************************/
	
	public final void saveHotKeywords(Context context){
		// Writes hotKeywords as its toString under hotkeyword in the private sharedpreferences
		// file. commit writes synchronously on the calling thread.
		SharedPreferences preferences = context.getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		//缓存当前展示的热词
		editor.putString("hotkeyword", hotKeywords.toString().trim());
		editor.commit();
	}
	
	public static String loadHotKeywords(Context context){
		SharedPreferences preferences = context.getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE);
		// Returns the cached string, or an empty string when nothing was saved. Callers trim it
		// and strip its brackets before splitting.
		return preferences.getString("hotkeyword", "");
	}

	/**
	 * A search started from another screen opens a new search session, as one typed here does.
	 */
	public static void onSearchStarted() {
		// Builds the same session id format as the searches started on this screen, using the
		// application instance as the context because this static method has no activity.
		searchSessionId = Tools.getRGUID(SokuApp.getInstance()) + System.currentTimeMillis();
	}
	
}
