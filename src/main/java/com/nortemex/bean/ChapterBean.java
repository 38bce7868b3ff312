/*
 * Holds one chapter record, every value kept as text apart from the nested course, and turns a
 * JSON array of such records into a list. constractList walks the org.json array, re-serializes
 * each element and lets fastjson bind it to a new bean through the setters, so a JSON key fills a
 * field only when its name matches a property here.
 */
package com.nortemex.bean;

import com.alibaba.fastjson.JSON;
import com.nortemex.SystemException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterBean implements Serializable{
	
	/**
	 * Fixed version id that Java serialization checks when a stored or passed bean is read back.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Counts, times and flags below are all Strings, so a caller must parse them itself; a key
	 * missing from the JSON leaves its field null.
	 */
	String id;
	String title;
	String headPic;
	String content;
	String userLimitType;
	String addTime;
	String enabled;
	String chapterUrl;
	String totalMin;
	String likeCount;
	String likeAccountIds;
	String dislikeCount;
	String dislikeAccountIds;
	String hitCount;
	String hitAccountIds;
	/**
	 * Bound from a nested JSON object under the same key; with no such key it stays null.
	 */
	CourseBean course;
	String downloadState;
	String hasQuestion;
	String rate;

	/**
	 * An empty array gives an empty list, and the list keeps the order of the array.
	 */
	public static List<ChapterBean> constractList(JSONArray ja) throws SystemException{
		try {
			List<ChapterBean> list = new ArrayList<ChapterBean>();
			
			for(int i=0;i<ja.length();i++){
				JSONObject jo = ja.getJSONObject(i);
				// The org.json element is rendered back to a string so that fastjson can parse it;
				// an element that is not an object makes getJSONObject throw JSONException.
				ChapterBean bean = JSON.parseObject(jo.toString(), ChapterBean.class);
				list.add(bean);
			}
			
			return list;
		} catch (JSONException je) {
			// Only the message string is passed on to SystemException.
			throw new SystemException(je.getMessage());
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserLimitType() {
		return userLimitType;
	}

	public void setUserLimitType(String userLimitType) {
		this.userLimitType = userLimitType;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getChapterUrl() {
		return chapterUrl;
	}

	public void setChapterUrl(String chapterUrl) {
		this.chapterUrl = chapterUrl;
	}

	public String getTotalMin() {
		return totalMin;
	}

	public void setTotalMin(String totalMin) {
		this.totalMin = totalMin;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public String getLikeAccountIds() {
		return likeAccountIds;
	}

	public void setLikeAccountIds(String likeAccountIds) {
		this.likeAccountIds = likeAccountIds;
	}

	public String getDislikeCount() {
		return dislikeCount;
	}

	public void setDislikeCount(String dislikeCount) {
		this.dislikeCount = dislikeCount;
	}

	public String getDislikeAccountIds() {
		return dislikeAccountIds;
	}

	public void setDislikeAccountIds(String dislikeAccountIds) {
		this.dislikeAccountIds = dislikeAccountIds;
	}

	public String getHitCount() {
		return hitCount;
	}

	public void setHitCount(String hitCount) {
		this.hitCount = hitCount;
	}

	public String getHitAccountIds() {
		return hitAccountIds;
	}

	public void setHitAccountIds(String hitAccountIds) {
		this.hitAccountIds = hitAccountIds;
	}

	public CourseBean getCourse() {
		return course;
	}

	public void setCourse(CourseBean course) {
		this.course = course;
	}

	public String getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(String downloadState) {
		this.downloadState = downloadState;
	}

	public String getHasQuestion() {
		return hasQuestion;
	}

	public void setHasQuestion(String hasQuestion) {
		this.hasQuestion = hasQuestion;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

}
