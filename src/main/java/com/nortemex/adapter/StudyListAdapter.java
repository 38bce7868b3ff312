/*
 * Binds each study record to a recycled row showing the course title, percentage completed, time
 * spent and a progress bar. The rate string is read as a fraction and turned into a whole percent,
 * which drives both the percent text and the bar.
 */
package com.nortemex.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortemex.R;
import com.nortemex.bean.StudyBean;
import com.nortemex.util.BitmapManager;
import com.nortemex.util.MediaUtil;

import java.util.List;

public class StudyListAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private Context context;
	private int itemViewResource;
	private List<StudyBean> studyList;
	private BitmapManager bmpManager;
	
	static class ViewHolder {
		TextView title;
		TextView rate;
		TextView time;
		ProgressBar studyProgress;
	}
	
	public StudyListAdapter(Context context,	List<StudyBean> studyList, int resource) {
		this.context = context;
		this.studyList = studyList;
		listContainer = LayoutInflater.from(context);
		itemViewResource = resource;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), 0));
	}

	@Override
	public int getCount() {
		return studyList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		// A recycled row reuses the holder stored in its tag; only a new row is inflated and has
		// its child views looked up.
		if(convertView == null){
			convertView = listContainer.inflate(itemViewResource, null);
			
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.rate = (TextView) convertView.findViewById(R.id.rate);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.studyProgress = (ProgressBar) convertView.findViewById(R.id.studyProgress);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final StudyBean studyBean = studyList.get(position);
		
		viewHolder.title.setText(studyBean.getCourseTitle());
		
		// Multiplying by 100 and casting truncates toward zero, so "0.756" gives 75 and "1" gives
		// 100. A null or non-numeric rate throws here.
		int percent = (int) (Double.parseDouble(studyBean.getRate()) * 100);
		
		viewHolder.rate.setText(percent + "%");
		viewHolder.time.setText("耗时：" + MediaUtil.TimeFormat(studyBean.getTime()));
		// setProgress takes the same whole percent shown in the text, so the bar and the label
		// stay in step.
		viewHolder.studyProgress.setProgress(percent);
		
		return convertView;
	}
}
