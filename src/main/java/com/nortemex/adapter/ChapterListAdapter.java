/*
 * Lists chapter rows with a picture, title, text, play count, duration, study progress, a
 * highlight for the current position and a download button whose label follows a per-position
 * state map. getView binds a row and moves any chapter whose full URL is in the application's
 * already-downloaded list to state 3. One click listener, shared by all rows, reads the position
 * from the button tag. For a chapter in state 1 it queues the download in static Constants lists
 * while the static counter allows. It starts StartDownloadService only when
 * Constants.ISDOWNLOADING is false. The state map belongs to this adapter instance, while the
 * counter and queues are static Constants fields.
 */
package com.nortemex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nortemex.Constants;
import com.nortemex.QSApplication;
import com.nortemex.R;
import com.nortemex.bean.ChapterBean;
import com.nortemex.download.StartDownloadService;
import com.nortemex.util.BitmapManager;
import com.nortemex.util.MediaUtil;

import java.util.HashMap;
import java.util.List;

/** 视频列表适配器类  */
public class ChapterListAdapter extends ArrayAdapter<ChapterBean> {  
	/** 初始化进度 */
	public static int loading_process = 0;
	/**
	 * Overwritten by each getView call with the full chapter URL of the row being bound, then
	 * passed to isExistsLoad.
	 */
	String  url =null; 
	private List<ChapterBean> chapterList;
	private LayoutInflater listContainer;           //视图容器  
	/**
	 * Holds the bean of the row bound most recently; getView reads it only within the same call.
	 */
	private ChapterBean chapterBean;
	private int itemViewResource;                   //列表项的resource  
	private BitmapManager bmpManager;
	private Context context;
	/**
	 * Starts at 0, so the first row is highlighted until SetNowPosition is called.
	 */
	private int nowPosition;
	/**
	 * Read once in the constructor; chapters downloaded after the adapter is built are not seen by
	 * isExistsLoad.
	 */
	private List<ChapterBean> alreadyLoad;

	
	@SuppressLint("UseSparseArrays")
	public ChapterListAdapter(Context context,int resource, List<ChapterBean> chapterList) {
		super(context, resource, chapterList);
		// downloadStates is declared further down, but its initializer runs right after super(),
		// before this loop. Each position present now starts at state 1; positions added later get
		// no entry.
		for (int i = 0; i < chapterList.size(); i++) {
			downloadStates.put(i, 1);
		}
		this.context = context;
		this.chapterList = chapterList;
		this.listContainer = LayoutInflater.from(context); //创建视图容器并设置上下文  
		this.itemViewResource = resource;   
		// 初始化图片
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), 0));
		// 获取已下载列表
		alreadyLoad = QSApplication.getInstance().getAlreadyDownLoad();
	}
	
	@Override
	public  int getCount( ) {   
		return chapterList.size(); //返回数组的长度  
	}
	
	@Override
	public ChapterBean getItem(int position) {
		return chapterList.get(position); //返回ListView Item条目代表的变量  
	}
	
	/** 设置当前选中的位置并刷新列表 */
    public void SetNowPosition(int position){  
        nowPosition = position;
        // Redrawing all visible rows clears the old highlight and draws the new one.
        notifyDataSetChanged();
    } 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		chapterBean = getItem(position);
		ViewHolder viewHolder;
		// 页面每显示一条都会引起该方法的调用，所以如果每次都创建一个view会造成效率问题
		// 优化listView，使其不用每次都去调用inflate方法
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = listContainer.inflate(this.itemViewResource, null); 
			viewHolder.headPic= (ImageView) convertView.findViewById(R.id.headPic);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.totalMin = (TextView) convertView.findViewById(R.id.totalMin);
			viewHolder.hitCount= (TextView) convertView.findViewById(R.id.hitCount);
			viewHolder.btnDownload = (Button) convertView.findViewById(R.id.btnDownload);
		    viewHolder.llChapterItem = (LinearLayout) convertView.findViewById(R.id.llChapterItem);	
		    viewHolder.chapterRate = (TextView) convertView.findViewById(R.id.chapterRate);	
		    viewHolder.chapterProgress = (ProgressBar) convertView.findViewById(R.id.chapterProgress);	
		    convertView.setTag(viewHolder);
		} else{
			viewHolder =(ViewHolder)convertView.getTag();
		}
		// headPic is appended to the base with no separator added.
		bmpManager.loadBitmap("http://app.example/resources"+chapterBean.getHeadPic(), viewHolder.headPic);	
		viewHolder.title.setText(chapterBean.getTitle());
		viewHolder.content.setText(chapterBean.getContent());
		// 设置点击次数
		viewHolder.hitCount.setText("播放："+chapterBean.getHitCount()+"次");
		
		viewHolder.totalMin.setText("时长："+MediaUtil.TimeFormat(chapterBean.getTotalMin()));		
		 
		url = "http://app.example/resources"+getItem(position).getChapterUrl();
		
		if(chapterBean.getRate() == null){
			viewHolder.chapterRate.setText("学习进度：0%");
			viewHolder.chapterProgress.setProgress(0);
        }else{
        	// Rate is read as a fraction: "0.456" gives 45.6, truncated to 45, and "1.2" gives
        	// 120, capped to 100 below. A non-numeric rate throws NumberFormatException.
        	int percent =(int) (Double.parseDouble(chapterBean.getRate())  * 100);
        	if(percent>100){
        		viewHolder.chapterRate.setText("学习进度：100%");
        		viewHolder.chapterProgress.setProgress(100);
        	}else{
        		viewHolder.chapterRate.setText("学习进度："+percent+"%");
        		viewHolder.chapterProgress.setProgress(percent);
        	}
        }
		// 选中视频标记位，背景色改变
		if (nowPosition == position) {
			viewHolder.llChapterItem.setBackgroundColor(Color.rgb(236, 233, 212));
		}else{
			// The else branch restores the normal background so a recycled row does not keep the
			// highlight.
			viewHolder.llChapterItem.setBackgroundResource(R.drawable.common_bg_single_with_middle_pressed);	
		}
		// downloadStates values: 1 not downloaded, 2 downloading, 3 downloaded. The value is
		// unboxed, so a position with no entry throws.
		switch (downloadStates.get(position)) {
		case 1:
			viewHolder.btnDownload.setText("下载");
			viewHolder.btnDownload.setEnabled(true);
			break;
		case 2:
			viewHolder.btnDownload.setText("下载中");
			viewHolder.btnDownload.setEnabled(false);
			break;
		case 3:
			viewHolder.btnDownload.setText("已下载");
			viewHolder.btnDownload.setEnabled(false);
			break;

		default:
			break;
		}
		// The downloaded-list check wins over the map. The row is moved to state 3 so a later
		// click shows the already-downloaded message.
		if (isExistsLoad(url)) {
			viewHolder.btnDownload.setText("已下载");
			downloadStates.put(position, 3);
		}
		// The position tag tells the shared listener which chapter was clicked.
		viewHolder.btnDownload.setTag(position);
		viewHolder.btnDownload.setOnClickListener(listener);
		return convertView;
	}
	
	/**
	 * 是否已经被下载
	 */
	private boolean isExistsLoad(String url) {
		boolean isExists = false;
		if (alreadyLoad != null) {
			// Scans the whole list with no early exit. Both sides carry the same prefix, so this
			// compares chapter URLs. A null list gives false.
			for (int i = 0; i < alreadyLoad.size(); i++) {
				String downloadedUrl = "http://app.example/resources"+alreadyLoad.get(i).getChapterUrl();
				if (downloadedUrl.equals(url)) {
					isExists = true;
				}
			}
		}
		return isExists;
	}
	

	@SuppressLint("UseSparseArrays")
	static class ViewHolder {  
		ImageView headPic;  
		TextView title; 
		TextView content;
		TextView hitCount;
		TextView totalMin; 
		Button btnDownload;
		LinearLayout llChapterItem;
		TextView chapterRate;
		ProgressBar chapterProgress;
		
	} 
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			int pos = (Integer) v.getTag();// 得到position位置
			Log.i("position", pos+"");
			// findViewWithTag also matches the view itself, and v carries this tag, so btnDownload is
			// the clicked button.
			Button btnDownload = (Button)v.findViewWithTag(pos);
			// The map value is unboxed, so a position with no entry throws here.
			if (downloadStates.get(pos) == 2) {
				Toast.makeText(context, "正在下载中,请至我的下载查看!", Toast.LENGTH_LONG).show();
			}else if(downloadStates.get(pos) == 3){
				Toast.makeText(context, "已经下载,请至我的下载查看!", Toast.LENGTH_LONG).show();
			} 
			
			else {
				 
				Log.i("chapterCount", Constants.DownloadCount+"");
				
			// Counts 0, 1 and 2 pass and are raised to at most 3; a click with the count already
			// at 3 gets the three-task message.
			if (Constants.DownloadCount<=2) {
			    Constants.DownloadCount++;
				btnDownload.setEnabled(true);
				btnDownload.setText("下载中");
				// The label changes on the button directly; recording state 2 makes later redraws
				// of this position show the same label.
				downloadStates.put(pos, 2);
				// When the flag is set, the chapter is only appended to the shared lists;
				// otherwise it is appended and the download service is started.
				if (Constants.ISDOWNLOADING) {
					Constants.DownloadBeans.add(getItem(pos));
					Constants.TempBeans.add(getItem(pos));
					Constants.DOWNLOAD_URL_LIST.add("http://app.example/resources"+getItem(pos).getChapterUrl());// 将要下载的任务放入列表中
					Constants.ISDOWNLOADING = true;
				} else {
					Constants.DOWNLOAD_URL_LIST.add("http://app.example/resources"+getItem(pos).getChapterUrl());
					Constants.DownloadBeans.add(getItem(pos));
					Constants.TempBeans.add(getItem(pos));
					 Intent intent = new Intent(context, StartDownloadService.class);
					 context.startService(intent);
				}
				
				for (String urlString : Constants.DOWNLOAD_URL_LIST) {				
					Log.i("urlString", urlString);				
				}
				Log.i("DownloadCount", Constants.DownloadCount+"");
				}else{
					
					Toast.makeText(context, "最多缓存3个任务", Toast.LENGTH_LONG).show();
				}
               }
		}
	};
	@SuppressLint("UseSparseArrays")
	private  HashMap<Integer, Integer> downloadStates = new HashMap<Integer, Integer>();
	
}
