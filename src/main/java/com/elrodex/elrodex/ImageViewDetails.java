/*
 * Full-screen pager over the URLs passed in the "imageUrls" string-array extra, opened at the
 * "pagerPosition" extra (default 0). setList wraps at most the first three URLs in MPicture
 * entries, and the size of that list is the page count given to GuidePageAdapter. For each page,
 * getView loads its URL through xUtils BitmapUtils into a DragImageView, and a tap on the image
 * finishes the activity.
 */
package com.elrodex.elrodex;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.elrodex.R;
import com.lidroid.xutils.BitmapUtils;
import com.elrodex.imageDetail.BasePagerAdapter;
import com.elrodex.imageDetail.BaseViewPager;
import com.elrodex.imageDetail.DragImageView;
import com.elrodex.imageDetail.MPicture;

import java.util.ArrayList;
import java.util.List;

public class ImageViewDetails extends Activity{
	private BaseViewPager viewPager;
	private List<MPicture> list;
	/**
	 * Reassigned on every getView call, so it refers only to the most recently built page.
	 */
	private DragImageView imageView;
	private BitmapUtils bitmapUtils;
	String[] imageUrls;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view_details);
		// Must be non-null, because setList reads its length straight away.
		imageUrls = getIntent().getStringArrayExtra("imageUrls");
		int pagerPosition = getIntent().getIntExtra("pagerPosition", 0);
		bitmapUtils = new BitmapUtils(getApplicationContext());
		// setList has to run before the adapter is created, because GuidePageAdapter's constructor
		// reads list.size().
		list = setList();
		viewPager = (BaseViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		viewPager.setCurrentItem(pagerPosition);
		}
	
	// 只取前三张图片
	public List<MPicture> setList(){
		
		 final List<MPicture> list = new ArrayList<MPicture>();
		MPicture mpicture = null;
		 // Only indices 0, 1 and 2 pass the checks below. An array of five URLs gives three
		 // entries named "0.jpg", "1.jpg" and "2.jpg"; an empty array gives an empty list and no
		 // pages.
		 for(int i =0;i<imageUrls.length;i++){
			if(i == 0){
				Log.d("C3", "URL = " + imageUrls[i].toString());
				mpicture = new MPicture();
				mpicture.setPicturePath(imageUrls[i].toString());
				mpicture.setPictureName(i + ".jpg");
				list.add(mpicture);
			}
			if(i == 1){
				Log.d("C3", "URL = " + imageUrls[i].toString());
				mpicture = new MPicture();
				mpicture.setPicturePath(imageUrls[i].toString());
				mpicture.setPictureName(i + ".jpg");
				list.add(mpicture);
			}
			if(i == 2){
				Log.d("C3", "URL = " + imageUrls[i].toString());
				mpicture = new MPicture();
				mpicture.setPicturePath(imageUrls[i].toString());
				mpicture.setPictureName(i + ".jpg");
				list.add(mpicture);
			}
		}
		
		return list;
	}
	
	/**
	 * Builds one page and loads imageUrls[position] through BitmapUtils. position must therefore be a
	 * valid index into imageUrls.
	 */
	public View getView(MPicture mPicture,final int position){
		
		imageView = new DragImageView(this);
		DisplayMetrics dm = new DisplayMetrics();
		ImageViewDetails.this.getWindowManager().getDefaultDisplay().getMetrics(dm);				 
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(params);
		bitmapUtils.display(imageView, imageUrls[position].toString());
		
		LinearLayout llayout = new LinearLayout(this);
        // The LinearLayout wrapper, not the image itself, is what instantiateItem adds to the
        // pager and returns as the page key.
        llayout.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		return llayout;
	}
	class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		} 		
	}	
	
	
	/**
	 * Every callback is a no-op, so page changes trigger nothing here.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			
		}		
	}
	
    class GuidePageAdapter extends BasePagerAdapter{
    	@SuppressWarnings("deprecation")
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			// Positions stay below the count taken from list.size(), which is at most 3. Each
			// position is therefore a valid index into both list and imageUrls.
			final View view = getView(list.get(position), position);
			((ViewPager) collection).addView(view);
			return view ;	
		}
		
		public GuidePageAdapter() {
			// The page count is the size of list, which setList caps at three.
			super(list.size());
		}		
    }	
}
