/*
 * Keeps a local SQLite list of chapters in table t_sorts of download.db, storing only id, title,
 * head picture, minutes, hit count and URL per row. open() must run first, because every query
 * method uses the db field that it sets, and close() releases it. bantchSorts adds a chapter only
 * when findSort reports no row with the same numeric id, findAllChildSorts rebuilds beans from
 * rows in insertion order, and clearSort and clearItem delete rows.
 */
package com.nortemex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortemex.bean.ChapterBean;

import java.util.ArrayList;
import java.util.List;

public class DownloadDataBaseAdapter {
	
	public interface SortColumns {
		
		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String HEADPIC = "headPic";
		public static final String TOTALMIN = "totalMin";
		public static final String HITCOUNT = "hitCount";
		public static final String CHAPTERURL = "chapterUrl";
	
	
	}

	public static final String RECORD_ID = "_id";
	
	/**
	 * 下载记录表
	 */
	public static final String CREATE_SQL_SORTS = "create table t_sorts "
			+ "("
			+ RECORD_ID + " integer primary key autoincrement,"
			+ SortColumns.ID + " text, "
			+ SortColumns.TITLE + " text, "
			+ SortColumns.HEADPIC + " text, "
			+ SortColumns.TOTALMIN + " text, "
			+ SortColumns.HITCOUNT + " text, "
			+ SortColumns.CHAPTERURL + " text"
			+ " );";

	public static final String TABLE_TITLE_SORT = "t_sorts";

	/**
	 * Cursor reads below index into this array: 0 is _id, 1 the chapter id, through 6 for
	 * chapterUrl, so its order must match those getString calls.
	 */
	public static final String[] PROJECTION_SORTS = new String[]{
			RECORD_ID, 
			SortColumns.ID,
			SortColumns.TITLE, 
			SortColumns.HEADPIC, 
			SortColumns.TOTALMIN,
			SortColumns.HITCOUNT,
			SortColumns.CHAPTERURL};

	private static final String DATABASE_TITLE = "download.db";
	/**
	 * onUpgrade does nothing, so raising this number keeps the existing table unchanged.
	 */
	private static final int DATABASE_VERSION = 1;

	private SQLiteDatabase db;

	private ReaderDbOpenHelper dbOpenHelper;

	public DownloadDataBaseAdapter(Context context) {
		dbOpenHelper = new ReaderDbOpenHelper(context, DATABASE_TITLE, null,
				DATABASE_VERSION);
	}

	/**
	 * 打开数据库
	 */
	public void open() {
		db = dbOpenHelper.getWritableDatabase();
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (db != null) {
			db.close();
		}
		if (dbOpenHelper != null) {
			dbOpenHelper.close();
		}
	}
	
	
	
	/**
	 * 若表中尚无此id的记录，则插入
	 * 
	 * @param chapter
	 */
	public synchronized void bantchSorts(ChapterBean chapter) {

		ArrayList<String> matchingRecordIds = findSort(chapter);
		
		// Skips the insert when any row already holds this chapter id, so calling it twice with
		// one chapter stores one row.
		if (matchingRecordIds == null || matchingRecordIds.size() <= 0) {// 没有此记录
			try {
				db.beginTransaction();

				String sql = "insert into "
						+ TABLE_TITLE_SORT
						+ " (id,title,headPic,totalMin,hitCount,chapterUrl)"
						+ " values(?,?,?,?,?,?)";
				db.execSQL(sql, new Object[] { 
						chapter.getId(),
						chapter.getTitle(), 
						chapter.getHeadPic(),
						chapter.getTotalMin(),
						chapter.getHitCount(),
						chapter.getChapterUrl()});
				db.setTransactionSuccessful();
			} finally {
				// Runs even if execSQL throws; when setTransactionSuccessful has not run, the
				// insert is rolled back.
				db.endTransaction();
			}
		}
	}

	/**
	 * 根据id查找记录是否已经存在
	 * 
	 * @param chapter
	 * @return
	 */
	public ArrayList<String> findSort(ChapterBean chapter) {

		Cursor c = db.query(TABLE_TITLE_SORT, PROJECTION_SORTS, null, null,
				null, null, RECORD_ID);
		ArrayList<String> matchingRecordIds = new ArrayList<String>();
		// 如果Cursor有下一条，则执行。
		while (c.moveToNext()) {
			// Ids are compared as integers, so "07" matches a stored "7"; a null or non-numeric id
			// on either side throws NumberFormatException.
			int chapterId = Integer.parseInt(chapter.getId());
			int rowChapterId = Integer.parseInt(c.getString(1));
			if(chapterId==rowChapterId)
				matchingRecordIds.add(c.getString(0));

		}
		c.close();
		return matchingRecordIds;
	}



	/**
	 * Builds a fresh bean per row with only the six stored fields set; the rest, including course,
	 * stay null.
	 */
	public List<ChapterBean> findAllChildSorts() {

		ArrayList<ChapterBean> sortloadList = new ArrayList<ChapterBean>();
		Cursor cur = db.query(TABLE_TITLE_SORT, PROJECTION_SORTS, null, null,
				null, null, RECORD_ID);
		// 将本地数据源转换成list，也就是目标list。
		while (cur.moveToNext()) {
			ChapterBean chapter = new ChapterBean();
			chapter.setId(cur.getString(1));
			chapter.setTitle(cur.getString(2));
			chapter.setHeadPic(cur.getString(3));
			chapter.setTotalMin(cur.getString(4));
			chapter.setHitCount(cur.getString(5));
			chapter.setChapterUrl(cur.getString(6));
			sortloadList.add(chapter);
		}
		cur.close();
		return sortloadList;
	}
	
	public void clearSort() {
		Cursor cc = db.query(TABLE_TITLE_SORT, PROJECTION_SORTS, null, null,
				null, null, RECORD_ID);

		while (cc.moveToNext()) {
			String recordId = cc.getString(0);
			// Deletes one row per _id read from the cursor; an empty table deletes nothing.
			db.delete(TABLE_TITLE_SORT, RECORD_ID + "=?", new String[] { recordId });
		}
		cc.close();
	}
	public boolean isEmpty(){
		Cursor cur = db.query(TABLE_TITLE_SORT, PROJECTION_SORTS, null, null,
				null, null, RECORD_ID);
		boolean empty = cur.getCount()==0;
		cur.close();
		return empty;
	}
	public void clearItem(String id){
		Cursor cc = db.query(TABLE_TITLE_SORT, PROJECTION_SORTS, null, null,
				null, null, RECORD_ID);

		while (cc.moveToNext()) {
			String rowChapterId = cc.getString(1);
			// Matched by exact string here, unlike findSort; the delete then removes every row
			// with this id, not just the one found, so the loop stops.
			if(id.equals(rowChapterId)){
				db.delete(TABLE_TITLE_SORT, SortColumns.ID + "=?", new String[] { id });
				break;				
			}
		}
		cc.close();
	}

	/**
	 * 内部类，用于创建数据库
	 */
	private class ReaderDbOpenHelper extends SQLiteOpenHelper {

		public ReaderDbOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(CREATE_SQL_SORTS);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

}
