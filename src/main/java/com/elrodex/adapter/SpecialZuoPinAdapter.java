/*
 * Shows a read-only list of works: the work name and the author, each with a fixed label in front,
 * plus the title, the summary and the cover. Rows are reused through a ViewHolder in the view's
 * tag, and no click handling is attached. getItem returns null and getItemId returns 0, so callers
 * read items from their own list by position.
 */
package com.elrodex.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.elrodex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrodex.model.SpecialZuoPinModel;

import java.util.List;

public class SpecialZuoPinAdapter extends BaseAdapter {
	private Context context;
	private List<SpecialZuoPinModel> list;
	private DisplayImageOptions options;
private ImageLoader imageLoader;
	public SpecialZuoPinAdapter(Context context, List<SpecialZuoPinModel> list,DisplayImageOptions options, ImageLoader imageLoader) {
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The first call inflates the row and stores its holder in the tag, and later calls reuse
		// it. Every text and the cover are set on each bind so a reused row does not keep the
		// previous work.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.special_zuopin_adapter, null);
			// 书封面
			holder.picture = (ImageView) convertView
					.findViewById(R.id.picture);
			holder.zuozhe_state = (ImageView) convertView
					.findViewById(R.id.zuozhe_state);
			// 作品名称
			holder.special_zuopin_name = (TextView) convertView
					.findViewById(R.id.special_zuopin_name);
			// 标题
			holder.special_zuopin_biaoti = (TextView) convertView
					.findViewById(R.id.special_zuopin_biaoti);
			// 作者名称
			holder.special_zuopin_zuozhe = (TextView) convertView
					.findViewById(R.id.special_zuopin_zuozhe);
			// 内容
			holder.special_zuopin_content = (TextView) convertView
					.findViewById(R.id.special_zuopin_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 作品名称
		holder.special_zuopin_name.setText("作品：" + list.get(position).getExtraname());

		// 标题
		holder.special_zuopin_biaoti
				.setText(list.get(position).getTitle());

		// 作者名称
		holder.special_zuopin_zuozhe
				.setText("作者：" + list.get(position).getPenname());
		// 内容
		holder.special_zuopin_content
				.setText(list.get(position).getSummary());
		// 书籍的封面
		
			imageLoader.displayImage(list.get(position).getAvatar(),
					holder.picture, options);
		// Logs the position on each bind, so scrolling writes one line per row shown.
		Log.d("C3", "Special getView = " + position + " 次");
		return convertView;
	}

	public final class ViewHolder {
		ImageView picture;// 书的封面
		ImageView zuozhe_state;// 作者的认证认证

		TextView special_zuopin_name;// 文章名
		TextView special_zuopin_biaoti;// 标题
		TextView special_zuopin_zuozhe;// 作者
		TextView special_zuopin_content;// 内容
	}
}
