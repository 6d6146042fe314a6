/*
 * Shows a paged list of books as recycled rows and opens Details_novel_test with the book id on
 * tap. The Handler carries paging signals: binding the last row sends message 1 to ask for more,
 * and AddList sends message 0 when a batch comes back empty. After an empty batch, no further
 * requests are sent until a non-empty batch arrives.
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

public class ListViewPageAdapter_p extends BaseAdapter {
	private List<Books> list = new ArrayList<Books>();
	private Context context;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	/**
	 * Set when the last batch was empty; while it is true, binding the last row sends no load
	 * request.
	 */
	private boolean flag = false;
	private Handler handler;
	
	public ListViewPageAdapter_p(Context context,
			List<Books> list, DisplayImageOptions options,
			ImageLoader imageLoader, Handler handler) {
		this.context = context;
		this.list = list;
		this.options =options;
		this.imageLoader = imageLoader;
		this.handler = handler;
	}
	
	/**
	 * Example: with 20 rows an empty batch sends message 0 and sets flag, so binding row 19 sends
	 * nothing. A later batch of 10 clears flag, and binding row 29 sends message 1 again. The
	 * caller must still call notifyDataSetChanged.
	 */
	public void AddList(List<Books> addlist){
		if (addlist.size() == 0) {
			handler.sendEmptyMessage(0);
			flag = true;
		}else {
			flag = false;
		}
			// Appends even when the batch is empty; a null addlist already fails at size().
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
		// A new row is inflated only when no recycled view is offered; otherwise the ViewHolder in
		// the tag supplies the child views.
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
				// The book id is read at click time from the shared list.
				String bookId = list.get(position).getId();
				Intent intent =new Intent();
				intent.setClass(context, Details_novel_test.class);
				intent.putExtra("details_novel", bookId);
				context.startActivity(intent);				
			}
		});
		
		//每个滚动到最后一条数据的时候请求
		if (position == list.size()-1&&!flag) {
			// Binding the last index while flag is clear asks the Handler for the next page; an
			// empty list has no rows to bind, so it never sends this request.
			handler.sendEmptyMessage(1);
		}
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
