/*
 * Shows a list of multiple-choice questions, each as a title and a radio group of up to four
 * options, and records the user's choice for each question so correct answers can be counted.
 * Three maps keyed by list position hold the shared state. checkedIds holds the selected radio
 * button id, used to restore the selection on recycled rows. ownMap holds the chosen option as 1
 * to 4, and answerMap holds the correct option as 1 to 4. The constructor fills all three maps,
 * getView refines answerMap whenever a row is shown, the change listener updates checkedIds and
 * ownMap, and getCorrectNo compares the two option maps.
 */
package com.nortemex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortemex.R;
import com.nortemex.bean.QuestionBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class QuestionListAdapter extends ArrayAdapter<QuestionBean> {
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<QuestionBean> questionList;
	private String AnswerIndex;
	private String correctAnswer;
	private String answerA;
	private String answerB;
	private String answerC;
	private String answerD;
	private int correctAnswerNO=0;
	private List<String> answers = new ArrayList<String>();
	
	/**
	 * A value of -1 means no selection; passing -1 to RadioGroup.check clears the group.
	 */
	public HashMap<Integer, Integer> checkedIds =new HashMap<Integer, Integer>(); 
	public HashMap<Integer, Integer> answerMap ;	
	public HashMap<Integer, Integer> ownMap; 
	
	static class ViewHolder {
		TextView title;
		RadioGroup rgAnswer;
		RadioButton answerA;
		RadioButton answerB;
		RadioButton answerC;
		RadioButton answerD;
	}
	
	public QuestionListAdapter(Context context, int resource,	List<QuestionBean> list ) {
		super(context, resource, list);
		
		for (int i = 0; i < list.size(); i++) {
			checkedIds.put(i, -1);			
		}
		answerMap = new HashMap<Integer, Integer>();  
		for (int i = 0; i < list.size(); i++) {
			// The correct option number is the position of answerIndex among the four names plus
			// one, so "answerC" gives 3. Any other value gives 0, which no choice can match.
			answerMap.put(i, Arrays.asList("answerA", "answerB", "answerC", "answerD").indexOf(list.get(i).getAnswerIndex()) + 1);
		}
		
		ownMap = new HashMap<Integer, Integer>();  
		for (int i = 0; i < list.size(); i++) {
			// A value of -1 marks an unanswered question. It never equals an answerMap value,
			// since those lie in 0 to 4.
			ownMap.put(i, -1);
		}
		
		questionList = list;
		listContainer = LayoutInflater.from(context);
		itemViewResource = resource;
	}
	
	@Override
	public int getCount() {
		return questionList.size();
	}
	
	@Override
	public QuestionBean getItem(int position) {
		return questionList.get(position); 
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final QuestionBean questionBean = getItem(position); 
		
		ViewHolder viewHolder = null;
		
		if(convertView == null){
			convertView = listContainer.inflate(itemViewResource, null);
			
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.answerA = (RadioButton) convertView.findViewById(R.id.answerA);
			viewHolder.answerB = (RadioButton) convertView.findViewById(R.id.answerB);
			viewHolder.answerC = (RadioButton) convertView.findViewById(R.id.answerC);
			viewHolder.answerD = (RadioButton) convertView.findViewById(R.id.answerD);
			viewHolder.rgAnswer = (RadioGroup) convertView.findViewById(R.id.rgAnswer);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.title.setText(questionBean.getTitle());
		
		viewHolder.answerA.setText(questionBean.getAnswerA());
		answerA=questionBean.getAnswerA();
		viewHolder.answerB.setText(questionBean.getAnswerB());
		answerB=questionBean.getAnswerB();
		viewHolder.answerC.setText(questionBean.getAnswerC());
		answerC=questionBean.getAnswerC();
		viewHolder.answerD.setText(questionBean.getAnswerD());
		answerD=questionBean.getAnswerD();
		// Options C and D are hidden when null or empty, so a two-option question shows only A and
		// B. Visibility is set both ways because a recycled row may carry the state of another
		// question.
		if(questionBean.getAnswerC()==null||questionBean.getAnswerC().equals("")){
			viewHolder.answerC.setVisibility(View.GONE);
		}else{
			viewHolder.answerC.setVisibility(View.VISIBLE);
		}
		if(questionBean.getAnswerD()==null||questionBean.getAnswerD().equals("")){
			viewHolder.answerD.setVisibility(View.GONE);	
		}else{
			viewHolder.answerD.setVisibility(View.VISIBLE);
		}
		
		AnswerIndex=questionBean.getAnswerIndex();
		if(questionBean.getAnswerIndex().equals("answerA")){
			correctAnswer=questionBean.getAnswerA();
		}
		if(questionBean.getAnswerIndex().equals("answerB")){
			correctAnswer=questionBean.getAnswerB();
		}
		if(questionBean.getAnswerIndex().equals("answerC")){
			correctAnswer=questionBean.getAnswerC();
		}
		if(questionBean.getAnswerIndex().equals("answerD")){
			correctAnswer=questionBean.getAnswerD();
		}
	
		// The correct option is found by comparing each button's trimmed text with correctAnswer.
		// If two options have the same text, the later one wins. If none matches, answerMap keeps
		// the option that the constructor took from answerIndex.
		if(viewHolder.answerA.getText().toString().trim().equals(correctAnswer)){
			answerMap.put(position, 1);
		}	
		
		if(viewHolder.answerB.getText().toString().trim().equals(correctAnswer)){
			answerMap.put(position, 2);
		}

		if(viewHolder.answerC.getText().toString().trim().equals(correctAnswer)){
			answerMap.put(position, 3);
		}

		if(viewHolder.answerD.getText().toString().trim().equals(correctAnswer)){
			answerMap.put(position, 4);
		}
		
		viewHolder.rgAnswer.setId(position);
		// The previous listener is removed before the stored selection is restored. Otherwise
		// check() would fire the listener left from the row's earlier position and record this
		// restored choice under that other position.
		viewHolder.rgAnswer.setOnCheckedChangeListener(null);
		viewHolder.rgAnswer.check(checkedIds.get(position));
		
		viewHolder.rgAnswer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) { 
				// chosenOption stays 0 when checkedId matches none of the four buttons, such as -1
				// when the group is cleared. In that case the maps are left unchanged, but the
				// bean's selection is still set to {0}.
				int chosenOption=0;
				//获取变更后的选中项的ID
	  			switch (checkedId) {
	  			case R.id.answerA:
	  				checkedIds.put(position, R.id.answerA);
	  				ownMap.put(position, 1);
	  				chosenOption=1;
  				    break;
	  			case R.id.answerB:
	  				checkedIds.put(position, R.id.answerB);
	  				ownMap.put(position, 2);
	  				chosenOption=2;
  				    break; 		
	  			case R.id.answerC:
	  				checkedIds.put(position, R.id.answerC);
	  				ownMap.put(position, 3);
	  				chosenOption=3;
  				    break;
	  			case R.id.answerD:
	  				checkedIds.put(position, R.id.answerD);
	  				ownMap.put(position, 4);
	  				chosenOption=4;
  				    break;
				}     
				questionList.get(position).setSelecedId(new int[]{chosenOption});  					
			}      	
	    });  
		
		return convertView;
	}
	
	/**
	 * Counts the positions where the chosen option equals the correct one; for example, choices 2,
	 * -1, 3 against correct 2, 1, 4 give 1. For rows never shown, answerMap still holds the
	 * constructor's value derived from answerIndex. Keys exist only for positions 0 to size-1 as
	 * of construction.
	 */
	public int getCorrectNo(){
		correctAnswerNO=0;
		for (int i = 0; i < questionList.size(); i++) {
			if(answerMap.get(i).equals(ownMap.get(i))){
				correctAnswerNO++;
			}
		}
		return correctAnswerNO;
		}


}
