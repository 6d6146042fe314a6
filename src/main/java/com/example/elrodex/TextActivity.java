/*
 * Shows a book as full-screen pages with page-turn drags, and lets the reader select and copy
 * text, change font size and manage bookmarks. BookPageFactory draws the text into two
 * screen-sized bitmaps, and PageWidget shows and animates those bitmaps. One touch listener and a
 * delayed runnable share a set of gesture flags that decide whether a gesture turns a page, opens
 * the menu or selects text. The reading position is kept in SharedPreferences, bookmarks are
 * written to an XML file, and reading progress is posted to a server with a retry flag if the post
 * fails. setPop must run before any menu is toggled, and the book must be opened before the saved
 * position is restored.
 */
package com.example.elrodex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elrodex.model.BookMark;
import com.elrodex.model.Items;
import com.elrodex.tool.Connector;
import com.elrodex.tool.ConstString;
import com.elrodex.tool.DataTime;
import com.elrodex.util.BookPageFactory;
import com.elrodex.util.MarkManager;
import com.elrodex.util.PageWidget;
import com.elrodex.util.PageWidget.OnScrollComptete;
import com.elrodex.util.XmlParser;
import com.elrodex.elrodex.Details_novel_test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

@SuppressLint("WrongCall")
public class TextActivity extends Activity {
	/**
	 * Book id from the intent, used as the key for the saved position and as the id sent in
	 * progress uploads.
	 */
	private String id;
	private String bookName = "";
	/**
	 * Path of the book file: the ".xk" file is tried first, then ".txt".
	 */
	private String bookfillPath;
	private PageWidget mPageWidget;
	/**
	 * Two screen-sized buffers. The factory draws pages into them through the canvases below, and
	 * the widget receives them through setBitmaps.
	 */
	private Bitmap mCurPageBitmap, mNextPageBitmap;
	private Canvas mCurPageCanvas, mNextPageCanvas;
	private BookPageFactory pagefactory;
	private String bookMarkPath = MarkManager.PATH;
	/**
	 * True while the top and bottom menu popups are shown. handleMenu toggles it, and
	 * clearPopupWindow and exit reset it.
	 */
	private Boolean show = false;
	private String book_news_fill;
	private String title = null;
	private String extraname = null;
	private String introduction = null;
	private String introductionauthor = null;
	private String name = null;
	private PopupWindow mPopupWindow;
	private PopupWindow mTopPop;
	private View popupwindwow;
	private View popupwindwowTop;
	private TextView bookBtn1, bookBtn2, bookBtn3, bookBtn4;
	private TextView bookBack, bookComment;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private PopupWindow mToolpop;
	private PopupWindow mToolpop1;
	private PopupWindow mToolpop2;
	private PopupWindow mToolpop3;
	private PopupWindow mToolpop4;
	private View toolpop;
	private View toolpop1;
	private View toolpop2;
	private View toolpop3;
	private View toolpop4;
	/**
	 * When true, the next Back press closes the menu instead of leaving. It is set when the menu
	 * opens and on the first Back press with no menu open.
	 */
	private boolean isExit = false;
	private long TOUCH_LONG_TIME = 600;// 设置长按时间
	/**
	 * Time of the last ACTION_DOWN. It is reset to -1 when a gesture ends, which turns off the
	 * held-too-long check in ACTION_MOVE until the next down.
	 */
	private long touchtime;
	/**
	 * Down point, kept so longPressRunnable can start the selection where the finger landed.
	 */
	private int rx, ry;
	private Handler handler = new Handler();
	private boolean isCopying = false;
	/**
	 * True from the first ACTION_MOVE until ACTION_UP. While it is set, the scroll-complete
	 * callback skips its redraw, and ACTION_DOWN keeps moveBegin.
	 */
	private boolean isMoving = false;
	/**
	 * Makes the page-direction decision (previous or next page) happen only once per drag.
	 */
	private boolean isMovingFirst = false;
	/**
	 * Marks which selection handle is being dragged. Each is set only while the other is false, so
	 * at most one is active.
	 */
	private boolean isMoveUp = false;
	private boolean isMoveDown = false;
	/**
	 * Set when a drag runs into the first or last page. The remaining MOVE and UP events are then
	 * consumed without turning the page.
	 */
	private boolean isNotMove = false;
	private Point moveBefore;
	private Point moveBegin;
	/**
	 * Replaced in onCreate by a tenth of the screen width; for example, 1080 px gives 108 px.
	 */
	private int TOUCH_MOVE_LENGTH = 30;
	/**
	 * Total path length of the current gesture, summed from each move's distance to the previous
	 * point.
	 */
	private double moveLength = 0;
	private SimpleAdapter adapter;
	/**
	 * Rows for the bookmark list. getData rebuilds it, using keys that match the adapter's
	 * from-array.
	 */
	ArrayList<Map<String, Object>> data;
	/**
	 * Holds the "user_info" preferences, which store the user id and the last progress upload with
	 * its retry flag.
	 */
	private SharedPreferences userInfo;
	private boolean is_sengd_Reading;
	private long end_pos;

