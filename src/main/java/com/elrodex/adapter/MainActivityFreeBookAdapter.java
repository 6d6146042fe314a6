/*
 * Fills a list or grid with one freshly inflated row per book in the supplied list, showing each
 * book's title, pen name and id. The row count comes straight from the list and each row reads the
 * book at its own position.
 */
package com.elrodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.elrodex.R;
import com.elrodex.model.Archives;

import java.util.List;

public class MainActivityFreeBookAdapter extends BaseAdapter{
	/**
	 * Shared with the caller and read on every getView call, so changes the caller makes to it
	 * show after the next redraw.
	 */
	private List<Archives> list = null;//传的参数
	private Context context;//上下文
	private LayoutInflater inflater;
	
	public MainActivityFreeBookAdapter(Context context, List<Archives> list ) {
		this.context = context;
		this.list = list;
		
		System.out.println("list-bookstore--->"+list);
	}
	/**
	 * Equals the list size, so each book gets exactly one row and an empty list shows no rows.
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is ignored, so no earlier row content
		// carries over.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_free_book_item, null);
		
		// The three text views are looked up inside this container, not directly on the inflated
		// root.
		RelativeLayout	view1 = (RelativeLayout) view.findViewById(R.id.xk_free_gv);
		TextView xk_book_name = (TextView) view1.findViewById(R.id.xk_book_free_name);
		TextView xk_name =(TextView) view1.findViewById(R.id.xk_free_name);
		TextView xk_book_id =(TextView) view1.findViewById(R.id.xk_book_id);

		xk_book_name.setText(list.get(position).getTitle());
		xk_name.setText(list.get(position).getPenname());
		xk_book_id.setText(list.get(position).getId());

		return  view;
	}

}
