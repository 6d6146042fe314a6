/*
 * Lists a user's works, each row showing a bracketed type label before the title, the view count
 * and a summary; tapping a row opens the novel detail screen with that work's id.
 */
package com.elrodex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.elrodex.R;
import com.elrodex.model.UserWorksMoble;
import com.elrodex.elrodex.Details_novel_test;

import java.util.List;

public class ProductionAdapter extends BaseAdapter {
	private Context context;
	public List<UserWorksMoble> list;
	

	public ProductionAdapter(Context Mcontext,List<UserWorksMoble> list) {
		this.context = Mcontext;
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.production_adapter, null);
		TextView book_name = (TextView) view.findViewById(R.id.book_name);
		String type;
		// team_type "normal" and "seconds" get their own labels; every other value falls to the
		// third label.
		if(list.get(position).getTeam_type().equals("normal")){
			type = "[短篇] ";
		}else if(list.get(position).getTeam_type().equals("seconds")){
			type = "[评论] ";
		}else {
			type = "[散文] ";
		}
		book_name.setText(type+list.get(position).getTitle());
		TextView look_count = (TextView) view.findViewById(R.id.look_count);
		look_count.setText(list.get(position).getBrowse());
		TextView summary = (TextView) view.findViewById(R.id.summary);
		summary.setText(list.get(position).getSummary());
		
		
		LinearLayout my_linearLayout = (LinearLayout) view.findViewById(R.id.my_linearLayout);
		my_linearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,Details_novel_test.class);
				intent.putExtra("details_novel", list.get(position).getId());
				// Required to start an activity from a context that may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		
		
		return view;
	}

}