	/**
	 * Reads the intent extras, builds the full-screen page view and its bitmaps, and opens the
	 * book. It then restores the saved position, wires the scroll, click and touch handlers, and
	 * resends a progress upload that failed earlier.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView below, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		id = this.getIntent().getStringExtra("id");
		bookName = this.getIntent().getStringExtra("text");
		title = this.getIntent().getStringExtra("title");
		extraname = this.getIntent().getStringExtra("extraname");
		introduction = this.getIntent().getStringExtra("introduction");
		introductionauthor = this.getIntent().getStringExtra("introductionauthor");
		name = this.getIntent().getStringExtra("name");
		bookfillPath = ConstString.FilePath + bookName + ".xk";
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int w = metric.widthPixels;
		int h = metric.heightPixels;
		float density = metric.density;
		mPageWidget = new PageWidget(this, w, h);
		setContentView(mPageWidget);
		mCurPageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		mNextPageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		// Must run before any menu toggle, because handleMenu, exit and clearPopupWindow use these
		// popup windows without null checks.
		setPop();
		mCurPageCanvas = new Canvas(mCurPageBitmap);
		mNextPageCanvas = new Canvas(mNextPageBitmap);
		pagefactory = new BookPageFactory(w, h, this, title, name, introduction, introductionauthor);
		pagefactory.Subhead = extraname;
		pagefactory.setDensity(density);
		// Two-pass decode. The first pass only reads the image size into options, and the second
		// decodes with the sample size worked out from it, so the background is loaded at a
		// reduced size.
		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.bg, options);
		options.inSampleSize = calculateInSampleSize(options, w, h);
		options.inJustDecodeBounds = false;
		pagefactory.setBgBitmap(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.bg, options));
		Log.d("C3","bookfillPath"+bookfillPath);
		try {
			Log.d("C3","bookfillPath"+bookfillPath);
			pagefactory.openbook(bookfillPath);
			pagefactory.onDraw(mCurPageCanvas);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				bookfillPath = ConstString.FilePath + bookName + ".txt";
				pagefactory.openbook(bookfillPath);
			} catch (IOException e1) {
				e1.printStackTrace();
				Toast.makeText(TextActivity.this, "电子书不存在。", Toast.LENGTH_SHORT)
						.show();
			}
			pagefactory.onDraw(mCurPageCanvas);
		}
		moveBegin = new Point();
		moveBefore = new Point();
		mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
		// The drag threshold scales with the screen width, so a screen 720 px wide must be dragged
		// more than 72 px before a page turns.
		TOUCH_MOVE_LENGTH = w / 10;
		// Runs after openbook, so the restored offset applies to the book that was just loaded.
		ReadLastRecord();
		
		mPageWidget.setOnScrollCompete(new OnScrollComptete() {

			@Override
			public void scrollComptete(PageWidget item) {
				Log.w("isMoving", "" + isMoving);
				clearPopupWindow();
				if (!isMoving) {
					Log.w("isMoving123", "" + isMoving);
					pagefactory.onDraw(mCurPageCanvas);
					mPageWidget.postInvalidate();
				}
			}
		});

		mPageWidget.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				handleMenu();
			}
		});
		mPageWidget.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (view != mPageWidget)
					return false;
				boolean ret = false;
				int x = (int) event.getX();
				int y = (int) event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchtime = System.currentTimeMillis();//获取系统当前时间
					// moveBegin is reset only when no drag is in progress, so a normal down starts
					// with moveLength of 0.
					if (!isMoving) {
						moveBegin.set(x, y);
					}
					moveLength = Math.sqrt(Math.pow(moveBegin.x - x, 2)
							+ Math.pow(moveBegin.y - y, 2));
					// In selection mode, touching the start or end rectangle picks which handle
					// this gesture will drag. The isMoveUp/isMoveDown checks stop both being set
					// at once.
					if (isCopying) {
						if (pagefactory.getUpRect().contains(x, y)) {
							if (!isMoveDown) {
								isMoveUp = true;
							}
						} else if (pagefactory.getDownRect().contains(x, y)) {
							if (!isMoveUp) {
								isMoveDown = true;
							}
						}
					}
					rx = x;
					ry = y;
					// Starts the long-press timer. Any MOVE or UP cancels it, so the check in
					// ACTION_MOVE below handles holds that jitter slightly.
					handler.postDelayed(longPressRunnable, TOUCH_LONG_TIME);
					// Outside selection mode, the widget learns which corner the drag starts from
					// and gets the down event to begin its page curl.
					if (!isCopying) {
						mPageWidget.calcCornerXY(event.getX(), event.getY());
						mPageWidget.doTouchEvent(event);
					}
					break;
				case MotionEvent.ACTION_MOVE:
                    // Every move cancels the timer, even a tiny one, so a long press with slight
                    // jitter is only caught by the elapsed-time check further down.
                    handler.removeCallbacks(longPressRunnable);
					Log.e("ACTION_MOVE", "ACTION_MOVE: ");
					isMoving = true;
					moveBefore.set(moveBegin.x, moveBegin.y);
					moveBegin.set(x, y);
					moveLength += Math
							.sqrt(Math.pow(moveBefore.x - x, 2)
									+ Math.pow(moveBefore.y - y, 2));
					Log.e("isMovingFirst", "isMovingFirst: " + isMovingFirst);
					// The first time the path passes the threshold (for example, 109 px against
					// 108), the turn direction is fixed for the rest of the gesture.
					if ((!isCopying)&&(!isMovingFirst
							&& moveLength > TOUCH_MOVE_LENGTH)) {
						isMovingFirst = true;
						Log.e("ACTION_MOVE", "ACTION_MOVE: ");
						// Dragging right goes back. The page on screen is drawn into the next
						// bitmap, the factory steps back, and the earlier page is drawn into the
						// current bitmap.
						if (mPageWidget.DragToRight()) {
							pagefactory.onDraw(mNextPageCanvas);
							try {
								pagefactory.prePage();
							} catch (IOException e) {
								e.printStackTrace();
							}
							Log.e("DragToRight",
									"DragToRight: "
											+ pagefactory.isfirstPage());

							// If the factory reports the first page after stepping back, the
							// gesture is marked with isNotMove and the rest of it is ignored.
							if (pagefactory.isfirstPage()) {
								isNotMove = true;
								return false;
							}
							mPageWidget.abortAnimation();
							pagefactory.onDraw(mCurPageCanvas);
							mPageWidget.setBitmaps(mCurPageBitmap,
									mNextPageBitmap);
							ret = mPageWidget.doTouchEvent(event);
						} else {
							pagefactory.onDraw(mCurPageCanvas);
							Log.e("DragToRight22", "DragToRight22: ");
							try {
								pagefactory.nextPage();
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (pagefactory.islastPage()) {
								Toast.makeText(getApplicationContext(), "本篇完结",
										Toast.LENGTH_SHORT).show();
								isNotMove = true;
								return false;
							}
							mPageWidget.abortAnimation();
							pagefactory.onDraw(mNextPageCanvas);
							ret = mPageWidget.doTouchEvent(event);
							mPageWidget.setBitmaps(mCurPageBitmap,
									mNextPageBitmap);
						}
						return ret;
					}

					else if (isNotMove) {
						Log.e("isNotMove", "isNotMove: ");
						return true;
					} else if(!isCopying){
						if (moveLength > TOUCH_MOVE_LENGTH) {
							ret = mPageWidget.doTouchEvent(event);
							return ret;
						}
					}
					// A short, nearly still press that is still under 600 ms is consumed, so
					// nothing happens yet.
					if ((!isCopying) && (moveLength < TOUCH_MOVE_LENGTH) && ((System.currentTimeMillis() - touchtime) < TOUCH_LONG_TIME)) {
						return true;
					}
					// Fallback long press: held more than 600 ms with a path under the threshold.
					// Selection mode starts at the current point with both ends on that point, and
					// the widget's scroll is reset.
					if ((!isCopying) && (touchtime != -1)
							&& ((System.currentTimeMillis() - touchtime) > TOUCH_LONG_TIME)
							&& (moveLength < TOUCH_MOVE_LENGTH)) {
						pagefactory.setCopying(true);
						isCopying = true;
						pagefactory.setBegincopy(new Point(x, y));
						pagefactory.setEndcopy(new Point(x, y));
						pagefactory.setShowCopy(true);
						pagefactory.onDraw(mCurPageCanvas);
						mPageWidget.reScroll();
						mPageWidget.postInvalidate();
						return true;
					}
					// In selection mode, a move drags whichever handle was picked at down and
					// redraws. With no handle picked, the move is ignored.
					if (isCopying) {
						if (isMoveUp) {
							pagefactory.setCopyUpDownPos(x, y, true);
							pagefactory.setShowCopy(false);

						} else if (isMoveDown) {
							pagefactory.setCopyUpDownPos(x, y, false);
							pagefactory.setShowCopy(false);

						} else {
							return true;
						}
						pagefactory.onDraw(mCurPageCanvas);
						mPageWidget.postInvalidate();
						return true;
					}

					break;
				case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(longPressRunnable);
					// Resets the per-gesture state. moveBegin set to (-1,-1) means no drag is in
					// progress.
					moveBegin.set(-1, -1);
					isMovingFirst = false;
					isMoving = false;
					if (isNotMove) {
						isNotMove = false;
						return true;
					}
					Log.e("ACTION_UP", "ACTION_UP: ");
					// In selection mode with no handle dragged: a tap on the copy control puts the
					// selected text on the clipboard, shows it in a toast and leaves selection
					// mode. A quick tap (600 ms or less) anywhere else also leaves selection mode.
					if (isCopying) {
						if ((!isMoveUp) && (!isMoveDown)) {
							if (pagefactory.isClickCopy(x, y)) {
								String s = pagefactory.copyText();
								ClipboardManager clip = (ClipboardManager) TextActivity.this
										.getSystemService(TextActivity.this.CLIPBOARD_SERVICE);
								clip.setText(s);
								Toast.makeText(TextActivity.this,
										clip.getText(), Toast.LENGTH_LONG)
										.show();
								isCopying = false;
								pagefactory.setCopying(false);
								pagefactory.onDraw(mCurPageCanvas);
								mPageWidget.postInvalidate();
								touchtime = -1;
								return true;
							}
							if ((System.currentTimeMillis() - touchtime) <= TOUCH_LONG_TIME) {
								isCopying = false;
								pagefactory.setCopying(false);
								pagefactory.onDraw(mCurPageCanvas);
								mPageWidget.postInvalidate();
								touchtime = -1;
								return true;
							}
						}
						// After a handle drag or a long hold, the handles are released and the
						// copy control is shown again, so the selection stays.
						isMoveUp = isMoveDown = false;
						pagefactory.setShowCopy(true);
						pagefactory.onDraw(mCurPageCanvas);
						mPageWidget.postInvalidate();
						touchtime = -1;
						return true;
					}
					// A finished drag past the threshold is passed to the widget so it can
					// complete the turn. Shorter gestures clear the widget's touch state, so a tap
					// does not turn the page.
					if(!isCopying){
						if (moveLength > TOUCH_MOVE_LENGTH) {
							ret = mPageWidget.doTouchEvent(event);
							return ret;
						} else {
							mPageWidget.clearTouch();
						}
					}
					touchtime = -1;
					break;
				}
				return false;
			}
		});
		// If the last progress upload failed, the stored book id and value are sent again at
		// startup.
		userInfo = this.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		is_sengd_Reading = userInfo.getBoolean("is_sengd_Reading", false);
		if(is_sengd_Reading){

			String bookid = userInfo.getString("bookid", "");
			String viewnum = userInfo.getString("viewnum", "");
			Reading(bookid,viewnum);
		}
		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			handleMenu();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Opens or closes the top and bottom menus. isExit follows show, so a Back press while the
	 * menu is open only closes it. Closing also dismisses the tool popups.
	 */
	private void handleMenu() {
		if (show) {
			show = false;
			isExit = false;
			getWindow().clearFlags(2048);
			mPopupWindow.dismiss();
			mTopPop.dismiss();
			popDismiss();
		} else {
			show = true;
			isExit = true;
			getWindow().addFlags(1024);
			pop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ReadingRecord();
			exit();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		Date();
		mCurPageBitmap.recycle();
		mNextPageBitmap.recycle();
		System.gc();
		super.onDestroy();
	}

	@SuppressWarnings("unused")
	private void Date() {
		int j=pagefactory.getM_mbBufBegin();
		int end= (int) (j/2.9);
		DataTime flag = new DataTime();
		String day = flag.getDay();
		SharedPreferences userInfo = this.getSharedPreferences(title,
				Context.MODE_PRIVATE);
		int endreading = userInfo.getInt("endreading", 0);
		int beginreading = userInfo.getInt("beginreading", 0);
		if (day.equals("1")) {
			userInfo.edit().putInt("endreading", endreading).commit();
			userInfo.edit().putInt("beginreading", endreading).commit();
			userInfo.edit().putString("id", id).commit();
			if (beginreading > end) {
				userInfo.edit().putInt("endreading", endreading).commit();
				userInfo.edit().putInt("beginreading", end).commit();
				userInfo.edit().putString("id", id).commit();
				if (endreading == 0) {
					userInfo.edit().putInt("endreading", end).commit();
					userInfo.edit().putInt("beginreading", 0).commit();
					userInfo.edit().putString("id", id).commit();	
					Reading(id, end / 1000.0 + "");
				} else if (endreading>= end) {
					int s = endreading - beginreading;
					Reading(id, end / 1000.0 + "");
				} else {
					int s = end - beginreading;
					Reading(id, end / 1000.0 + "");
					userInfo.edit().putInt("endreading", end).commit();
				}
			} else {
				if (endreading == 0) {
					userInfo.edit().putInt("endreading", end).commit();
					userInfo.edit().putInt("beginreading", 0).commit();
					userInfo.edit().putString("id", id).commit();
					Reading(id, end / 1000.0 + "");
				} else if (endreading>=end) {
					int s = endreading - beginreading;
					Reading(id, end / 1000.0 + "");
				} else {
					int s = end - beginreading;
					Reading(id, end / 1000.0 + "");
					userInfo.edit().putInt("endreading", end).commit();
				}
			}
		} else {
			if (endreading == 0) {
				userInfo.edit().putInt("endreading", end).commit();
				userInfo.edit().putInt("beginreading", 0).commit();
				userInfo.edit().putString("id", id).commit();
				Reading(id, end / 1000.0 + "");
			} else if (endreading >= end) {
				int s = endreading - beginreading;
				Reading(id, end / 1000.0 + ""); // 将阅点上传至后台
			} else {
				int s = end - beginreading;
				Reading(id, end / 1000.0 + "");
				userInfo.edit().putInt("endreading", end).commit();
			}
		}
	}

	private void ReadingRecord() {
		// Integer division by 3, then the result / 1000 is rounded up. For example, a buffer end
		// of 4500 gives 1500, and then ceil(1.5) = 2.0, sent as "2.0".
		int end= (int) (pagefactory.getM_mbBufEnd()/3);
		Reading(id, Math.ceil(end / 1000.0) + "");
	}

	private void exit() {
		// With the menu open, Back closes it. Otherwise the current position is saved and the
		// leave-a-comment dialog is shown.
		if (isExit == true) {
			isExit = false;
			show = false;
			getWindow().clearFlags(2048);
			mPopupWindow.dismiss();
			mTopPop.dismiss();
			popDismiss();
		} else {
			isExit = true;
			WriteCurrentRecord();
			showDialog();
		}
	}

	/**
	 * Asks whether to leave a comment. Either answer finishes this activity; "yes" also opens the
	 * details screen with the book id and the "comments" extra.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您是否要留下评论？").setTitle("提示");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				TextActivity.this.finish();
				Intent intent = new Intent(TextActivity.this,
						Details_novel_test.class);
				intent.putExtra("details_novel", id);
				intent.putExtra("comments", "comments");
				startActivity(intent);
			}
		});
		builder.setNegativeButton("不了",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				TextActivity.this.finish();
			}
		});
		builder.show();
	}

	public void pop() {
		// Shows both menus and then looks up the buttons and sets their listeners again. These run
		// each time the menu opens, so the listeners are replaced each time rather than added on
		// top.
		mPopupWindow.showAtLocation(mPageWidget, Gravity.BOTTOM, 0, 0);
		mTopPop.showAtLocation(mPageWidget, Gravity.TOP, 0, 0);
		bookBtn1 = (TextView) popupwindwow.findViewById(R.id.bookBtn1);
		bookBtn2 = (TextView) popupwindwow.findViewById(R.id.bookBtn2);
		bookBtn3 = (TextView) popupwindwow.findViewById(R.id.bookBtn3);
		bookBtn4 = (TextView) popupwindwow.findViewById(R.id.bookBtn4);
		bookBack = (TextView) popupwindwowTop.findViewById(R.id.book_top_back);
		bookComment= (TextView) popupwindwowTop.findViewById(R.id.book_top_comment);
		bookBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			        // Does the same as Back with no menu open: upload progress, save the position,
			        // then ask about a comment.
			        ReadingRecord();
					isExit = true;
					WriteCurrentRecord();
					showDialog();
			}
		});
		bookComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextActivity.this.finish();
				Intent intent = new Intent(TextActivity.this,
						Details_novel_test.class);
				intent.putExtra("details_novel", id);
				intent.putExtra("comments", "comments");
				startActivity(intent);
			}
		});
		bookBtn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Makes the font 2 larger and leaves selection mode. Setting the end offset back
				// to the start offset makes nextPage lay out again from the same point, so the
				// reader stays on the same text.
				isCopying = false;
				pagefactory.setCopying(false);
				int s = pagefactory.getM_fontSize();
				int st = s + 2;
				pagefactory.setM_fontSize(st);
				int t = pagefactory.getM_mbBufBegin();
				pagefactory.setM_mbBufEnd(t);
				try {
					pagefactory.nextPage();
					pagefactory.onDraw(mCurPageCanvas);
					pagefactory.onDraw(mNextPageCanvas);
					mPageWidget.invalidate();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		bookBtn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isCopying = false;
				pagefactory.setCopying(false);
				int s1 = pagefactory.getM_fontSize();
				// Makes the font 2 smaller with a floor of 20: 21 gives 19, which is raised to 20.
				// The lines are cleared instead of calling nextPage, so the page is laid out again
				// from the start offset.
				int st1 = s1 - 2;
				if (st1 <= 20) {
					st1 = 20;
				}
				pagefactory.setM_fontSize(st1);
				int t1 = pagefactory.getM_mbBufBegin();
				pagefactory.setM_mbBufEnd(t1);
				pagefactory.clearM_lines();// 每个pager被清空
				pagefactory.onDraw(mCurPageCanvas);
				pagefactory.onDraw(mNextPageCanvas);
				mPageWidget.invalidate();
			}
		});
		bookBtn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addTag();
			}
		});
		bookBtn4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkTag();
			}
		});
	}

	public void popDismiss() {
		mToolpop.dismiss();
		mToolpop1.dismiss();
		mToolpop2.dismiss();
		mToolpop3.dismiss();
		mToolpop4.dismiss();
	}

	private void setPop() {
		// Inflates every popup layout once. Each window fills the width and wraps the height. The
		// two tool11 windows use separate inflated views.
		popupwindwow = getLayoutInflater().inflate(R.layout.bookpop, null);
		popupwindwowTop = getLayoutInflater().inflate(R.layout.book_toppop, null);
		toolpop = getLayoutInflater().inflate(R.layout.toolpop, null);
		mPopupWindow = new PopupWindow(popupwindwow,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mTopPop = new PopupWindow(popupwindwowTop,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mToolpop = new PopupWindow(toolpop, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		/**
		 * 以下是工具箱的添加
		 */
		toolpop1 = getLayoutInflater().inflate(R.layout.tool11, null);
		mToolpop1 = new PopupWindow(toolpop1, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		toolpop2 = getLayoutInflater().inflate(R.layout.tool11, null);
		mToolpop2 = new PopupWindow(toolpop2, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		toolpop3 = getLayoutInflater().inflate(R.layout.tool33, null);
		mToolpop3 = new PopupWindow(toolpop3,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		toolpop4 = getLayoutInflater().inflate(R.layout.tool44, null);
		mToolpop4 = new PopupWindow(toolpop4,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 0:
			addTag();
			break;
		case 1:
			checkTag();
			break;
		case 2:
			isCopying = false;
			pagefactory.setCopying(false);
			int s = pagefactory.getM_fontSize();
			int st = s + 2;
			pagefactory.setM_fontSize(st);
			int t = pagefactory.getM_mbBufBegin();
			pagefactory.setM_mbBufEnd(t);
			try {
				pagefactory.nextPage();
				pagefactory.onDraw(mCurPageCanvas);
				pagefactory.onDraw(mNextPageCanvas);
				mPageWidget.invalidate();
			} catch (IOException e) {

				e.printStackTrace();
			}
			break;
		case 3:
			isCopying = false;
			pagefactory.setCopying(false);
			int s1 = pagefactory.getM_fontSize();
			int st1 = s1 - 2;
			pagefactory.setM_fontSize(st1);
			int t1 = pagefactory.getM_mbBufBegin();
			pagefactory.setM_mbBufEnd(t1);
			pagefactory.clearM_lines();// 每个pager被清空
			pagefactory.onDraw(mCurPageCanvas);
			pagefactory.onDraw(mNextPageCanvas);
			mPageWidget.invalidate();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Makes a bookmark from the current start and end offsets, the first line of the page, the
	 * percentage and the time. It is added to this book's list, or a new entry is created for the
	 * book, and then every bookmark is written back to the XML file. The page must have at least
	 * one line, or elementAt(0) throws.
	 */
	private void addTag() {
		int begin = pagefactory.getM_mbBufBegin();
		int end = pagefactory.getM_mbBufEnd();
		String content = pagefactory.getM_lines().elementAt(0).toString(); // 获得当前页第一行
		String percent = pagefactory.getStrPercent(); // 获得当前阅读百分比
		String time = sdf.format(new Date());

		Items items = new Items(begin, end, content, percent, time);
		int isExist = MarkManager.single.isExist(bookName);
		if (isExist >= 0) {
			MarkManager.single.get(isExist).list.add(items);
			producXML();
			Toast.makeText(TextActivity.this, "添加书签成功", Toast.LENGTH_SHORT)
					.show();
		} else {
			BookMark bm = new BookMark(bookName, items);
			MarkManager.single.add(bm);
			producXML();
			Toast.makeText(TextActivity.this, "添加书签成功", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Reloads bookmarks from bookMarkPath; parse errors are only logged, and the in-memory list is
	 * used. It then shows them in a dialog, or shows the empty-message view when this book has no
	 * bookmarks.
	 */
	private void checkTag() {
		try {
			XmlParser.parseXml(bookMarkPath);
		} catch (XmlPullParserException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		final AlertDialog adb = new AlertDialog.Builder(this).create();
		adb.setIcon(R.drawable.face248);
		adb.setTitle("书签");

		getData();
		getLayoutInflater();
		View view = LayoutInflater.from(this).inflate(R.layout.listview, null);
		final ListView listView = (ListView) view.findViewById(R.id.listview);
		final TextView textView = (TextView) view
				.findViewById(R.id.listView_text);
		if (data.isEmpty()) {
			textView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			adb.setView(view);
			adb.show();
		} else {
			adb.setView(view);
			adapter = new SimpleAdapter(TextActivity.this, data,
					R.layout.list_item, new String[] { "content", "percent",
							"time" }, new int[] { R.id.textView1,
							R.id.textView2, R.id.textView3 });
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Jumps to the bookmark by setting both offsets to its start and clearing the
					// lines, so the next draw lays out from there. List positions match the
					// bookmark list order because getData builds the rows in that order.
					int pos = MarkManager.single.isExist(bookName);
					BookMark bm = MarkManager.single.get(pos);
					Items item = bm.getList().get(position);
					pagefactory.setM_mbBufEnd((int) item.getBegin());
					pagefactory.setM_mbBufBegin((int) item.getBegin());
					pagefactory.clearM_lines();// 每个pager被清空
					pagefactory.onDraw(mCurPageCanvas);
					pagefactory.onDraw(mNextPageCanvas);
					adb.dismiss();
					mPageWidget.invalidate();
				}
			});
			listView.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, final int position, long id) {
					// A long press asks for confirmation, then removes the bookmark at this
					// position, rewrites the XML and rebuilds the rows. The adapter is replaced so
					// the list shows the shorter data.
					int pos = MarkManager.single.isExist(bookName);
					final BookMark bm = MarkManager.single.get(pos);
					Items items = bm.getList().get(position);
					final int position1 = position;
					AlertDialog.Builder ad = new AlertDialog.Builder(
							TextActivity.this);
					ad.setTitle("删除该书签").setMessage("确定删除?");
					ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							bm.getList().remove(position1);
							producXML();
							getData();
							if (data.isEmpty()) {
								textView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
								adb.show();
							} else {
								adapter.notifyDataSetChanged();
								adapter = new SimpleAdapter(TextActivity.this,
										data, R.layout.list_item, new String[] {
												"content", "percent", "time" },
										new int[] { R.id.textView1,
												R.id.textView2, R.id.textView3 });
								listView.setAdapter(adapter);
								adb.show();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					return false;
				}
			});
			adb.show();
		}
	}

	/**
	 * Rebuilds the list rows for the current book only. The result is empty when there are no
	 * bookmarks at all or none for this book name.
	 */
	private void getData() {
		data = new ArrayList<Map<String, Object>>();
		if (MarkManager.single.count() == 0) {
			System.out.println("single.count()" + MarkManager.single.count());
		} else {
			int pos = MarkManager.single.isExist(bookName);
			if (pos >= 0) {
				BookMark bm = MarkManager.single.get(pos);
				for (int i = 0; i < bm.getList().size(); i++) {

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("percent", bm.getList().get(i).getPercent());
					map.put("time", bm.getList().get(i).getTime());
					map.put("content", bm.getList().get(i).getContent());
					data.add(map);
				}
			}
		}
	}

	/**
	 * Writes every book's bookmarks, not just this book's, to "/sdcard/BookMark/bookmark.xml",
	 * replacing its contents and creating the folder if needed. The layout is books, then book
	 * with a name attribute, then items with begin, end, content, percent and time attributes. Any
	 * caught failure makes it return false.
	 */
	private boolean producXML() {
		XmlPullParserFactory factory;
		XmlSerializer xmlSerializer;
		boolean ret = true;
		try {
			factory = XmlPullParserFactory.newInstance();
			xmlSerializer = factory.newSerializer();
			String path = "/sdcard/BookMark/";
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			File f = new File(path + "bookmark.xml");
			if (!f.exists()) {
				f = new File(path + "bookmark.xml");
			}
			FileOutputStream fos = new FileOutputStream(f);
			xmlSerializer.setOutput(fos, "utf-8");
			xmlSerializer.startDocument("utf-8", true);

			xmlSerializer.startTag(null, "books");
			if (MarkManager.single.count() != 0) {
				for (BookMark bm : MarkManager.single.getList()) {
					xmlSerializer.startTag(null, "book");
					xmlSerializer.attribute(null, "name", bm.getBookName());
					for (Items row : bm.getList()) {
						xmlSerializer.startTag(null, "items");
						xmlSerializer.attribute(null, "begin", row.getBegin() + "");
						xmlSerializer.attribute(null, "end", row.getEnd() + "");
						xmlSerializer.attribute(null, "content",row.getContent());
						xmlSerializer.attribute(null, "percent",row.getPercent());
						xmlSerializer.attribute(null, "time", row.getTime());
						xmlSerializer.endTag(null, "items");
					}
					xmlSerializer.endTag(null, "book");
				}
			}
			xmlSerializer.endTag(null, "books");

			xmlSerializer.endDocument();
			xmlSerializer.flush();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			ret = false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			ret = false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			ret = false;
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;

	}

	
	/**
	 * Posts the book id, progress value and stored user id (or "default") to the reading endpoint
	 * with a 20 s timeout. The callbacks run later, on the library's response thread. Success
	 * clears the retry flag and failure sets it, and both store the pair so onCreate can resend
	 * it.
	 */
	private void Reading(final String bookid, final String viewnum){
		App.client.setTimeout(20000);
		RequestParams params = new RequestParams();
		String userID = getSharedPreferences("user_info",
				Context.MODE_PRIVATE).getString("user_id", "default");
		params.put("bookid", bookid);
		params.put("viewnum", viewnum);
		params.put("xk_login_user_id", userID);
		App.client.post(Connector.READING, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						Log.d("C2", "onStart");
						super.onStart();
					}

					@Override
					@Deprecated
					public void onSuccess(String content) {
						Log.d("C2", "上传阅点返回值：" + content+";");
						userInfo.edit().putBoolean("is_sengd_Reading", false).commit();
						userInfo.edit().putString("bookid", bookid).commit();
						userInfo.edit().putString("viewnum", viewnum).commit();
					}

					@Override
					@Deprecated
					public void onFailure(Throwable error) {
						Log.d("C2", "attention error = " + error);
						super.onFailure(error);
						userInfo.edit().putBoolean("is_sengd_Reading", true).commit();
						userInfo.edit().putString("bookid", bookid).commit();
						userInfo.edit().putString("viewnum", viewnum).commit();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Log.d("C2", "onFinish");
					}
				});
	}

	/**
	 * Closes the menus only if they are showing, so a page turn can call it every time.
	 */
	private void clearPopupWindow() {
		if (show) {
			show = false;
			isExit = false;
			getWindow().clearFlags(2048);
			mPopupWindow.dismiss();
			mTopPop.dismiss();
			popDismiss();
		}
	}

	// 上次阅读记录
	private void ReadLastRecord() {
		SharedPreferences userInfo = this.getSharedPreferences(
				"book_read_record", Context.MODE_PRIVATE);
		int sition = userInfo.getInt(id, 0);
		pagefactory.setM_mbBufEnd((int) sition);
		pagefactory.setM_mbBufBegin((int) sition);
		pagefactory.clearM_lines();

		pagefactory.onDraw(mCurPageCanvas);
		pagefactory.onDraw(mNextPageCanvas);
	}

	// 退出时保存阅读记录
	private void WriteCurrentRecord() {
		SharedPreferences userInfo = this.getSharedPreferences(
				"book_read_record", Context.MODE_APPEND);
		userInfo.edit().putInt(id, (int) pagefactory.getM_mbBufBegin())
				.commit();
	}

	/**
	 * Returns 1 when the image fits. Otherwise it takes the smaller of the rounded height and
	 * width ratios and doubles it. For example, a 1440x2560 image on a 720x1280 screen gives
	 * ratios of 2 and 2, so the sample size is 4, and the image decodes at 360x640.
	 */
	private static int calculateInSampleSize(Options options, int reqWidth,
			int reqHeight) { // 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) { // 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth); // 选择宽和高中较小的比率，乘以2作为inSampleSize的值
			if (heightRatio < widthRatio) {
				inSampleSize = heightRatio * 2;
			} else {
				inSampleSize = widthRatio * 2;
			}
		}
		return inSampleSize;
	}
	
	/**
	 * Runs 600 ms after ACTION_DOWN unless a MOVE or UP removed it first. If the path is still
	 * short and no selection exists, it starts one at the down point, with both ends there.
	 */
	Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			if ((!isCopying) && (moveLength < TOUCH_MOVE_LENGTH)) {
				pagefactory.setCopying(true);
				isCopying = true;
				pagefactory.setBegincopy(new Point(rx, ry));
				pagefactory.setEndcopy(new Point(rx, ry));
				pagefactory.setShowCopy(true);
				pagefactory.onDraw(mCurPageCanvas);
				mPageWidget.reScroll();
				mPageWidget.postInvalidate();
			}
		}
	};


}
