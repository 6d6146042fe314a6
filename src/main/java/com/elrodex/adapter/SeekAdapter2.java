/*
 * Shows a list of books, each row with title, pen name, summary, id and cover, and a VIP badge
 * that is always made visible. Tapping a row opens Details_novel_test with that book's id in the
 * "details_novel" extra. Addlist appends books to the same list object the caller passed in.
 */
package com.elrodex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.elrodex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrodex.model.Books;
import com.elrodex.elrodex.Details_novel_test;

import java.util.ArrayList;
import java.util.List;

public class SeekAdapter2 extends BaseAdapter{

	private Context context;
	/**
	 * The initializer is replaced by the constructor argument, so the adapter works on the
	 * caller's list.
	 */
	private List<Books> list = new ArrayList<Books>();
	
	DisplayImageOptions options;
	ImageLoader imageLoader ;
	public SeekAdapter2(Context context, List<Books> list,
			DisplayImageOptions options, ImageLoader imageLoader) {
		this.context = context;
		this.list = list;
		this.options = options;
		this.imageLoader = imageLoader;
	}

	/**
	 * 添加列表项
	 * @param lists
	 */
	public void Addlist(List<Books> lists){
		// Appends without calling notifyDataSetChanged, so the list view shows the new rows only
		// after it is told of the change.
		list.addAll(lists);
	}
	
	
	
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, like the constant id below. Rows are not looked up through the adapter;
		// clicks go through the row's own listener.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a new row on each call and ignores convertView.
		View view = LayoutInflater.from(context).inflate(R.layout.listviewpageadpater1, null);
		LinearLayout listview_adapter = (LinearLayout)view.findViewById(R.id.listview_adapter);
		TextView book_name = (TextView)view.findViewById(R.id.book_name);
		TextView name_pen_s = (TextView)view.findViewById(R.id.name_pen_s);
		TextView intro = (TextView)view.findViewById(R.id.intro);
		TextView id = (TextView)view.findViewById(R.id.id);
		ImageView picture = (ImageView)view.findViewById(R.id.picture);
		ImageView xk_vip = (ImageView)view.findViewById(R.id.xk_vip);
		book_name.setText(list.get(position).getTitle());
		name_pen_s.setText(list.get(position).getPenname());
		intro.setText(list.get(position).getSummary());
		id.setText(list.get(position).getId());
		String url = list.get(position).getAvatar();
		// A null cover URL skips loading, and the ImageView keeps whatever image the layout gives
		// it.
		if (url != null) {
			imageLoader.displayImage(url, picture, options);
		}
		listview_adapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The book id is read when the row is tapped, from the list entry at this row's
				// position.
				String bookId = list.get(position).getId();
				
				Intent intent = new Intent();
				intent.setClass(context,Details_novel_test.class);
				intent.putExtra("details_novel", bookId);
				context.startActivity(intent);
				
				
			}
		});
		// Shown for every row, whatever the book's data.
		xk_vip.setVisibility(View.VISIBLE);
		return view;
	}

}
