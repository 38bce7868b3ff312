/*
 * Shows exam questions read-only. Each ListBean row gets the title, up to four disabled options
 * and the correct answer text. The checked option comes from answerMap, keyed by list position,
 * not from the bean. The constructor replaces the field's initial empty map with the caller's map
 * and keeps that same object, so changes the caller makes to it show on the next redraw.
 */
package com.nortemex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortemex.R;
import com.nortemex.bean.ListBean;

import java.util.HashMap;
import java.util.List;

/** 试卷List适配器类  */
public class ExamAnswerListAdapter  extends BaseAdapter { 
	
	private Context context;	
	/**
	 * Set in getView from answerIndex and kept between calls, so a row whose answerIndex is none
	 * of the four keys shows the value left by an earlier row.
	 */
	private String correctAnswer; 
	private String ownAnswer; 
	private LayoutInflater listContainer;           //视图容器  
	private int itemViewResource;                   //列表项的resource  
	private List<ListBean> questionList;
	/**
	 * Maps list position to the chosen option number. It is public and shared with whoever passed
	 * it in.
	 */
	@SuppressLint("UseSparseArrays")
	public  HashMap<Integer, Integer> answerMap = new HashMap<Integer, Integer>();
	
	public ExamAnswerListAdapter(Context context, List<ListBean> questionList,int resource,HashMap<Integer, Integer> answerMap){  
		this.context = context;
		this.questionList = questionList; 
        this.listContainer = LayoutInflater.from(context); //创建视图容器并设置上下文  
        this.itemViewResource = resource;  
        this.answerMap = answerMap;
    }  
	
	
	@Override
	public  int getCount( ) {   
		return questionList.size(); //返回数组的长度  
	}


	@Override
	public Object getItem(int position) {
		  return questionList.get(position); //返回ListView Item条目代表的变量  
	}


	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so ids do not tell rows apart.
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 //自定义视图  
        ListBean listBean = (ListBean) getItem(position); 
        ViewHolder viewHolder;
        // 页面每显示一条都会引起该方法的调用，所以如果每次都创建一个view会造成效率问题
        // 优化listView，使其不用每次都去调用inflate方法
        if (convertView == null) {
        viewHolder = new ViewHolder();
        convertView = listContainer.inflate(itemViewResource, null);  
        viewHolder.title = (TextView)convertView.findViewById(R.id.title);  
        viewHolder.answer = (TextView)convertView.findViewById(R.id.answer);  
        viewHolder.answerA = (RadioButton)convertView.findViewById(R.id.answerA); 
        viewHolder.answerB = (RadioButton)convertView.findViewById(R.id.answerB); 
        viewHolder.answerC = (RadioButton)convertView.findViewById(R.id.answerC); 
        viewHolder.answerD = (RadioButton)convertView.findViewById(R.id.answerD); 
        viewHolder.rgAnswer = (RadioGroup)convertView.findViewById(R.id.rgAnswer); 
        // The tag keeps the ViewHolder so a recycled row skips the lookups.
        convertView.setTag(viewHolder);
        } else{
    		viewHolder =(ViewHolder)convertView.getTag();
    	}            
        
    	
       // 设置文字内容  
        viewHolder.title.setText(listBean.getQuestion().getTitle());  
        viewHolder.answerA.setText(listBean.getQuestion().getAnswerA());  
        viewHolder.answerB.setText(listBean.getQuestion().getAnswerB());  
        viewHolder.answerC.setText(listBean.getQuestion().getAnswerC());  
        viewHolder.answerD.setText(listBean.getQuestion().getAnswerD());  
        
        // Disabled so the user cannot change a shown answer; checks are set only from answerMap.
        viewHolder.answerA.setEnabled(false);
        viewHolder.answerB.setEnabled(false);
        viewHolder.answerC.setEnabled(false);
        viewHolder.answerD.setEnabled(false);
        
        // 没有C、D选项时隐藏对应的按钮
        if(listBean.getQuestion().getAnswerC() ==null || listBean.getQuestion().getAnswerC().equals("")){
        	viewHolder.answerC.setVisibility(View.GONE);
        }else{
        	viewHolder.answerC.setVisibility(View.VISIBLE);
        }
        
        if(listBean.getQuestion().getAnswerD() ==null || listBean.getQuestion().getAnswerD().equals("")){
        	viewHolder.answerD.setVisibility(View.GONE);
        }else{
        	// The VISIBLE branch is needed because a recycled row may still have D hidden from an
        	// earlier question.
        	viewHolder.answerD.setVisibility(View.VISIBLE);
        }
        
	    // answerIndex holds an option key; for example "answerC" picks getAnswerC. A null
	    // answerIndex throws at this equals call.
	    if(listBean.getQuestion().getAnswerIndex().equals("answerA")){
	    	correctAnswer =listBean.getQuestion().getAnswerA();
	    }
	    if(listBean.getQuestion().getAnswerIndex().equals("answerB")){
	    	correctAnswer =listBean.getQuestion().getAnswerB();
	    }
	    if(listBean.getQuestion().getAnswerIndex().equals("answerC")){
	    	correctAnswer =listBean.getQuestion().getAnswerC();
	    }
	    if(listBean.getQuestion().getAnswerIndex().equals("answerD")){
	    	correctAnswer =listBean.getQuestion().getAnswerD();
	    }
	    
	    // String concatenation turns a null correctAnswer into the text "null".
	    viewHolder.answer.setText("正确答案："+correctAnswer);
	    
        // answerMap 中保存自己选择的选项，1-4 依次对应 A-D
        switch (answerMap.get(position)) {
		// answerMap needs an entry for every position, because the switch unboxes the value and a
		// missing key throws. Values outside 1 to 4 clear the group.
		case 1:
			// Checking one button inside a RadioGroup unchecks the others, so a recycled row does
			// not keep its earlier choice.
			viewHolder.answerA.setChecked(true);
			break;
		case 2:
			viewHolder.answerB.setChecked(true);
			break;
		case 3:
			viewHolder.answerC.setChecked(true);
			break;
		case 4:
			viewHolder.answerD.setChecked(true);
			break;

		default:
			viewHolder.rgAnswer.clearCheck();
			break;
		}
        
       return convertView; 
	}
	
	
	/**  
	* 列表项中控件的缓存  
	*/    
    static class ViewHolder {  
    	TextView title;  
    	TextView answer; 
    	RadioButton answerA;
    	RadioButton answerB;
    	RadioButton answerC;
    	RadioButton answerD; 
    	RadioGroup rgAnswer;
	 }  
   	
}
