/*
 * Lists items with a title and their first picture, reusing rows through a ViewHolder kept in the
 * view's tag. A tap on a row opens ShiDianDetailActivity with the item's id, first picture, title
 * and subtitle as extras.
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
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrodex.model.ShiDianModel;
import com.elrodex.elrodex.ShiDianDetailActivity;

import java.util.ArrayList;

public class ShiDianAdapter extends BaseAdapter {
	private ArrayList<ShiDianModel> mList;
	private Context context;
	BitmapUtils bitmapUtils;
	ImageLoader imageLoader; 
	DisplayImageOptions options;
	public ShiDianAdapter(Context context, ArrayList<ShiDianModel> list,DisplayImageOptions options, ImageLoader imageLoader) {
		super();
		this.context = context;
		this.mList = list;
		this.options=options;
		this.imageLoader=imageLoader;
	}

	@Override
	public int getCount() {
		System.out.println("count___"+mList.size());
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
		ViewHolder vh;
		// The first use of a row inflates it and stores its holder in the tag, and later uses read
		// the holder back. Every bind therefore has to set the title, picture and listener again,
		// or a reused row would keep the previous item's values.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shidian, null);
			vh.title = (TextView) convertView.findViewById(R.id.shidian_title);
			vh.picture = (ImageView) convertView.findViewById(R.id.shidian_iv);
			vh.listview_adapter = (LinearLayout) convertView.findViewById(R.id.item);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.title.setText(mList.get(position).getTitle());
		String iv_url=mList.get(position).getPic_one();
		// The image load is only started when the URL is not null.
		if(iv_url!=null){
			imageLoader.displayImage(iv_url,
					vh.picture, options);
		}
		
		// A fresh listener is set on every bind and captures this position, so a reused row opens
		// the item it currently shows.
		vh.listview_adapter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, ShiDianDetailActivity.class);
				// id, first picture, title and summary (the subtitle) are passed so the detail
				// screen can show and share them before loading anything.
				intent.putExtra("id", mList.get(position).getId());
				intent.putExtra("pic_one", mList.get(position).getPic_one());
				intent.putExtra("title", mList.get(position).getTitle());
				intent.putExtra("summary", mList.get(position).getSubtitle());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's views; getView fills title, picture and listview_adapter.
	 */
	public class ViewHolder {
		TextView username;
		ImageView picture;
		TextView title;
		LinearLayout listview_adapter;
		TextView intro;
	}

}
