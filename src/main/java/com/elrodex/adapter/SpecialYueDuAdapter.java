/*
 * Lists works with title, pen name, summary, an id text and a cover, reusing rows through a
 * ViewHolder in the view's tag. A tap on a row opens Details_novel_test with the work's id under
 * "details_novel". The VIP badge is always hidden here.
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
import com.elrodex.model.SpecialZuoPinModel;
import com.elrodex.elrodex.Details_novel_test;

import java.util.ArrayList;
import java.util.List;

public class SpecialYueDuAdapter extends BaseAdapter {
	private List<SpecialZuoPinModel> list = new ArrayList<SpecialZuoPinModel>();
	private Context context;
	ImageLoader imageLoader; 
	DisplayImageOptions options;
	public SpecialYueDuAdapter(Context context,
			List<SpecialZuoPinModel> list,DisplayImageOptions options, ImageLoader imageLoader) {
		super();

		this.context = context;
		this.list = list;
		this.options=options;
		this.imageLoader=imageLoader;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0 for every position, so callers must read
		// items from their own list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are inflated once and reused, so every field below is rebound on every call to stop
		// a reused row from showing the previous work.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listviewpageadpater1, null);
			// 书名
			holder.book_name = (TextView) convertView
					.findViewById(R.id.book_name);
			// 作者
			holder.name_pen_s = (TextView) convertView
					.findViewById(R.id.name_pen_s);
			// 书的简介
			holder.intro = (TextView) convertView.findViewById(R.id.intro);

			// 书的id，用来获取书的全部内容
			holder.id = (TextView) convertView.findViewById(R.id.id);

			// 书的封面
			holder.picture = (ImageView) convertView
					.findViewById(R.id.picture);
			holder.xk_vip = (ImageView) convertView.findViewById(R.id.xk_vip);
			holder.listview_adapter = (LinearLayout) convertView
					.findViewById(R.id.listview_adapter);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.book_name.setText(list.get(position).getTitle());
		holder.name_pen_s.setText(list.get(position).getPenname());
		holder.intro.setText(list.get(position).getSummary());

		// The id is also written into a text view, but the click handler reads the id from the
		// list.
		holder.id.setText(list.get(position).getId());
		
		// 设置封面图片
		String url=list.get(position).getAvatar();
		// The cover load is only started when the URL is not null.
		if(url!=null){
			imageLoader.displayImage(url,
					holder.picture, options);
		}
		// The listener is set again on every bind so it captures the current position.
		holder.listview_adapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String bookId = list.get(position).getId();
				Intent intent = new Intent();
				intent.setClass(context, Details_novel_test.class);
				// 传递参数
				intent.putExtra("details_novel", bookId);
				// 设置跳转模式
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// 打开作品详情
				context.startActivity(intent);
			}
		});
		// GONE rather than INVISIBLE, so the badge takes up no space in the row.
		holder.xk_vip.setVisibility(View.GONE);
		return convertView;
	}

	public class ViewHolder {
		TextView book_name;
		TextView name_pen_s;
		TextView intro;
		TextView id;
		ImageView picture;
		ImageView xk_vip;
		LinearLayout listview_adapter;
	}

}
