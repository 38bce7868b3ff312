/*
 * Binds each exam result to a recycled row and gives the row a button that opens the answer screen
 * for that exam by its id. The row shows the exam title, time taken, total score, and right and
 * wrong counts. Rows reuse a ViewHolder stored in the view's tag, so each bind sets every text and
 * the listener again.
 */
package com.nortemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nortemex.R;
import com.nortemex.activity.ExamAnswerActivity;
import com.nortemex.bean.ExamResultBean;
import com.nortemex.util.BitmapManager;
import com.nortemex.util.MediaUtil;

import java.util.List;

public class ResultListAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private Context context;
	private int itemViewResource;
	private List<ExamResultBean> resultList;
	private BitmapManager bmpManager;
	
	static class ViewHolder {
		TextView title;
		TextView time;
		TextView totalScore;
		TextView rightNumber;
		TextView wrongNumber;
		Button btnCheckAnswer;
	}
	
	/**
	 * The list is held by reference. The context is kept so the row button can start activities.
	 */
	public ResultListAdapter(Context context,	List<ExamResultBean> list, int resource) {
		this.context = context;
		this.resultList = list;
		listContainer = LayoutInflater.from(context);
		itemViewResource = resource;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), 0));
	}

	@Override
	public int getCount() {
		return resultList.size();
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
		
		if(convertView == null){
			convertView = listContainer.inflate(itemViewResource, null);
			
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.totalScore = (TextView) convertView.findViewById(R.id.totalScore);
			viewHolder.rightNumber = (TextView) convertView.findViewById(R.id.rightNumber);
			viewHolder.wrongNumber = (TextView) convertView.findViewById(R.id.wrongNumber);
			viewHolder.btnCheckAnswer = (Button) convertView.findViewById(R.id.btnCheckAnswer);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ExamResultBean resultBean = resultList.get(position);
		
		viewHolder.title.setText(resultBean.getExamTitle());
		// Time is formatted by MediaUtil.TimeFormat, the same helper the exam list uses for time
		// limits.
		viewHolder.time.setText("用时：" + MediaUtil.TimeFormat(resultBean.getTime()));
		viewHolder.totalScore.setText("得分：" + resultBean.getTotalScore() + "分");
		viewHolder.rightNumber.setText(resultBean.getRightNumber());
		viewHolder.wrongNumber.setText(resultBean.getWrongNumber());
		
		// The listener is replaced on each bind so that a recycled button opens this row's exam,
		// whose id is passed under the key "examID".
		viewHolder.btnCheckAnswer.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ExamAnswerActivity.class);
				intent.putExtra("examID",resultBean.getExamId() );
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
}
