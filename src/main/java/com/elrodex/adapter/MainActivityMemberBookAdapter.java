/*
 * Shows a bookshelf grid in which each adapter row holds three book cells, so row p covers list
 * indices 3p, 3p+1 and 3p+2. getView fills each cell that has a book, loads its cover through the
 * supplied ImageLoader and attaches two click handlers. The cover click opens TextActivity with
 * the book's details as extras. The delete icon click removes the book from the SQLite "novel"
 * table and from the shared list, then calls notifyDataSetChanged so the rows are bound again and
 * later books move back one cell.
 */
package com.elrodex.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.elrodex.R;
import com.example.elrodex.TextActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrodex.model.Archives;
import com.elrodex.sqlite.DatabaseHelper;

import java.util.List;
import java.util.Random;

/**
 * 会员书架
 *
 */
public class MainActivityMemberBookAdapter extends BaseAdapter {

	private Context context;// 写上下文
	private LayoutInflater inflater;
	private List<Archives> list;
	/**
	 * Row count returned by getCount. It is set only in the constructor, so it does not change
	 * when books are deleted. For every book to appear it must be at least ceil(list.size()/3);
	 * for example, 7 books need 3 rows.
	 */
	private int num;
	/**
	 * Fixed at construction and applied to all three delete icons of every row that getView
	 * builds.
	 */
	private boolean showDelete;
	/**
	 * Created once per adapter; each delete handler opens a writable database from it.
	 */
	private DatabaseHelper database;

	/**
	 * Supplied by the caller and passed unchanged to every displayImage call for the covers.
	 */
	DisplayImageOptions options;
	ImageLoader imageLoader;

	public MainActivityMemberBookAdapter(Context context,int num, List<Archives> list,boolean showDelete
			,DisplayImageOptions options,ImageLoader imageLoader) {
		this.context = context;
		this.num=num;
		this.list=list;
		this.showDelete=showDelete;
		database = new DatabaseHelper(context);
		inflater = LayoutInflater.from(context);
		this.options = options;
		this.imageLoader = imageLoader;
	}

