/*
 * Lists help entries as rows with a title and a picture, and opens HelpDetailActivity with the
 * tapped entry's id. Rows are recycled, and a ViewHolder kept in each row view's tag caches its
 * child views.
 */
package com.elrodex.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.elrodex.R;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrodex.model.ShiDianModel;
import com.elrodex.elrodex.HelpDetailActivity;

import java.util.ArrayList;

public class HelpAdapter extends BaseAdapter {
	BitmapUtils bitmapUtils;
	private Context context;
	private ArrayList<ShiDianModel> mList;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	/**
	 * Keeps the caller's list reference, so changes the caller makes to it appear after
	 * notifyDataSetChanged.
	 */
	public HelpAdapter(Context context, ArrayList<ShiDianModel> list, DisplayImageOptions options, ImageLoader imageLoader) {
		this.context =context;
		this.mList =  list;
		this.options = options;
		this.imageLoader = imageLoader;
		
		
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 final ViewHolder vh; 
		 // A new row is inflated only when no recycled view is offered, so the findViewById
		 // lookups run once per row view.
		 if (convertView == null) {
			 vh = new ViewHolder();
			 convertView = LayoutInflater.from(context).inflate(R.layout.item_help, null);
			 vh.title = (TextView) convertView.findViewById(R.id.help_title);
			 vh.one_pic = (ImageView) convertView.findViewById(R.id.pic_one);
			 vh.listview_adapter = (LinearLayout) convertView.findViewById(R.id.item_help);
			 convertView.setTag(vh);
		 }else{
			 vh = (ViewHolder) convertView.getTag();
		 }
		 vh.title.setText(mList.get(position).getTitle());
		 String iv_url = mList.get(position).getPic_one();	
		 Log.d("ddd", "iv_url="+iv_url);
		// A null picture URL skips the loader call, leaving the image view as it was.
		if (iv_url!=null) {
			imageLoader.displayImage(iv_url, vh.one_pic,options);	
		}
		
		// The listener is rebuilt on each bind so that it captures the current position; the id is
		// read from mList at click time.
		vh.listview_adapter.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){					
				Intent intent = new Intent(context,HelpDetailActivity.class);
				intent.putExtra("id",mList.get(position).getId());
				context.startActivity(intent);	
			}
		});
		return convertView;
	}
	public class ViewHolder {
		LinearLayout listview_adapter;
		TextView title;
		ImageView one_pic;
		TextView create_time;
		TextView content;
	}
}
