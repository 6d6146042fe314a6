/*
 * Screen for reposting a post: it reads the post's data from the launching Intent, shows the
 * quoted text and up to three images, lets the user type a reply with emoji, and posts it to the
 * server. onCreate derives rid and zid, then calls initView, Init_viewPager, Init_Point and
 * Init_Data in that order, because the dots are built from pageViews and the pager needs both. The
 * shared flag state gates the send button: the text watcher clears it above 140 characters, and
 * the request callbacks clear it when a send starts and set it again when it finishes. The emoji
 * pager has a blank page at each end, and onItemClick either inserts a face span at the cursor or
 * deletes a bracketed face token.
 */
package com.elrodex.elrodex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.elrodex.App;
import com.example.elrodex.R;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elrodex.face.ChatEmoji;
import com.elrodex.face.FaceAdapter;
import com.elrodex.face.FaceConversionUtil;
import com.elrodex.face.FaceRelativeLayout;
import com.elrodex.face.ViewPagerAdapter;
import com.elrodex.tool.Connector;
import com.elrodex.util.StringLink;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast") 
public class Transpond extends Activity implements AdapterView.OnItemClickListener{
	
	/**
	 * Created in initView with the avatar drawable as both the loading and the failed image, and
	 * RGB_565 bitmaps.
	 */
	private BitmapUtils bitmapUtils;
	
	/**
	 * Image URLs from the Intent; may be null, and only indexes 0 to 2 are ever displayed.
	 */
	private String[] imageUrls;
	
	/**
	 * Sent as bid; the value "no_id" is replaced by "0" in onCreate.
	 */
	private String book_id;
	private EditText my_transpond;
	private TextView title_lift_btn;
	private TextView title_right_btn;
	private TextView mTitle;
	private TextView text_num;
	/**
	 * Quoted text of the post; the exact value "@:" selects the plain quote layout in initView.
	 */
	private String transmit;
	/**
	 * Either "0" or a JSON object whose "id" becomes rid.
	 */
	private String original;
	
	private String item_user_name;
	private String item_user_content;
	private String xk_login_user_id;
	/**
	 * Sent as rid and zid; both are worked out in onCreate from original and the zid extra.
	 */
	private String rid;
	private String zid;
	
	private View include;
	private InputMethodManager imm;
	/**
	 * True while sending is allowed; the send click does nothing when it is false.
	 */
	private boolean state;
	private ImageButton btn_face;
	private TextView item_user_transmit;
	private LinearLayout layout_point;
	/**
	 * Emoji chooser panel, shown and hidden by btn_face and hidden when a touch on the input
	 * brings up the keyboard.
	 */
	private View view;
	
	private ViewPager vp_face;
	private FaceRelativeLayout.OnCorpusSelectedListener mListener;
	private List<List<ChatEmoji>> emojis;
	private List<FaceAdapter> faceAdapters;
	private ArrayList<ImageView> pointViews;
	private ArrayList<View> pageViews;
	/**
	 * Index into faceAdapters of the visible emoji page, always the pager position minus one
	 * because of the leading blank page.
	 */
	private int current = 0;
	