	/**
	 * Returns num rather than anything derived from list, so rows past the last book render with
	 * all three cells invisible.
	 */
	@Override
	public int getCount() {
		return num;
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
	public View getView( int position, View convertView, ViewGroup parent) {

		// A new row is inflated on each call and convertView is ignored, so every rebind attaches
		// new listeners and picks new random backgrounds.
		View view = inflater.inflate(R.layout.activity_member_book_item, null);

		LinearLayout lin1 = (LinearLayout) view.findViewById(R.id.lin1);
		LinearLayout lin2 = (LinearLayout) view.findViewById(R.id.lin2);
		LinearLayout lin3 = (LinearLayout) view.findViewById(R.id.lin3);

		ImageView lin1_d = (ImageView) view.findViewById(R.id.lin1_d);
		ImageView lin2_d = (ImageView) view.findViewById(R.id.lin2_d);
		ImageView lin3_d = (ImageView) view.findViewById(R.id.lin3_d);
 		// Backgrounds are set before the data checks, so empty cells also get one even though they
 		// are hidden below.
 		SetRandomFloppyBackground(lin1);
		SetRandomFloppyBackground(lin2);
		SetRandomFloppyBackground(lin3);


		TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		TextView tv2 = (TextView) view.findViewById(R.id.tv2);
		TextView tv3 = (TextView) view.findViewById(R.id.tv3);
		TextView tv1_name = (TextView) view.findViewById(R.id.tv1_name);
		TextView tv2_name = (TextView) view.findViewById(R.id.tv2_name);
		TextView tv3_name = (TextView) view.findViewById(R.id.tv3_name);

        ImageView picture1 = (ImageView) view.findViewById(R.id.im1);
        ImageView picture2 = (ImageView) view.findViewById(R.id.im2);
        ImageView picture3 = (ImageView) view.findViewById(R.id.im3);
		
		// First cell of the row. For example, position 2 reads index 6, so it is shown only when
		// the list holds at least 7 books.
		if (position*3 < list.size()) {
			if(showDelete){
				lin1_d.setVisibility(View.VISIBLE);
			}else{
				lin1_d.setVisibility(View.GONE);
			}
			tv1.setText(list.get(position*3).getTitle());
			tv1_name.setText(list.get(position*3).getPenname());
            String url = list.get(position*3).getAvatar();
            // Null or empty cover URLs skip loading, and the ImageView keeps whatever the layout
            // gives it.
            if (url != null && !url.equals("")){
                imageLoader.displayImage(url, picture1, options);
            }
			// Index captured at bind time; the delete handler removes this list slot, while its
			// SQL argument re-reads the title at the same index.
			final int numberOrder = position*3;
			lin1_d.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					SQLiteDatabase db = database.getWritableDatabase();
					// Matching is by title, so every "novel" row with that title is removed. After
					// the list removal, notifyDataSetChanged rebinds the grid; deleting index 4,
					// for example, moves the book at index 5 into that cell.
					String[] whereArgs={list.get(position*3).getTitle()};
					db.delete("novel", "title=?", whereArgs);
					db.close();
					list.remove(numberOrder);
					notifyDataSetChanged();
				}
			});
			
			
			lin1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// FLAG_ACTIVITY_NEW_TASK is added so startActivity also works when context is
					// not an Activity.
					Intent intent = new Intent(context, TextActivity.class);
					intent.putExtra("title", list.get(position*3).getTitle());//这个是书的名字
					intent.putExtra("extraname", list.get(position*3).getExtraname());
					intent.putExtra("introduction", list.get(position*3).getIntroduction());
					intent.putExtra("introductionauthor", list.get(position*3).getIntroductionAuthor());
					intent.putExtra("name", list.get(position*3).getPenname());//作者的名字
					// Both "title" and "text" carry the book title; "id" is sent as a string.
					intent.putExtra("text", list.get(position*3).getTitle().toString());
					intent.putExtra("id", list.get(position*3).getId().toString());
					System.out.println("---------"+ list.get(position*3).getTitle());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}

			});

		} else {
			// INVISIBLE keeps the cell's space, so the remaining cells stay in their columns.
			lin1.setVisibility(View.INVISIBLE);
		}

		// Second cell of the row, at index position*3+1.
		if (position*3 + 1 < list.size()) {
			if(showDelete){
				lin2_d.setVisibility(View.VISIBLE);
			}else{
				lin2_d.setVisibility(View.GONE);
			}
			tv2.setText(list.get(position*3 + 1).getTitle());
			tv2_name.setText(list.get(position*3 + 1).getPenname());

            String url = list.get(position*3 + 1).getAvatar();
            if (url != null && !url.equals("")){
                imageLoader.displayImage(url, picture2, options);
            }

			// Same capture as the first cell, offset by one.
			final int numberOrder = position*3+1;
			lin2_d.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					SQLiteDatabase db = database.getWritableDatabase();
					String[] whereArgs={list.get(position*3+1).getTitle()};
					db.delete("novel", "title=?", whereArgs);
					// Removing from the list shifts later books left, and the rebind then rebuilds
					// every cell from the new order.
					list.remove(numberOrder);
					notifyDataSetChanged();
				}
			});
			
			lin2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Setting the class after construction targets the same activity as the first
					// cell's constructor form.
					Intent intent = new Intent();
					intent.setClass(context, TextActivity.class);
					intent.putExtra("title", list.get(position*3+1).getTitle());//这个是书的名字
					intent.putExtra("extraname", list.get(position*3+1).getExtraname());
					intent.putExtra("introduction", list.get(position*3+1).getIntroduction());
					intent.putExtra("introductionauthor", list.get(position*3+1).getIntroductionAuthor());
					intent.putExtra("name", list.get(position*3+1).getPenname());//作者的名字
					intent.putExtra("text", list.get(position*3+1).getTitle().toString());
					intent.putExtra("id", list.get(position*3+1).getId().toString());
					// setFlags on a fresh Intent leaves the same single flag that addFlags would
					// add.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}

			});
		} else {
			lin2.setVisibility(View.INVISIBLE);
		}

		// Third cell of the row, at index position*3+2.
		if (position*3 + 2 < list.size()) {
			if(showDelete){
				lin3_d.setVisibility(View.VISIBLE);
			}else{
				lin3_d.setVisibility(View.GONE);
			}
			tv3.setText(list.get(position*3+2).getTitle());
			tv3_name.setText(list.get(position*3+2).getPenname());
            String url = list.get(position*3 + 2).getAvatar();
            if (url != null && !url.equals("")){
                imageLoader.displayImage(url, picture3, options);
            }
			// Index captured at bind time for the third cell's delete handler.
			final int numberOrder = position*3+2;
			lin3_d.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					SQLiteDatabase db = database.getWritableDatabase();
					String[] whereArgs={list.get(position * 3 + 2).getTitle()};
					db.delete("novel", "title=?", whereArgs);
					// Same removal and rebind as the other cells; the database entry is deleted by
					// title first.
					list.remove(numberOrder);
					notifyDataSetChanged();
				}
			});
			
			lin3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, TextActivity.class);
					intent.putExtra("title", list.get(position*3+2).getTitle());//这个是书的名字
					intent.putExtra("extraname", list.get(position*3+2).getExtraname());
					intent.putExtra("introduction", list.get(position*3+2).getIntroduction());
					intent.putExtra("introductionauthor", list.get(position*3+2).getIntroductionAuthor());
					intent.putExtra("name", list.get(position*3+2).getPenname());//作者的名字
					intent.putExtra("text", list.get(position*3+2).getTitle().toString());
					intent.putExtra("id", list.get(position*3+2).getId().toString());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}

			});
		} else {
			// Hidden the same way as the other empty cells, so a partly filled last row keeps its
			// three-column layout.
			lin3.setVisibility(View.INVISIBLE);
		}

	
		return view;
	}
	/**
	 * 随机的背景图案
	 * @param lin
	 */
	private void SetRandomFloppyBackground(LinearLayout lin) {
			
		// A new Random is made on each call; nextInt(13) yields 0 to 12, and each value x selects
		// item_bac_(x+1), so 4 selects item_bac_5.
		Random r = new Random();
		int x = r.nextInt(13);
		    switch(x){
	            case 0:
	            	lin.setBackgroundResource(R.drawable.item_bac_1);
	            	break;
	             case 1:
		            lin.setBackgroundResource(R.drawable.item_bac_2);
		              break;
	             case 2:
		            lin.setBackgroundResource(R.drawable.item_bac_3);
			              break;
	             
	             case 3:
		            lin.setBackgroundResource(R.drawable.item_bac_4);
			              break;
	             case 4:
		            lin.setBackgroundResource(R.drawable.item_bac_5);
				              break;
	             case 5:
		            lin.setBackgroundResource(R.drawable.item_bac_6);
				              break;
	             case 6:
		            lin.setBackgroundResource(R.drawable.item_bac_7);
				              break;
	             case 7:
		            lin.setBackgroundResource(R.drawable.item_bac_8);
				              break;
	             case 8:
		            lin.setBackgroundResource(R.drawable.item_bac_9);
				              break;
	             case 9:
		            lin.setBackgroundResource(R.drawable.item_bac_10);
				              break;
	             case 10:
		            lin.setBackgroundResource(R.drawable.item_bac_11);
				              break;
	             case 11:
		            lin.setBackgroundResource(R.drawable.item_bac_12);
				              break;
	             case 12:
		            lin.setBackgroundResource(R.drawable.item_bac_13);
				              break;
	             default:
		            lin.setBackgroundResource(R.drawable.item_bac);
				              break;  
	              }
	
	}
}
