/*
 * Binds each CourseBean in a course list to a row with a picture loaded through BitmapManager,
 * title, text, study progress as a percentage and bar, and total video time formatted by
 * MediaUtil. getView reuses the ViewHolder stored on a recycled row and reads the bean straight
 * from courseList by position.
 */
package com.nortemex.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortemex.R;
import com.nortemex.bean.CourseBean;
import com.nortemex.util.BitmapManager;
import com.nortemex.util.MediaUtil;

import java.util.List;

/** 课程列表适配器类  */
public class CourseListAdapter extends BaseAdapter {  
	
	private Context context;	
	private List<CourseBean> courseList;
	private LayoutInflater listContainer;           //视图容器 
	private int itemViewResource;                   //列表项的resource 
	private BitmapManager bmpManager;
	
	public CourseListAdapter(Context context, List<CourseBean> courseList,int resource){  
		this.context = context;
		this.courseList = courseList; 
        this.listContainer = LayoutInflater.from(context); //创建视图容器并设置上下文  
        this.itemViewResource = resource;  
        // 初始化图片
  		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), 0));
    }  
	
	
	@Override
	public  int getCount( ) {   
		return courseList.size(); //返回数组的长度  
	}


	@Override
	public Object getItem(int position) {
		  // getItem returns null for every position; getView reads courseList directly instead.
		  return null;
	}


	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so ids do not tell rows apart.
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // 页面每显示一条都会引起该方法的调用，所以如果每次都创建一个view会造成效率问题
        // 优化listView，使其不用每次都去调用inflate方法
        if (convertView == null) {
        viewHolder = new ViewHolder();
        convertView = listContainer.inflate(itemViewResource, null);  
        viewHolder.headPic = (ImageView)convertView.findViewById(R.id.headPic); 
        viewHolder.title = (TextView)convertView.findViewById(R.id.title);  
        viewHolder.content = (TextView)convertView.findViewById(R.id.content);  
        viewHolder.allTime = (TextView)convertView.findViewById(R.id.allTime);  
        viewHolder.rate= (TextView)convertView.findViewById(R.id.rate);   
        viewHolder.courseProgress = (ProgressBar) convertView.findViewById(R.id.courseProgress);
        // The tag keeps the ViewHolder so a recycled row skips the lookups.
        convertView.setTag(viewHolder);
        } else{
    		viewHolder =(ViewHolder)convertView.getTag();
    	}           
       CourseBean courseBean = courseList.get(position);
       // A slash is placed between the base and headPic.
       bmpManager.loadBitmap("http://app.example/resources/"+courseBean.getHeadPic(), viewHolder.headPic); 
       viewHolder.title.setText(courseBean.getTitle());  
       viewHolder.content.setText(courseBean.getContent());  
      
       if(courseBean.getRate() == null){
    	   viewHolder.rate.setText("学习进度：0%");
    	   viewHolder.courseProgress.setProgress(0);
       }else{
    	   
    	   // Rate is read as a fraction: "0.3" gives 30, "0.999" gives 99.9, truncated to 99, and
    	   // "1.5" gives 150, capped to 100 below. A non-numeric rate throws
    	   // NumberFormatException.
    	   int percent =(int) (Double.parseDouble(courseBean.getRate())  * 100);
    	   
    	   if(percent>100){
    		   viewHolder.rate.setText("学习进度：100%");
        	   viewHolder.courseProgress.setProgress(100);
    	   }else{
    		   viewHolder.rate.setText("学习进度："+percent+"%");
        	   viewHolder.courseProgress.setProgress(percent);
    	   }   
       }
      
      if(courseBean.getAllTime() == null){
    	  // A missing time is formatted as "0", so it shows in the same format as a zero-length
    	  // video.
    	  viewHolder.allTime.setText("视频时长：" + MediaUtil.TimeFormat("0"));
      }else{
    	  viewHolder.allTime.setText("视频时长："+ MediaUtil.TimeFormat(courseBean.getAllTime()));  
      }     
      
      return convertView; 
	}
	
	
	/**  
	* 列表项中控件的缓存    
	*/    
    static class ViewHolder {   
    	ImageView headPic;  
    	TextView title;  
    	TextView content;
    	TextView rate;
    	TextView allTime;
    	ProgressBar courseProgress;
	 }  
   	
}
