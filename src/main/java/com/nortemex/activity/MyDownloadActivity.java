/*
 * Shows the user's downloads on two swipeable pages: the download queue, copied from the shared
 * Constants.TempBeans, and finished items read from the database. While downloads are pending at
 * creation, a Timer fires every 50 ms and posts to handler on the main thread. Each tick redraws
 * queue progress. When a completion is counted, handler saves the queue head to the database and
 * calls updateUI, which moves that bean to the downloaded list and drops it from the queue.
 * Playing a finished item decodes its stored .qs file into a .play file in a cache folder on a
 * background task, then opens a video viewer. onDestroy stops the timer and deletes the .play
 * files made.
 */
package com.nortemex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nortemex.Constants;
import com.nortemex.QSApplication;
import com.nortemex.R;
import com.nortemex.bean.ChapterBean;
import com.nortemex.db.DownloadDataBaseAdapter;
import com.nortemex.des.Mp4Maker;
import com.nortemex.util.BitmapManager;
import com.nortemex.util.FileUtils;
import com.nortemex.util.MediaUtil;
import com.nortemex.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lint warnings for the Integer-keyed HashMaps and the Handler fields declared as inner classes
 * are silenced here.
 */
@SuppressLint( {"UseSparseArrays", "HandlerLeak"})
public class MyDownloadActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btnLeft;
	private Button btnRight;
	private TextView tvTittle;
    private RadioGroup mTab;
    private RadioButton message_downloading;
    private RadioButton message_downloaded;
    private ViewPager mPager;// 页卡内容
    private TextView tvNoDownloading;
    private TextView tvNoDownloaded;
    private ListView lvDownloading;
    private ListView lvDownloaded;
    private DownloadListAdapter lvDownloadAdapter;
    private DownloadingAdapter lvDownloadingAdapter;
    private ProgressDialog pd;
	private DownloadDataBaseAdapter downloadDataBaseAdapter;
    private int currIndex = 0;// 当前页卡编号
	private int one;// 单个水平动画位移
	private int zero = 0;// 页卡对应的按钮水平动画位置
	// Backs the downloaded page's adapter. findView replaces it with the database result before
	// that adapter is built, so later appends from updateUI show after notifyDataSetChanged.
	List<ChapterBean> chapterDBList = new ArrayList<ChapterBean>();
	// Backs the downloading page's adapter. Both updateUI and that adapter's delete button remove
	// from this same list.
	List<ChapterBean> downloadingList = new ArrayList<ChapterBean>();
	
	// One timer per activity; onDestroy cancels it so no ticks reach handler after the screen is
	// gone.
	private final java.util.Timer timer=new java.util.Timer();
	private TimerTask task;
	
	// Records the .play names written for playback, keyed 0, 1, 2… by insertion order, so
	// onDestroy can delete each decoded copy.
	private HashMap<Integer, String> playedUrl = new HashMap<Integer, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_download_layout);
	    
	    // The database adapter comes from the application object, not a new instance per screen.
	    downloadDataBaseAdapter = ((QSApplication)getApplicationContext()).getDbAdapter();
	    	    
	    // The pages, listeners and polling are set up only when the save location exists.
	    // Otherwise only a toast is shown.
	    if(FileUtils.checkSaveLocationExists()){
	    	// Decoded copies for playback go here; the play button builds the same
	    	// external-storage path plus "/media/cache/".
	    	File destDir = new File(Environment.getExternalStorageDirectory() + "/media/cache");
	    	if (!destDir.exists()) {
	    		destDir.mkdirs();
	    	}
	    	
			// The task only posts a message. All list and view work happens in handler, which
			// ignores what.
			task = new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			
			// Polling starts with no delay and a 50 ms period, but only if downloads were pending
			// when the screen opened; a queue started later is not polled by this instance.
			if(Constants.DownloadCount > 0) {
				timer.schedule(task, 0, 50);
			}
			
		    // findView must come first, since setListener attaches to mPager and mTab, which it
		    // looks up.
		    findView();
		    setListener(); 
	    }else {
			Toast.makeText(MyDownloadActivity.this, "没有SD卡", Toast.LENGTH_LONG).show();
	    }	    
	}
	
	
	private void findView() {
		this.btnLeft = (Button) this.findViewById(R.id.btnLeft);
		this.btnLeft.setOnClickListener(this);
		this.btnRight = (Button) this.findViewById(R.id.btnRight);
		this.btnRight.setVisibility(View.INVISIBLE);
		this.tvTittle = (TextView) this.findViewById(R.id.tvTittle);
		this.tvTittle.setText("我的下载");
		
        mTab = (RadioGroup)findViewById(R.id.message_radiogroup);
        message_downloading = (RadioButton)findViewById(R.id.message_downloading);
        message_downloaded = (RadioButton)findViewById(R.id.message_downloaded);  
        // Page 0 starts selected, so the downloaded tab starts in the unselected color.
        message_downloaded.setTextColor(Color.BLACK);
        
        mPager = (ViewPager)findViewById(R.id.vpSMessage);
      
        LayoutInflater mLi = LayoutInflater.from(this);
		View view1 = mLi.inflate(R.layout.downloading_layout, null);
		View view2 = mLi.inflate(R.layout.downloaded_layout, null);
				
		tvNoDownloading = (TextView) view1.findViewById(R.id.tvNoDownloading);
		lvDownloading = (ListView) view1.findViewById(R.id.lvDownloading);
		// The downloading list is a copy of the shared queue. Deleting a row that has not started
		// takes it out of the queue as well; updateUI removes each finished bean from both.
		for (int i = 0; i < Constants.TempBeans.size(); i++) {
			downloadingList.add(Constants.TempBeans.get(i));
		}
		Log.i("TempBeansSize", String.valueOf(Constants.TempBeans.size())); 
		Log.i("downloadingListSize", String.valueOf(downloadingList.size())); 
		// Both branches build the same adapter; an empty queue only adds the placeholder text
		// above the list.
		if(downloadingList.size() == 0) {
			tvNoDownloading.setVisibility(View.VISIBLE);
			lvDownloadingAdapter = new DownloadingAdapter(MyDownloadActivity.this, R.layout.lv_downloading_items, downloadingList);
			lvDownloading.setAdapter(lvDownloadingAdapter);
		} else {
			lvDownloadingAdapter = new DownloadingAdapter(MyDownloadActivity.this, R.layout.lv_downloading_items, downloadingList);
			lvDownloading.setAdapter(lvDownloadingAdapter);
		}
		 		
		lvDownloaded = (ListView) view2.findViewById(R.id.lvDownloaded);
		tvNoDownloaded = (TextView) view2.findViewById(R.id.tvNoDownloaded);
		// When the database returns nothing, the placeholder replaces the list. updateUI reverses
		// this when the first item arrives.
		chapterDBList = downloadDataBaseAdapter.findAllChildSorts();
		if(chapterDBList.size() == 0) {
			tvNoDownloaded.setVisibility(View.VISIBLE);
			lvDownloaded.setVisibility(View.GONE);
			lvDownloadAdapter = new DownloadListAdapter(MyDownloadActivity.this, R.layout.lv_download_items, chapterDBList);
			lvDownloaded.setAdapter(lvDownloadAdapter);
		} else {
			lvDownloadAdapter = new DownloadListAdapter(MyDownloadActivity.this, R.layout.lv_download_items, chapterDBList);
			lvDownloaded.setAdapter(lvDownloadAdapter);		
		}

		// Page order is fixed: index 0 is the queue and index 1 the finished list. This matches
		// the tab ids in setListener and the cases in onPageSelected.
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);

		// Serves the two prebuilt views. instantiateItem returns the view itself as the page key,
		// which is why isViewFromObject can compare by identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));

			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}

		};

		mPager.setAdapter(mPagerAdapter);

	}
	
    // Keeps tabs and pages in step both ways. A swipe checks the matching radio button, and a
    // checked button moves the pager. The check made in onPageSelected therefore asks for the page
    // already shown.
    private void setListener(){
        //页卡切换监听
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageSelected(int arg0) {
                Animation animation = null;
                switch (arg0) {
                case 0:
                    message_downloading.setTextColor(Color.rgb(0x82, 0x9c, 0x0c));
                    message_downloading.setChecked(true);
                    // A slide from the other tab's position is built only when arriving from the
                    // other page. TranslateAnimation takes fromX, toX, fromY, toY, so here x goes
                    // from one back to 0.
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one,0, 0, 0);
                        message_downloaded.setTextColor(Color.BLACK);
                    }
                    break;
                case 1:
                    message_downloaded.setTextColor(Color.rgb(0x82, 0x9c, 0x0c));
                    message_downloaded.setChecked(true);
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(zero, one, 0, 0);
                        message_downloading.setTextColor(Color.BLACK);
                    }
                  
                    break;
                }
                
                currIndex = arg0;
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(150);
            }

			public void onPageScrollStateChanged(int arg0) {
			}
        });
        
        mTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {        	
        	@Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {            
                switch (checkedId) {               
                case R.id.message_downloading:	
                	mPager.setCurrentItem(0);
                	break;
                case R.id.message_downloaded:
                	mPager.setCurrentItem(1);
                	break;             
                }
            }
        });              
    }

	// Only the left title button is registered with this listener; it closes the screen.
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			this.finish();
			break;
		}
	}

   // Moves the pager to the page index fixed at construction.
   public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;
        public MyOnClickListener(int pageIndex) {
        	index = pageIndex;
        }
        public void onClick(View v) {
        	mPager.setCurrentItem(index);
        }
	}
    
    // Each call starts a new decode task. oldPath is the stored .qs file, targetPath the .play
    // file written, and url the file handed to the viewer.
    public void LocalMediaPlay(String oldPath, String targetPath,Context context, File url){
    	new DecodeVideo(oldPath,targetPath,context, url).execute();
	}
    
    // The result is 1 after a finished decode and null after any exception.
    class DecodeVideo extends AsyncTask<Void, Void, Integer> {
        private String oldPath;
        private String targetPath;
        private Context context;
        private File url;
    	public DecodeVideo(String oldPath, String targetPath,Context context, File url) {
    		this.oldPath = oldPath;
    		this.targetPath = targetPath;
    		this.context = context;
    		this.url = url;
    	}
    	
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is the activity field pd. It is created once, with the first
			// task's context, and reused for later decodes.
			if (pd == null) {
				pd = new ProgressDialog(context);
				pd.setMessage("正在解码...");
			}
			pd.show();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// Writes the decoded copy to targetPath. Any exception falls to the catch, which
				// deletes the stored source file.
				Mp4Maker.decode(oldPath, targetPath);
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
				File srcFile = new File(oldPath);
				if(srcFile.exists()) {					
					srcFile.delete();
				}
			}
			return null;
		}
		
		/**
		 * The viewer is opened after a decode that finished; one that threw (result null) removed
		 * the stored file, so it is reported missing.
		 */
		protected void onPostExecute(Integer result){
			super.onPostExecute(result);
			try {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				if (result == null) {
					Toast.makeText(context, "视频文件不存在!", Toast.LENGTH_LONG).show();
					return;
				}
				
				Log.i("解码", "成功");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("oneshot", 0);
				intent.putExtra("configchange", 0);
				Uri uri = Uri.fromFile(url);				
				intent.setDataAndType(uri, "video/*");
				context.startActivity(intent);
			} catch (Exception e) {
				
			}
		}		
	}
    
  	// Rows for finished downloads. The two maps are keyed by list position and filled as rows are
  	// drawn, so the play and delete handlers find an entry only for positions already rendered.
  	public class DownloadListAdapter extends ArrayAdapter<ChapterBean> {
  		@SuppressLint("UseSparseArrays")
  		private HashMap<Integer, String> localMediaUrl = new HashMap<Integer, String>();
  		@SuppressLint("UseSparseArrays")
  		private HashMap<Integer, String> url = new HashMap<Integer, String>();
		private Context context;
		private List<ChapterBean> chapterList;
		private LayoutInflater listContainer;
		private int itemViewResource;
		private BitmapManager bmpManager;

		public DownloadListAdapter(Context context, int resource, List<ChapterBean> chapterList) {
			super(context, resource, chapterList);
			this.context = context;
			this.chapterList = chapterList;
			this.listContainer = LayoutInflater.from(context);
			this.itemViewResource = resource;
			bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), 0));		
		}
		
		@Override
		public int getCount() {
			return chapterList.size();
		}

		@Override
		public ChapterBean getItem(int position) {
			return chapterList.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ChapterBean chapterBean = getItem(position);
			ViewHolder viewHolder;			
			
			// Recycled rows reuse the holder kept in the view tag instead of looking the child
			// views up again.
			if(convertView == null) {
				convertView = listContainer.inflate(this.itemViewResource, null);
	            viewHolder = new ViewHolder();
	            viewHolder.headPic = (ImageView) convertView.findViewById(R.id.headPic);
	            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
	            viewHolder.totalMin = (TextView) convertView.findViewById(R.id.totalMin);
	            viewHolder.hitCount = (TextView) convertView.findViewById(R.id.hitCount);    
	            viewHolder.btnPlay = (Button) convertView.findViewById(R.id.btnPlay);
	            viewHolder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);	            
	            convertView.setTag(viewHolder);
	        }else {
	            viewHolder = (ViewHolder) convertView.getTag();
	        } 		
			
			bmpManager.loadBitmap("http://app.media.example/resources"+ chapterBean.getHeadPic(), viewHolder.headPic);
			viewHolder.title.setText(chapterBean.getTitle());
			viewHolder.hitCount.setText("播放：" + chapterBean.getHitCount() + "次");
			viewHolder.totalMin.setText("时长：" + MediaUtil.TimeFormat(chapterBean.getTotalMin()));
			// With F as the name from getFileNameFromUrl, url maps the position to the
			// external-storage path "/qianshi/media/F.qs" and localMediaUrl maps it to just
			// "F.qs".
			url.put(position, Environment.getExternalStorageDirectory()+"/qianshi/media/"+Utils.getFileNameFromUrl(this.getItem(position).getChapterUrl())+".qs");
			localMediaUrl.put(position, Utils.getFileNameFromUrl(this.getItem(position).getChapterUrl())+".qs");
			// The position is read back from the tag at click time, because the row view may be
			// recycled for another position.
			viewHolder.btnPlay.setTag(position);
			viewHolder.btnPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					// The stored file's existence is checked by name before any decode starts. A
					// missing file only shows a toast.
					if(MediaUtil.checkMediaFileExists(Utils.getFileNameFromUrl(getItem(pos).getChapterUrl())+".qs")) {	
						String playPath = Environment.getExternalStorageDirectory()+"/media/cache/"+Utils.getFileNameFromUrl(getItem(pos).getChapterUrl())+".play";
						File playFile = new File(playPath);
						Log.i("url",String.valueOf(url.get(pos)));
						// Recorded before decoding starts, so onDestroy deletes this name even if
						// the decode fails.
						playedUrl.put(playedUrl.size(), Utils.getFileNameFromUrl(getItem(pos).getChapterUrl())+".play");
						// The source is the full .qs path saved for this position, and the viewer
						// gets playFile, which is the same path as the decode target.
						LocalMediaPlay(url.get(pos), playPath, DownloadListAdapter.this.context,playFile);
					}else {
						Toast.makeText(DownloadListAdapter.this.context, "视频文件不存在!", Toast.LENGTH_LONG).show();
					}
				}
			});
			
			viewHolder.btnDelete.setTag(position);
			viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion waits for confirmation. On confirm, the database row goes first,
					// then the list row, then the media file.
					final int pos = (Integer) v.getTag();
					Dialog dialog = new AlertDialog.Builder(DownloadListAdapter.this.context)
							.setTitle("提示")
							.setMessage("确定要删除吗?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Removes by the bean's id, read through the position taken
									// from the button tag.
									downloadDataBaseAdapter.clearItem(getItem(pos).getId());
									// This adapter was built on chapterDBList, so removing from
									// that list removes the row shown.
									chapterDBList.remove(position);
									lvDownloadAdapter.notifyDataSetChanged();
									if(chapterDBList.size() == 0) {
										tvNoDownloaded.setVisibility(View.VISIBLE);
										lvDownloaded.setVisibility(View.GONE);
									}
									// The file name comes from the map filled when this position
									// was drawn.
									Log.i("localMediaUrl", localMediaUrl.get(pos));
									MediaUtil.deleteMediaFile(localMediaUrl.get(pos));
									dialog.dismiss();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							})
							.create();
					dialog.show();
				}
			});
            return convertView;
		}	
		
	    class ViewHolder{
	    	ImageView headPic;
	    	TextView title;
	    	TextView totalMin;
	    	TextView hitCount;
	    	Button btnPlay;
	    	Button btnDelete;
	    }
	}
  	
  	// Created during activity construction on the main thread, so timer messages are handled there
  	// and may touch views.
  	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every tick pushes the global progress value and redraws the whole queue list.
			lvDownloadingAdapter.updateData(Constants.DownloadProcess);
			
			// One finished download is taken per tick: the count goes down by one, and the head of
			// TempBeans is saved to the database. updateUI runs at once, so it reads and removes
			// that same bean before the next tick saves the next head.
			if(Constants.CompetedCount.get() > 0) {
				Constants.CompetedCount.decrementAndGet();
				Log.i("TotalCount", String.valueOf(Constants.DownloadCount));
				Constants.DownloadCount--;
				Log.i("NowCount", String.valueOf(Constants.DownloadCount));
				if(Constants.TempBeans.size() > 0) {
					// Persists the queue head as a finished download before updateUI moves it
					// between the lists.
					downloadDataBaseAdapter.bantchSorts(Constants.TempBeans.get(0));
				}				

				updateUI.handleMessage(new Message());
			}
		}
	};
	
	// Runs on the main thread after a completed download. Index 0 of TempBeans is the finished
	// item, so it is copied into the downloaded list before it is removed from TempBeans;
	// downloadingList drops that same bean, wherever its row is, and TempBeans drops its head.
	Handler updateUI = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(Constants.TempBeans.size() > 0) {
				chapterDBList.add(Constants.TempBeans.get(0));
			}
			
			lvDownloadAdapter.notifyDataSetChanged();
			
			// A size of exactly 1 means the list just went from empty to one item, so the
			// placeholder is swapped for the list only on that change.
			if(chapterDBList.size() == 1) {
				tvNoDownloaded.setVisibility(View.GONE);
				lvDownloaded.setVisibility(View.VISIBLE);
			}
			
			// When no downloads remain, the queue page switches to its placeholder. Both branches
			// then drop the finished bean from downloadingList, then from the head of TempBeans.
			if(Constants.DownloadCount == 0) {
				tvNoDownloading.setVisibility(View.VISIBLE);
				lvDownloading.setVisibility(View.GONE);				
									
				if(Constants.TempBeans.size() > 0) {
					downloadingList.remove(Constants.TempBeans.get(0));
				}
				lvDownloadingAdapter.notifyDataSetChanged();
				
				if(Constants.TempBeans.size() > 0) {
					Constants.TempBeans.remove(0);
				}
			}else {				
				if(Constants.TempBeans.size() > 0) {
					downloadingList.remove(Constants.TempBeans.get(0));
				}
				lvDownloadingAdapter.notifyDataSetChanged();
				
				if(Constants.TempBeans.size() > 0) {
					Constants.TempBeans.remove(0);
				}
			}

		}
	};
	
	// Rows for queued downloads. process holds the last value from updateData, and getView applies
	// it only to the row at the head of the queue.
	public class DownloadingAdapter extends ArrayAdapter<ChapterBean> {
		private List<ChapterBean> chapterList;
		private LayoutInflater listContainer;
		private int itemViewResource;
		private BitmapManager bmpManager;
		private int process;	

		public DownloadingAdapter(Context context, int resource, List<ChapterBean> chapterList) {
			super(context, resource, chapterList);
			this.chapterList = chapterList;
			this.listContainer = LayoutInflater.from(context);
			this.itemViewResource = resource;
			bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), 0));		
		}
		
		@Override
		public int getCount() {
			return chapterList.size();
		}

		@Override
		public ChapterBean getItem(int position) {
			return chapterList.get(position);
		}

		/**
		 * Called by handler on every timer tick; the redraw lets the head row pick up the new
		 * value.
		 */
		public void updateData(int pro) {
			process = pro;
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ChapterBean chapterBean = getItem(position);
			ViewHolder viewHolder;			
			
			if(convertView == null) {
				convertView = listContainer.inflate(this.itemViewResource, null);
	            viewHolder = new ViewHolder();
	            viewHolder.headPic = (ImageView) convertView.findViewById(R.id.headPic);
	            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
	            viewHolder.totalMin = (TextView) convertView.findViewById(R.id.totalMin);
	            viewHolder.hitCount = (TextView) convertView.findViewById(R.id.hitCount);
	            viewHolder.demo_text = (TextView) convertView.findViewById(R.id.demo_text);
	            viewHolder.demo_progress = (ProgressBar) convertView.findViewById(R.id.demo_progress);
	            viewHolder.deleteButton = (Button) convertView.findViewById(R.id.downDeleteItem);
	            convertView.setTag(viewHolder);
	        }else {
	            viewHolder = (ViewHolder) convertView.getTag();
	        } 		
			
			bmpManager.loadBitmap("http://app.media.example/resources"+ chapterBean.getHeadPic(), viewHolder.headPic);
			viewHolder.title.setText(chapterBean.getTitle());
			viewHolder.hitCount.setText("播放：" + chapterBean.getHitCount() + "次");
			viewHolder.totalMin.setText("时长：" + MediaUtil.TimeFormat(chapterBean.getTotalMin()));
			
			// Only the running download's row shows progress: the queue is worked from the head of
			// TempBeans and each completion removes that head. Other rows are cleared, since a
			// recycled view may still show it.
			if(Constants.TempBeans.indexOf(chapterBean) == 0) {
				// The text reads the global progress directly, while the bar uses process. handler
				// sets both from the same value in the same tick.
				viewHolder.demo_text.setText("已经下载:" + Constants.DownloadProcess + "%");
				viewHolder.demo_progress.setProgress(process);
			} else {
				viewHolder.demo_text.setText("");
				viewHolder.demo_progress.setProgress(0);
			}
			
			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A row not yet started leaves the queue with its URL and its count; the
					// running one still finishes, and updateUI then finds it gone from this list.
					if(downloadingList.size() > 0) {
						// The row is removed by the position captured when this view was drawn.
						ChapterBean removed = downloadingList.remove(position);
						// The queue entry and the pending count change only if the chapter's URL
						// was still in DOWNLOAD_URL_LIST; the row leaves this list either way.
						if(Constants.DOWNLOAD_URL_LIST.remove("http://app.example/resources" + removed.getChapterUrl())) {
							Constants.TempBeans.remove(removed);
							Constants.DownloadCount--;
						}
					}
					// The adapter was built on downloadingList, so this keeps getCount and getItem
					// reading that same list.
					chapterList = downloadingList;
					notifyDataSetChanged();
				}
			});
			
            return convertView;
		}	
		
	    class ViewHolder{
	    	ImageView headPic;
	    	TextView title;
	    	TextView totalMin;
	    	TextView hitCount;
	    	TextView demo_text;
	    	ProgressBar demo_progress;
	    	Button deleteButton;
	    }
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();		
		// Stops further ticks before temporary files are removed, so handler gets no new messages.
		timer.cancel();
		// keys count the plays, so a row played twice is not overwritten
		for (String played : playedUrl.values()) {
			if(played != null) {
				// Deletes each decoded copy by the name recorded when play was pressed. Null
				// values are skipped.
				MediaUtil.deleteTempMediaFile(played);
			}
		}		
	}
}
