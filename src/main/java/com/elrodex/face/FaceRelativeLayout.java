/*
 * Runs an input bar with an emoji panel. After inflation it finds the edit box and buttons, builds
 * one GridView for each page in FaceConversionUtil's emojiLists, adds the page dots and sets up
 * the pager. The util's getFileText must run before this, or the panel has no grids. The pager
 * keeps a blank page at each end, and page changes keep current at the pager page minus one.
 * Clicking a cell inserts that emoji's code with its image at the cursor; the delete key removes a
 * whole code or one character.
 */
package com.elrodex.face;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.elrodex.R;

/**
 * 带表情的自定义输入框: the input bar with its emoji panel. Placed empty in a layout it inflates
 * face_bar (btn_face, et_sendmessage, btn_send, the panel ll_facechoose with vp_contains and the
 * dot strip iv_image); placed with children, it wires those same ids.
 */
public class FaceRelativeLayout extends RelativeLayout implements OnItemClickListener, View.OnClickListener {

	/** 表情选择面板 (ll_facechoose) of the last inflated bar; callers hide it after sending. */
	public static View view;
	private Context context;
	private EditText et_sendmessage;
	private ViewPager vp_face;
	private ArrayList<View> pageViews;
	private LinearLayout layout_point;
	private ArrayList<ImageView> pointViews;
	private List<FaceAdapter> faceAdapters;
	/** Index into faceAdapters: the pager page minus the leading blank page. */
	private int current = 0;

	public interface OnCorpusSelectedListener {
		void onCorpusSelected(ChatEmoji emoji);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() == 0) {
			LayoutInflater.from(context).inflate(R.layout.face_bar, this);
		}
		view = findViewById(R.id.ll_facechoose);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		et_sendmessage.setOnClickListener(this);
		findViewById(R.id.btn_face).setOnClickListener(this);
		// The order matters: Init_Point needs the pageViews that Init_viewPager builds, and
		// Init_Data needs pointViews for the bounds of its page-change bounce.
		Init_viewPager();
		Init_Point();
		Init_Data();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_face) {
			// Showing the panel hides the keyboard; the button hides the panel again.
			if (view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.GONE);
			} else {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
				view.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.et_sendmessage) {
			// Tapping into the text box closes the emoji panel.
			view.setVisibility(View.GONE);
		}
	}

	/** Pages: a blank page, one grid per emoji page, a blank page. */
	private void Init_viewPager() {
		List<List<ChatEmoji>> emojis = FaceConversionUtil.getInstace().emojiLists;
		pageViews = new ArrayList<View>();
		View nullView1 = new View(context);
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);
		faceAdapters = new ArrayList<FaceAdapter>();
		for (int i = 0; i < emojis.size(); i++) {
			GridView grid = new GridView(context);
			FaceAdapter adapter = new FaceAdapter(context, emojis.get(i));
			grid.setAdapter(adapter);
			faceAdapters.add(adapter);
			grid.setOnItemClickListener(this);
			// Seven columns match FaceConversionUtil's page shape: 20 emoji plus the delete key
			// make 21 cells, which fill three rows exactly.
			grid.setNumColumns(7);
			grid.setBackgroundColor(Color.TRANSPARENT);
			grid.setHorizontalSpacing(1);
			grid.setVerticalSpacing(1);
			grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			grid.setCacheColorHint(0);
			grid.setPadding(5, 5, 5, 5);
			grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			grid.setGravity(Gravity.CENTER);
			pageViews.add(grid);
		}
		View nullView2 = new View(context);
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);
	}

	/** One dot per page; the blank pages' dots are hidden, dot 1 starts selected. */
	private void Init_Point() {
		layout_point = (LinearLayout) findViewById(R.id.iv_image);
		pointViews = new ArrayList<ImageView>();
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setBackgroundResource(R.drawable.d1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(8, 8);
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layout_point.addView(imageView, layoutParams);
			// With two grids, pageViews holds 4 entries, so dots 0 and 3 are hidden and only dots
			// 1 and 2 show.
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
		// The pager starts on the first grid (page 1), which is faceAdapters index 0.
		vp_face.setCurrentItem(1);
		current = 0;
		vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// current is set before the bounce: landing on blank page 0 briefly gives −1, then
				// the jump to page 1 selects a page again and sets it to 0.
				current = position - 1;
				draw_Point(position);
				// The blank edge pages cannot stay selected: jump back to the nearest grid.
				if (position == 0) {
					vp_face.setCurrentItem(position + 1);
				} else if (position == pointViews.size() - 1) {
					vp_face.setCurrentItem(position - 1);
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

	private void draw_Point(int index) {
		// The loop starts at 1 because dot 0 belongs to the hidden blank page; the hidden last dot
		// may briefly take the selected image, but it is never shown.
		for (int i = 1; i < pointViews.size(); i++) {
			pointViews.get(i).setBackgroundResource(index == i ? R.drawable.d2 : R.drawable.d1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The cell is looked up in the adapter of the page on screen through current; position
		// indexes that page's 21-cell list.
		ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(position);
		if (emoji.getId() == R.drawable.face_del_icon) {
			// 删除: a "[...]" code just before the cursor goes as a whole, otherwise one character.
			int selection = et_sendmessage.getSelectionStart();
			String text = et_sendmessage.getText().toString();
			if (selection > 0) {
				if (text.charAt(selection - 1) == ']') {
					// Example: in "hi[微笑]" with the cursor at 6, the character before it is ']',
					// lastIndexOf finds '[' at 2, and delete(2, 6) removes the whole code.
					int start = text.lastIndexOf("[", selection - 1);
					if (start >= 0) {
						et_sendmessage.getText().delete(start, selection);
						return;
					}
				}
				// With no '[' before it, the ']' is removed as a single character, like any other.
				et_sendmessage.getText().delete(selection - 1, selection);
			}
		}
		// Blank cells and the delete key carry an empty character, so only real emoji reach the
		// insertion.
		if (!TextUtils.isEmpty(emoji.getCharacter())) {
			SpannableString spannableString = FaceConversionUtil.getInstace().addFace(context, emoji.getId(),
					emoji.getCharacter());
			int index = et_sendmessage.getSelectionStart();
			Editable edit = et_sendmessage.getEditableText();
			// A cursor at or past the end, or no selection at all (−1), appends the code;
			// otherwise the code is inserted at the cursor.
			if (index < 0 || index >= edit.length()) {
				edit.append(spannableString);
			} else {
				edit.insert(index, spannableString);
			}
		}
	}
}
