/*
 * Feeds a ListView of saved searches and suggestions, drawing each SearchItem into a recycled row
 * whose look depends on the item's selected and completed flags. The title is highlighted when it
 * starts with the current keyword. Completed selected rows gain a clock icon and a delete control
 * that drops the entry from both the list and SearchHistoryDao. Among the first three rows,
 * suggestions with a non-empty author and summary whose parsed type is neither VideoTypeMode.电影
 * nor 电影系列 show a kbox strip that opens SmallScreenAct, stores the search and logs a click. The
 * Refreshable listener is told when a delete empties the list.
 */
package com.renvomex.videostore.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.db.SearchHistoryDao;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.service.util.CommonUtil;
import com.youku.analytics.AnalyticsAgent;

import java.util.ArrayList;
import java.util.HashMap;

public final class SearchHistoryAdapter extends BaseAdapter {

    Context context;
    /**
     * The delete handler calls this directly once the list becomes empty, so setListener should
     * run before any row can be deleted.
     */
    Refreshable listener;
    /**
     * The row click handlers share this list, and deletes remove entries from it, so a list passed
     * in by the caller is changed in place.
     */
    ArrayList<SearchItem> items;
    /**
     * The prefix used for highlighting; null turns highlighting off.
     */
    private String keyword;
    
    public SearchHistoryAdapter(Context context, ArrayList<SearchItem> items) {
        super();
        this.context = context;
        this.items = items;
    }
    
    
    /**
     * Replaces the backing list and redraws the rows at once.
     */
    public final void setItems(ArrayList<SearchItem> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}
    
	/**
	 * Only stores the prefix, and rows pick it up on their next getView, so pair this with
	 * setItems or notifyDataSetChanged to refresh what is on screen.
	 */
	public final void setKeyword(String keyword) {
		this.keyword = keyword;
	}