	private ImageView one_img;
	private ImageView two_img;
	private ImageView three_img;
	
	
	private ImageView icon_camera;
	private ImageView icon_picture;
	
	
	 @Override
     protected void onCreate(Bundle savedInstanceState)
     {
		 super.onCreate(savedInstanceState);  
         setContentView(R.layout.transpond); 
         
         book_id = getIntent().getStringExtra("book_id");
         transmit = getIntent().getStringExtra("transmit");
         original = getIntent().getStringExtra("original");
         item_user_content = getIntent().getStringExtra("item_user_content");
         
         xk_login_user_id = getIntent().getStringExtra("xk_login_user_id");
         item_user_name = getIntent().getStringExtra("item_user_name");
         zid= getIntent().getStringExtra("zid");
         
         imageUrls = getIntent().getStringArrayExtra("imageUrls");
         
         state = true;
         imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
         
         // A book_id of "no_id" is sent to the server as "0".
         if (book_id.equals("no_id")) {
 			book_id = "0";
 		}
         
         // With a JSON original, rid is its "id" and zid keeps its extra; with "0", zid moves to
         // rid and zid becomes "0", e.g. zid "57" gives rid "57", zid "0". If the JSON fails to
         // parse, rid stays null.
         if (!original.equals("0")) {
			try {
				JSONObject jsonObject = new JSONObject(original);
				rid =  jsonObject.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			rid =  zid;
			zid = "0";
		}
         // The views must exist before the pager and dots are built, and the listeners attach to
         // those views, so this order is required.
         initView();
         Init_viewPager();
         Init_Point();
         Init_Data();
         
         initListener();
         
         PopupKeyBoard();
	 }
	 
	private void initView() {
		Resources resource = getBaseContext().getResources();
		
		include = findViewById(R.id.main);
		
		title_lift_btn = (TextView)include.findViewById(R.id.title_lift_btn);
		ColorStateList lift_btn = resource.getColorStateList(R.color.red);
		title_lift_btn.setText("取消");
		title_lift_btn.setVisibility(View.VISIBLE);
		title_lift_btn.setTextColor(lift_btn);
		
		title_right_btn = (TextView)include.findViewById(R.id.title_right_btn);
		ColorStateList right_btn = resource.getColorStateList(R.color.my_orange);
		title_right_btn.setText("发送");
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setTextColor(right_btn);
		
		mTitle = (TextView)include.findViewById(R.id.title);
		ColorStateList title = resource.getColorStateList(R.color.text_color1);
		mTitle.setText("转发");
		mTitle.setTextColor(title);
		my_transpond = (EditText)findViewById(R.id.my_transpond);
		
		my_transpond.setFocusable(true);  
		my_transpond.setFocusableInTouchMode(true);	
		my_transpond.requestFocus();
		
		text_num = (TextView)findViewById(R.id.text_num);
		item_user_transmit = (TextView) findViewById(R.id.item_content);
		// With transmit "@:" the quote shows "@name:content" and the input stays empty; otherwise
		// the quote renders transmit as HTML links and the input is prefilled with
		// "//@name:content" so the chain is carried on.
		if (!original.equals("0")) {
			if (transmit.equals("@:")) {
				item_user_transmit.setText("@" + item_user_name + ":" + item_user_content);
			} else {
				item_user_transmit.setText(Html.fromHtml(StringLink.getAT(transmit)));
				item_user_transmit.setMovementMethod(LinkMovementMethod.getInstance());
				my_transpond.setText("//@"+item_user_name+":"+item_user_content);
			}
			
			
		} else {
			item_user_transmit.setText("@" + item_user_name + ":" + item_user_content);
		}
		
		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay(); 
		display.getWidth();
		
        // Replaces emoji codes in the prefilled text with image spans before the length check.
        String text = my_transpond.getText().toString();
		SpannableString spannableTemp = FaceConversionUtil.getInstace().getExpressionString(this, text,true);
		my_transpond.setText(spannableTemp);
		
		// The counter counts characters of the plain string; a 150-character prefill shows
		// "150/140", clears state and greys the send button so nothing can be sent until it is
		// shortened.
		if (my_transpond.getText().toString().length() > 140) {
			text_num.setText(my_transpond.getText().toString().length()+"/140");
			state = false;
			ColorStateList rightBtnColor = resource.getColorStateList(R.color.text_color2);
			title_right_btn.setTextColor(rightBtnColor);
			ColorStateList textNumColor = resource.getColorStateList(R.color.red);
			text_num.setTextColor(textNumColor);

		} else {
			text_num.setText(my_transpond.getText().toString().length()+"/140");
		}
		
		String itemText = item_user_transmit.getText().toString();
		SpannableString spannable = FaceConversionUtil.getInstace().getExpressionString(this, itemText,true);
		item_user_transmit.setText(spannable);
		
		btn_face = (ImageButton) findViewById(R.id.btn_face);
		view = findViewById(R.id.ll_facechoose);
		
		one_img = (ImageView) findViewById(R.id.one_img);
		two_img = (ImageView) findViewById(R.id.two_img);
		three_img = (ImageView) findViewById(R.id.three_img);
		
		bitmapUtils = new BitmapUtils(getApplicationContext());
		bitmapUtils.configDefaultLoadingImage(R.drawable.avatar_);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.avatar_);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Each index shows its own image and hides the later ones, so two URLs leave one_img and
		// two_img visible and three_img gone; a null array leaves the layout's visibility
		// unchanged.
		if (imageUrls != null) {
			for (int i = 0; i < imageUrls.length; i++) {
				if(i == 0){
					one_img.setVisibility(View.VISIBLE);
					two_img.setVisibility(View.GONE);
					three_img.setVisibility(View.GONE);
					bitmapUtils.display(one_img, imageUrls[0]);
				}
				
				if( i == 1){
					two_img.setVisibility(View.VISIBLE);
					three_img.setVisibility(View.GONE);
					bitmapUtils.display(two_img, imageUrls[1]);
				}
				
				if (i == 2) {
					three_img.setVisibility(View.VISIBLE);
					bitmapUtils.display(three_img, imageUrls[2]);				
				}
				
			}
		}
		
		// Camera and picture buttons from the shared input layout are hidden, since a repost
		// carries no new media.
		icon_camera = (ImageView) findViewById(R.id.btn_camera);
		icon_camera.setVisibility(View.GONE);
		icon_picture = (ImageView)findViewById(R.id.btn_picture);
		icon_picture.setVisibility(View.GONE);
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		// Forcing the keyboard on touch and hiding the emoji panel keeps only one input panel
		// open; returning false lets the EditText still handle the touch and place the cursor.
		my_transpond.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		    	boolean result = imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				if (result && view.getVisibility()==View.VISIBLE) {
					view.setVisibility(View.GONE);
				}
				return false;
		    }
		});
		
		 // Runs on every edit, including the prefill and emoji insertion; the red colour set first
		 // is always replaced by one of the two branches below.
		 my_transpond.addTextChangedListener(new TextWatcher(){  
	         @Override  
	         public void onTextChanged(CharSequence s, int start, int before,  
	                 int count) {  
	        	 text_num.setText(s.length()+"/140");
	        	 Resources textNumResource = getBaseContext().getResources();
	             ColorStateList textNumColor = textNumResource.getColorStateList(R.color.red);
	             text_num.setTextColor(textNumColor);
	        	// Over 140 characters sending is blocked, the send button is greyed and the
	        	// counter turns red; at 140 or fewer sending is re-enabled with an orange button
	        	// and a grey counter.
	        	if (s.length() > 140) {
	        		state = false;
	        		Resources resource = getBaseContext().getResources();
	    			ColorStateList right_btn = resource.getColorStateList(R.color.text_color2);
	    			title_right_btn.setTextColor(right_btn);
	    			ColorStateList textNumColorRed = resource.getColorStateList(R.color.red);
	    			text_num.setTextColor(textNumColorRed);

	    		} else {
	    			Resources resource = getBaseContext().getResources();		
	    			ColorStateList right_btn = resource.getColorStateList(R.color.my_orange);
	    			title_right_btn.setTextColor(right_btn);
	    			ColorStateList textNumColorGray = resource.getColorStateList(R.color.gary);
	    			text_num.setTextColor(textNumColorGray);
	    			state = true;
	    		}
	                
	         }  
	            
	         @Override  
	         public void beforeTextChanged(CharSequence s, int start, int count,  
	                 int after) {  
	             
	         }  
	            
	         @Override  
	         public void afterTextChanged(Editable s) {  
	                
	         }  
         });  
		 title_lift_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(my_transpond.getWindowToken(), 0);
				finish();
			}
		});
		 
		// Input that is empty or only whitespace is sent as the fixed text "转发" instead of
		// nothing.
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (state) {
					if (my_transpond.getText().toString().trim().length() == 0) {
						sendMessage(book_id,rid,zid,xk_login_user_id,"转发",my_transpond);
					} else {
						sendMessage(book_id,rid,zid,xk_login_user_id,my_transpond.getText().toString(),my_transpond);
					 }
					
				}
				
			}
		});
		 
		 // Toggles the emoji panel and hides the keyboard only when the panel opens.
		 btn_face.setOnClickListener(new View.OnClickListener() {
			 
				@Override
				public void onClick(View v) {
					if (view.getVisibility() == View.VISIBLE) {
						view.setVisibility(View.GONE);
					} else {
						view.setVisibility(View.VISIBLE);	
						imm.hideSoftInputFromWindow(my_transpond.getWindowToken(),0); 
					}
				}
			});
	}
	
	/**
	 * 转发
	 *
	 */
	
	 private void sendMessage(String bid,String rid,String zid,String xk_login_user_id,String content,final EditText my_transpond) {
         
			// Sets a 20-second timeout on the shared App.client before each post.
			App.client.setTimeout(20 * 1000);
			
			RequestParams params = new RequestParams();
			params.put("bid", bid);
			params.put("rid", rid);
			params.put("zid", zid);
			params.put("xk_login_user_id", xk_login_user_id);
			params.put("comcontent", content); 
			App.client.post(Connector.SEND_MESSAGE, params, new AsyncHttpResponseHandler() {
				
			    @Override
			    public void onStart() {
			        // called before request is started
			        Log.d("C2", "onStart");
			        super.onStart();
			        
			        // Blocks repeated taps on send while this request is running.
			        state = false;
			        
			    }
			    
			    @Deprecated
				@Override
			    public void onSuccess(String content) {
			        Log.d("C2","发布内容 返回值 ="+content);
			        
			        
			        if (content != null) {
					    try {
					    	JSONObject jsonObject;
					    	jsonObject = new JSONObject(content);
					    	// Any "standard" other than "1" is shown as an error; on "1" a
					    	// broadcast with this class's action tells listeners a repost was
					    	// made, then the keyboard is hidden and the screen closes.
					    	if (!jsonObject.getString("standard").equals("1")) {
					    		 Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.setAction("com.elrodex.elrodex.Transpond");
								sendBroadcast(intent);
								imm.hideSoftInputFromWindow(my_transpond.getWindowToken(), 0);
								finish();
							}
					    } catch (JSONException e) {
					        e.printStackTrace();
					        Log.d("C4","JSONException = "+e);
					    }
					} else {
						Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
					}
			        
			    }

			    @Deprecated
				@Override
			    public void onFailure(Throwable error) {
			        Log.d("C2", "attention error = "+error);
			        Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
			        
			        super.onFailure(error);
			    }
			   
			    @Override
			    public void onFinish() {
			        super.onFinish();
			        Log.d("C2", "onFinish");
			        
			        // Re-enables sending after success or failure; if the text went over 140
			        // meanwhile the flag is still set back to true here.
			        state = true;
			    }
			});
		}
	
	/**
	 *弹出键盘 
	 */
	
	private void PopupKeyBoard() {
		// Waits 998 ms so the window is ready before showing the keyboard; the task runs on the
		// Timer's own thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) my_transpond.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(my_transpond, 0);
			}
		}, 998);
	}
	
	/**
	 * Builds a blank page, one 7-column GridView per emoji list, then another blank page, so three
	 * lists give five pages; every grid reports clicks to this activity's onItemClick.
	 */
	private void Init_viewPager() {
		emojis = FaceConversionUtil.getInstace().emojiLists;
		pageViews = new ArrayList<View>();
		// 左侧添加空页
		View nullView1 = new View(Transpond.this);
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);
		
		faceAdapters = new ArrayList<FaceAdapter>();
		for (int i = 0; i < emojis.size(); i++) {
			GridView view = new GridView(this);
			FaceAdapter adapter = new FaceAdapter(Transpond.this, emojis.get(i));
			view.setAdapter(adapter);
			faceAdapters.add(adapter);
			view.setOnItemClickListener(this);
			view.setNumColumns(7);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(5, 5, 5, 5);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}
		// 右侧添加空页面
		View nullView2 = new View(Transpond.this);
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);
	}
	
	/**
	 * One dot per page; the dots for the two blank pages are hidden and dot 1 starts active,
	 * matching the pager starting on page 1.
	 */
	private void Init_Point() {
		layout_point = (LinearLayout) findViewById(R.id.iv_image);
		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(Transpond.this);
			imageView.setBackgroundResource(R.drawable.d1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			layout_point.addView(imageView, layoutParams);
			if (i == 0 || i == pageViews.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.d2);
			}
			pointViews.add(imageView);
		}
	}
	
	private void Init_Data() {
		vp_face = (ViewPager) findViewById(R.id.vp_contains);
		vp_face.setAdapter(new ViewPagerAdapter(pageViews));
		// Start on the first real emoji page; current is 0 because it is position minus one.
		vp_face.setCurrentItem(1);
		current = 0;
		vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Landing on a blank end page jumps back inward, e.g. with five pages, position 0
				// moves to 1 and position 4 moves to 3, so the blank pages are never shown.
				current = position - 1;
				// 描绘分页点
				draw_Point(position);
				// 如果是第一屏或者是最后一屏禁止滑动，其实这里实现的是如果滑动的是第一屏则跳转至第二屏，如果是最后一屏则跳转到倒数第二屏.
				if (position == pointViews.size() - 1 || position == 0) {
					if (position == 0) {
						vp_face.setCurrentItem(position + 1);
						pointViews.get(1).setBackgroundResource(R.drawable.d2);
					} else {
						vp_face.setCurrentItem(position - 1);
						pointViews.get(position - 1).setBackgroundResource(R.drawable.d2);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * Marks only the dot at index as active; dot 0 is skipped because it belongs to the hidden
	 * blank page.
	 */
	public void draw_Point(int index) {
		// 第一个不取
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.d2);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.d1);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Uses current rather than parent to find the adapter, so it relies on current matching
		// the visible page.
		ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(position);
		// The delete face removes a whole bracketed token when the cursor follows "]", e.g.
		// "hi[smile]" with the cursor at 9 deletes from 2 to 9; otherwise one character is
		// removed. Nothing happens at position 0.
		if (emoji.getId() == R.drawable.face_del_icon) {
			int selection = my_transpond.getSelectionStart();
			String text = my_transpond.getText().toString();
			if (selection > 0) {
				String lastChar = text.substring(selection - 1, selection);
				if ("]".equals(lastChar)) {
					int start = text.lastIndexOf("[", selection - 1);
					int end = selection;
					if (start >= 0) {
						my_transpond.getText().delete(start, end);
						return;
					}
				}
				my_transpond.getText().delete(selection - 1, selection);
			}
		}
		// Faces with a text code notify mListener if set and are inserted as an image span at the
		// cursor.
		if (!TextUtils.isEmpty(emoji.getCharacter())) {
			if (mListener != null)
				mListener.onCorpusSelected(emoji);
			SpannableString spannableString = FaceConversionUtil.getInstace().addFace(Transpond.this, emoji.getId(), emoji.getCharacter());
			int index = my_transpond.getSelectionStart(); // 获取光标所在位置
			Editable editable = my_transpond.getText();
			editable.insert(index, spannableString);
		}
	}
}
