/*
 * Binds each exam in the supplied list to a recycled row view and wires that row's start button.
 * The row shows the exam's title, question count, time limit, attempts allowed and attempts used.
 * On a tap, the button compares attempts used with attempts allowed. It then either shows a toast
 * or asks for confirmation before opening the exam detail screen, with the exam passed as an
 * intent extra. Row views are reused through a ViewHolder kept in the view's tag, so each bind
 * resets every text and the click listener.
 */
package com.nortemex.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nortemex.R;
import com.nortemex.activity.ExamDetialActivity;
import com.nortemex.bean.ExamBean;
import com.nortemex.util.BitmapManager;
import com.nortemex.util.MediaUtil;

import java.util.List;

public class ExamListAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private Context context;
	private int itemViewResource;
	private List<ExamBean> examList;
	private BitmapManager bmpManager;
	
	static class ViewHolder {
		TextView title;
		TextView includeQuestions;
		TextView limitTime;
		TextView number;
		TextView used;
		Button btnStart;
	}
	
	/**
	 * The caller's list is kept by reference, so later changes to it show once the adapter is
	 * notified. The context is kept for the toasts, dialogs and activity starts made from the
	 * button.
	 */
	public ExamListAdapter(Context context,	List<ExamBean> list, int resource) {
		this.context = context;
		examList = list;
		listContainer = LayoutInflater.from(context);
		itemViewResource = resource;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), 0));
	}

	@Override
	public int getCount() {
		return examList.size();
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
		
		// A new row is inflated and its child views looked up once. A recycled row instead reuses
		// the holder stored in its tag, which avoids repeated findViewById calls.
		if(convertView == null){
			convertView = listContainer.inflate(itemViewResource, null);
			
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.includeQuestions = (TextView) convertView.findViewById(R.id.includeQuestions);
			viewHolder.limitTime = (TextView) convertView.findViewById(R.id.limitTime);
			viewHolder.number = (TextView) convertView.findViewById(R.id.number);
			viewHolder.used = (TextView) convertView.findViewById(R.id.used);
			viewHolder.btnStart = (Button) convertView.findViewById(R.id.btnStart);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ExamBean examBean = examList.get(position);
		
		viewHolder.title.setText(examBean.getTitle());

		// The question count is the number of comma-separated ids, so "3,7,12" gives 3. An empty
		// string still splits into one element, so it reads as 1.
		String[] questionIds = examBean.getIncludeQuestions().split(",");
		viewHolder.includeQuestions.setText("试题数：" + questionIds.length + "题");
		viewHolder.limitTime.setText("限时：" + MediaUtil.TimeFormat(examBean.getLimitTime()));
		viewHolder.number.setText("总次数：" + examBean.getNumber() + "次");
		viewHolder.used.setText("已参加：" + examBean.getUsed() + "次");
		
		// A fresh listener is set on each bind so that a recycled button captures this row's
		// examBean rather than the exam it was first built for.
		viewHolder.btnStart.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both counts are strings parsed as decimal integers, and a non-numeric value
				// throws NumberFormatException here. With number "3" and used "1", the dialog
				// reports 2 remaining attempts. With used "3", only the toast shows.
				if (Integer.parseInt(examBean.getUsed()) >= Integer.parseInt(examBean.getNumber())){
		    		Toast.makeText(context, "您的考试次数已用完!",Toast.LENGTH_SHORT).show();
		    	}else{
		    		Dialog dialog = new AlertDialog.Builder(context)
			    		.setTitle("提示").setMessage("您还剩余" + (Integer.parseInt(examBean.getNumber()) - Integer.parseInt(examBean.getUsed())) + "次考试机会，现在开始考试吗?")
			    		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			    			@Override
			    			public void onClick(DialogInterface dialog, int which) {
			    				// The confirm button starts the detail activity from the adapter's
			    				// context and passes the whole bean under the key "examBean".
			    				Intent intent = new Intent(context, ExamDetialActivity.class);
			    				intent.putExtra("examBean",examBean );
			    				context.startActivity(intent);
			    				dialog.dismiss();			
			    			}
				        })
			    		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			    			@Override
			    			public void onClick(DialogInterface dialog, int whichButton) {
				    			dialog.dismiss();
			    			}
			    		}).create();
		    		dialog.show();
		    	}			
			}
		});
		
		return convertView;
	}
}
