/*
 * Binds a caller-owned list of ChapterCommentBean to list rows. Each new row is inflated from
 * itemViewResource, and its nickname, addTime and content TextViews are cached in a ViewHolder
 * stored as the row's tag. Recycled rows reuse that holder, so only the three texts are set again.
 * Count, item and row binding all read the shared list directly, so it should only change on the
 * UI thread.
 */
package com.nortemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortemex.R;
import com.nortemex.bean.ChapterCommentBean;

import java.util.List;

/** 章节评论列表适配器类  */
public class ChapterCommentListAdapter extends BaseAdapter {

	private List<ChapterCommentBean> commentList;          //调用方的列表，清空重填后调用 notifyDataSetChanged
	private LayoutInflater listContainer;           //视图容器
	private int itemViewResource;                   //列表项的resource

	public ChapterCommentListAdapter(Context context, List<ChapterCommentBean> commentList, int resource) {
		this.commentList = commentList;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift whenever the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Passing parent with attachToRoot false applies the ListView's layout params without
			// adding the row; the ListView adds it itself.
			convertView = listContainer.inflate(itemViewResource, parent, false);
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			viewHolder.addTime = (TextView) convertView.findViewById(R.id.addTime);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row always comes from this adapter's inflate branch, so its tag is a
			// ViewHolder.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ChapterCommentBean commentBean = commentList.get(position);
		viewHolder.nickname.setText(commentBean.getNickname());
		viewHolder.addTime.setText(commentBean.getAddTime());
		viewHolder.content.setText(commentBean.getContent());
		return convertView;
	}

	/**
	 * 列表项中控件的缓存
	 */
	static class ViewHolder {
		TextView nickname;
		TextView addTime;
		TextView content;
	}
}
