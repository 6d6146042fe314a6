/*
 * Shows books as recycled rows with title, pen name, summary, id and cover, and opens
 * Details_novel_test with the book id when a row is tapped. The adapter shares its list with the
 * caller, and AddList appends to that same list.
 */
package com.elrodex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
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

public class ListViewPageAdapter_bk extends BaseAdapter {
	/**
	 * The initial empty list is replaced in the constructor by the caller's list, so both refer to
	 * the same object.
	 */
	private List<Books> list = new ArrayList<Books>();
	private Context context;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	private boolean flag = false;
	private Handler handler;
	private String paging;
	
	public ListViewPageAdapter_bk(Context context,
			List<Books> list, DisplayImageOptions options,
			ImageLoader imageLoader, Handler handler, String paging) {
		this.context = context;
		this.list = list;
		this.options =options;
		this.imageLoader = imageLoader;
		this.handler = handler;
		this.paging = paging;
	}
	
	/**
	 * Appends without notifying, so the caller must call notifyDataSetChanged for the new rows to
	 * appear; a null addlist throws NullPointerException.
	 */
	public void AddList(List<Books> addlist){
			list.addAll(addlist);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered; otherwise the ViewHolder
		// stored in the tag supplies the child views.
		if (convertView==null) {
			holder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listviewpageadpater1,null);
			holder.book_name= (TextView) convertView.findViewById(R.id.book_name);
			holder.name_pen_s = (TextView) convertView.findViewById(R.id.name_pen_s);
			holder.intro = (TextView) convertView.findViewById(R.id.intro);
			holder.picture = (ImageView) convertView.findViewById(R.id.picture);
			holder.id = (TextView) convertView.findViewById(R.id.id);
			holder.listview_adapter=(LinearLayout)convertView.findViewById(R.id.listview_adapter);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		holder.book_name.setText(list.get(position).getTitle());
		holder.name_pen_s.setText(list.get(position).getPenname());
		holder.intro.setText(list.get(position).getSummary());
		holder.id.setText(list.get(position).getId());
		String url = list.get(position).getAvatar();
		// A null cover URL skips the loader call, leaving the image view as it was.
		if (url!=null) {
			imageLoader.displayImage(url, holder.picture, options);
		}
		
		holder.listview_adapter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The book id is read at click time from the shared list, so the click uses
				// whatever book is at that position then.
				String bookId = list.get(position).getId();
				Intent intent =new Intent();
				intent.setClass(context, Details_novel_test.class);
				intent.putExtra("details_novel", bookId);
				context.startActivity(intent);				
			}
		});
		
		return convertView;
	}
	
	public final class ViewHolder{
		TextView book_name;
		TextView name_pen_s;
		TextView intro;
		ImageView picture;
		TextView id;
		LinearLayout listview_adapter;	
	}
}
