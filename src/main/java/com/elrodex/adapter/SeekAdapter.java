/*
 * Backs a keyword grid with the list it is given, holding that same list rather than a copy; count
 * and items come straight from it, and each position doubles as its item id.
 */
package com.elrodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.elrodex.R;
import com.elrodex.model.SeekKeyword;

import java.util.List;

/**
 * Hot search keywords for Seek's grid; each cell shows one keyword. Clicks are handled by Seek.
 */
public class SeekAdapter extends BaseAdapter {
	private Context context;
	private List<SeekKeyword> list;

	public SeekAdapter(Context context, List<SeekKeyword> list) {
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A missing cell is inflated and a recycled one is reused, but the keyword text is set
		// every time, so a reused cell never keeps the old keyword.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.seek_adapter_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.seek_adapter_keyword)).setText(list.get(position)
				.getKeyword());
		return convertView;
	}
}