    @Override
    public final int getCount() {
        // A null list reads as empty, so the ListView shows no rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        // With no list, the boxed position is returned in place of an item.
        return items != null ? items.get(position) : position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row. Every branch sets visibility, padding and drawables explicitly, because a
     * recycled row still carries whatever the previous item left on it.
     */
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and looks up its child views once; later calls reuse them through the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, null);
            holder.title = (TextView) convertView.findViewById(R.id.item_search_tv);
            holder.historyText = (TextView) convertView.findViewById(R.id.item_searchhistory_tv);
            holder.kboxText = (TextView) convertView.findViewById(R.id.item_search_kbox);
            holder.kboxLayout=(RelativeLayout) convertView.findViewById(R.id.item_search_kbox_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Skips binding when the list has shrunk below this position, leaving the recycled view as
        // it was.
        if (items.size() > position)
        {
            final SearchItem item = items.get(position);
            final String title = item.getTitle();
            if (keyword != null)
			{
				//有关键词高亮显示
				if (title.length() >= keyword.length() && title.substring(0, keyword.length()).equals(keyword))
				{
					// Highlights only when the title starts with the keyword, compared
					// case-sensitively: title "spider man" with keyword "spi" colors characters 0
					// to 3 grey_light and leaves the rest plain.
					SpannableStringBuilder style = new SpannableStringBuilder(title);
					style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.grey_light)), 0, keyword.length(), 33);
					holder.title.setText(style);
				} else
				{
					holder.title.setText(title);
				}
			} else
			{
				//无关键词高亮显示
				holder.title.setText(title);
			}
            
            // Selected rows show the trailing text or the kbox; unselected rows hide the trailing
            // text and show only a qualifying kbox.
            if (item.isSelected())
            {
                if (item.isCompleted())
                {
                    // Completed entries are real history: a clock icon before the title, a 10 dp
                    // indent, and an empty trailing text that carries only the delete icon.
                    holder.kboxLayout.setVisibility(View.GONE);
                    holder.historyText.setVisibility(View.VISIBLE);
                    Drawable drawable= context.getResources().getDrawable(R.drawable.search_history_time);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.title.setCompoundDrawables(drawable, null, null, null);
                    holder.title.setPadding(CommonUtil.dpToPx(context, 10), 0, 0, 0);
                    holder.historyText.setText("");
                    Drawable deleteIcon= context.getResources().getDrawable(R.drawable.search_history_delete);
                    deleteIcon.setBounds(0, 0, deleteIcon.getMinimumWidth(), deleteIcon.getMinimumHeight());
                    holder.historyText.setCompoundDrawables(deleteIcon, null, null, null);
                    // The click uses the position and title captured at bind time. It removes the
                    // entry from memory, redraws, notifies the listener if nothing is left, and
                    // then deletes the stored record by title.
                    holder.historyText.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//删除历史纪录
            			 if (items.size() > position)
                         {
            			   items.remove(position);
                      	   notifyDataSetChanged();
                           if (items.size() <= 0)
                           {
                               listener.refresh();
                           }
                           SearchHistoryDao.removeSearchHistory(title);
                         }
                          }
					});
                } else
                {
                	//提示信息
                    holder.title.setPadding(CommonUtil.dpToPx(context, 25), 0, 0, 0);
                    // Drops any delete handler left by a recycled completed row, so tapping this
                    // suggestion's trailing text does nothing.
                    holder.historyText.setOnClickListener(null);
                    holder.historyText.setClickable(false);
                    holder.title.setCompoundDrawables(null, null, null, null);
                    // Only the first three rows may show a kbox. Other rows, or rows that fail the
                    // author, type or summary test, fall back to the recent-search label without
                    // icons.
                    if (position < 3) {
						if (item.getAuthor() != null && item.getAuthor().length() > 0) {
							// kubox相关专辑
								if (VideoType.parseTypeValue(item.getAuthor()) != VideoType.VideoTypeMode.电影
										.getValue()
										&& VideoType.parseTypeValue(item
												.getAuthor()) != VideoType.VideoTypeMode.电影系列
												.getValue()
										&& item.getSummary() != null
										&& item.getSummary().length() > 0) {
									holder.kboxLayout
											.setVisibility(View.VISIBLE);
									holder.kboxText.setText(item.getAuthor());
									holder.historyText.setVisibility(View.GONE);
									// Copies the fields into finals for the click handler; the
									// item's type becomes the group id and its url becomes the
									// group name.
									final int groupId = item.getType();
									final String url = item.getUrl();
									final String author = item.getAuthor();
									final String summary = item.getSummary();
									holder.kboxLayout
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													// 跳转到播放页
													Intent intent = new Intent(
															context,
															SmallScreenAct.class);
													// Extras read by SmallScreenAct: the int type
													// widened to long as the group id, url as the group
													// name, the parsed author type, and the summary as
													// the video id.
													intent.putExtra(
															"video_group_id",
															(long) groupId);
													intent.putExtra(
															"video_group_name",
															url);
													intent.putExtra(
															"video_group_type",
															VideoType
																	.parseTypeValue(author));
													intent.putExtra(
															"video_id",
															summary);
													context.startActivity(intent);
													
													//存搜索记录
													SearchHistoryDao
															.saveSearchHistory(
																	PinyinFormatter
																			.getInstance(),
																	title, System
																			.currentTimeMillis(),
																	author,
																	summary,
																	url,
																	groupId);

													// 统计
													HashMap<String,String> lists=new HashMap<String,String>();
													// The analytics params carry the parsed type, and
													// the event path ends with the group id, so group 42
													// logs "s1.search_kubox.playbutton.2_prog42".
													lists.put("ct", String.valueOf(VideoType.parseTypeValue(author)));
													lists.put("pm", "yk");
													lists.put("res", "14");
													 AnalyticsAgent.pageClick(context, "kuboxplay", "search_kubox", null, "s1.search_kubox.playbutton.2_prog"+groupId, null, lists);
													
												}
											});
								} else {
									holder.kboxLayout.setVisibility(View.GONE);
									holder.historyText.setVisibility(View.VISIBLE);
									holder.historyText.setText("最近搜过");
									holder.historyText.setCompoundDrawables(
											null, null, null, null);
								}
							}else{
							holder.kboxLayout.setVisibility(View.GONE);
							holder.historyText.setVisibility(View.VISIBLE);
							holder.historyText.setText("最近搜过");
							holder.historyText.setCompoundDrawables(null,
									null, null, null);
						}
					}else {
						holder.kboxLayout.setVisibility(View.GONE);
						holder.historyText.setVisibility(View.VISIBLE);
						holder.historyText.setText("最近搜过");
						holder.historyText.setCompoundDrawables(null, null,
								null, null);
					}
                }
            } else
            {
            	//非选中状态
                holder.title.setPadding(CommonUtil.dpToPx(context, 25), 0, 0, 0);
                // Unselected rows reset to the 25 dp indent with no icon, and both trailing views
                // start hidden, so only a qualifying kbox below becomes visible.
                holder.title.setCompoundDrawables(null, null, null, null);
                holder.historyText.setVisibility(View.GONE);
                holder.kboxLayout.setVisibility(View.GONE);
                
                // Uses the same kbox test as the selected branch, but with no recent-search
                // fallback and no need to hide the trailing text.
                if (position < 3) {
					if (item.getAuthor() != null
							&& item.getAuthor().length() > 0) {
						// kubox相关专辑
						if (VideoType.parseTypeValue(item.getAuthor()) != VideoType.VideoTypeMode.电影
								.getValue()
								&& VideoType.parseTypeValue(item.getAuthor()) != VideoType.VideoTypeMode.电影系列
										.getValue()
								&& item.getSummary() != null
								&& item.getSummary().length() > 0) {
							holder.kboxLayout.setVisibility(View.VISIBLE);
							holder.kboxText.setText(item.getAuthor());
							final int groupId = item.getType();
							final String url = item.getUrl();
							final String author = item.getAuthor();
							final String summary = item.getSummary();
							// Performs the same launch, history save and analytics as the
							// selected-row kbox.
							holder.kboxLayout
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// 跳转到播放页
											Intent intent = new Intent(
													context,
													SmallScreenAct.class);
											intent.putExtra("video_group_id",
													(long) groupId);
											intent.putExtra("video_group_name",
													url);
											intent.putExtra("video_group_type",
													VideoType.parseTypeValue(author));
											intent.putExtra("video_id",
													summary);
											context.startActivity(intent);
											
											//存搜索记录
											SearchHistoryDao
													.saveSearchHistory(
															PinyinFormatter
																	.getInstance(),
															title, System
																	.currentTimeMillis(),
															author,
															summary,
															url, groupId);

											// 统计
											HashMap<String,String> lists=new HashMap<String,String>();
											lists.put("ct", String.valueOf(VideoType.parseTypeValue(author)));
											lists.put("pm", "yk");
											lists.put("res", "14");
											 AnalyticsAgent.pageClick(context, "kuboxplay", "search_kubox", null, "s1.search_kubox.playbutton.2_prog"+groupId, null, lists);
										}
									});
						} 
					}}
            }
            
        }
        return convertView;
    }
    
    /**
     * Holds the child views found once at inflate time and kept in the row's tag.
     */
    private final class ViewHolder {

        private TextView title, historyText,kboxText;
        private RelativeLayout kboxLayout;
        
    }

	public final void setListener(Refreshable listener) {
		this.listener = listener;
	}
}
