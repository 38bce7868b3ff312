/*
 * Turns a caller-owned list of NewsBean into rows that show each item's title and addTime. The row
 * layout is inflated only when no recycled view is offered, with its two TextViews cached in a
 * ViewHolder tag. Reused rows just get new text. Only title and addTime are shown; the rest of the
 * bean is ignored here.
 */
package com.nortemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortemex.R;
import com.nortemex.bean.NewsBean;

import java.util.List;

/** 资讯列表适配器类  */
public class NewsListAdapter extends BaseAdapter {

	private List<NewsBean> newsList;                //调用方的列表，清空重填后调用 notifyDataSetChanged
	private LayoutInflater listContainer;           //视图容器
	private int itemViewResource;                   //列表项的resource

	public NewsListAdapter(Context context, List<NewsBean> newsList, int resource) {
		this.newsList = newsList;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the position as the id; a tapped row's bean is fetched from the list by that
		// position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Rows take layout params from parent without being attached; the ListView attaches
			// them.
			convertView = listContainer.inflate(itemViewResource, parent, false);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.addTime = (TextView) convertView.findViewById(R.id.addTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		NewsBean newsBean = newsList.get(position);
		viewHolder.title.setText(newsBean.getTitle());
		viewHolder.addTime.setText(newsBean.getAddTime());
		return convertView;
	}

	/**
	 * 列表项中控件的缓存
	 */
	static class ViewHolder {
		TextView title;
		TextView addTime;
	}
}
