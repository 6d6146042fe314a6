/*
 * Gives a GridView the cells of one emoji page, each position doubling as its item id; getItem
 * returns the ChatEmoji itself, which FaceRelativeLayout's click handler casts back to read the
 * code or spot the delete key.
 */
package com.elrodex.face;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.elrodex.R;

/**
 * 表情填充器: the grid of one emoji page (emoji, blank cells, and the delete key last).
 */
public class FaceAdapter extends BaseAdapter {
	private List<ChatEmoji> data;
	private LayoutInflater inflater;

	public FaceAdapter(Context context, List<ChatEmoji> list) {
		this.inflater = LayoutInflater.from(context);
		this.data = list;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.face_item, parent, false);
		}
		ImageView iv_face = (ImageView) convertView.findViewById(R.id.face_iv);
		int id = data.get(position).getId();
		// A blank cell (id 0) shows nothing.
		if (id == 0) {
			// Clearing the image matters for recycled cells: otherwise a blank cell reused from an
			// emoji cell would still show that emoji.
			iv_face.setImageDrawable(null);
		} else {
			iv_face.setImageResource(id);
		}
		return convertView;
	}
}
