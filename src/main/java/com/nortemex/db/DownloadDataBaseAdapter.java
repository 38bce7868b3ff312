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

	public static final String[] PROJECTION_SORTS = new String[]{
			RECORD_ID, 
			SortColumns.ID,
			SortColumns.TITLE, 
			SortColumns.HEADPIC, 
			SortColumns.TOTALMIN,
			SortColumns.HITCOUNT,
			SortColumns.CHAPTERURL};

	private static final String DATABASE_TITLE = "download.db";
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
	 * @param sortloadList
	 */
	public synchronized void bantchSorts(ChapterBean sortloadList) {

		ArrayList<String> historyKeywordsList = findSort(sortloadList);
		
		SQLiteDatabase db = this.db;
		if (historyKeywordsList == null || historyKeywordsList.size() <= 0) {// 没有此记录
			try {
				db.beginTransaction();

				String sql = "insert into "
						+ TABLE_TITLE_SORT
						+ " (id,title,headPic,totalMin,hitCount,chapterUrl)"
						+ " values(?,?,?,?,?,?)";
				db.execSQL(sql, new Object[] { 
						sortloadList.getId(),
						sortloadList.getTitle(), 
						sortloadList.getHeadPic(),
						sortloadList.getTotalMin(),
						sortloadList.getHitCount(),
						sortloadList.getChapterUrl()});
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * 根据id查找记录是否已经存在
	 * 
	 * @param sortloadList
	 * @return
	 */
	public ArrayList<String> findSort(ChapterBean sortloadList) {

		Cursor c = db.query(TABLE_TITLE_SORT, PROJECTION_SORTS, null, null,
				null, null, RECORD_ID);
		ArrayList<String> historyKeywordsList = new ArrayList<String>();
		// 如果Cursor有下一条，则执行。
		while (c.moveToNext()) {
			int categoryid = Integer.parseInt(sortloadList.getId()+"");
			int newsid = Integer.parseInt(c.getString(1));
			if(categoryid==newsid)
				historyKeywordsList.add(c.getString(0));

		}
		c.close();
		return historyKeywordsList;
	}



	public List<ChapterBean> findAllChildSorts() {

		ArrayList<ChapterBean> sortloadList = new ArrayList<ChapterBean>();
		Cursor cur = db.query(TABLE_TITLE_SORT, PROJECTION_SORTS, null, null,
				null, null, RECORD_ID);
		// 将本地数据源转换成list，也就是目标list。
		while (cur.moveToNext()) {
			ChapterBean cat = new ChapterBean();
			cat.setId(cur.getString(1));
			cat.setTitle(cur.getString(2));
			cat.setHeadPic(cur.getString(3));
			cat.setTotalMin(cur.getString(4));
			cat.setHitCount(cur.getString(5));
			cat.setChapterUrl(cur.getString(6));
			sortloadList.add(cat);
		}
		cur.close();
		return sortloadList;
	}
	
	public void clearSort() {
		Cursor cc = db.query(TABLE_TITLE_SORT, PROJECTION_SORTS, null, null,
				null, null, RECORD_ID);

		while (cc.moveToNext()) {
			String keyword = cc.getString(0);
			db.delete(TABLE_TITLE_SORT, RECORD_ID + "=?", new String[] { keyword });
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
			String keyword2 = cc.getString(1);
			if(id.equals(keyword2)){
				db.delete(TABLE_TITLE_SORT, SortColumns.ID + "=?", new String[] { id });
				break;				
			};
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
