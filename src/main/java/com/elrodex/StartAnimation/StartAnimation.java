package com.elrodex.StartAnimation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.elrodex.R;
import com.elrodex.elrodex.MainActivity;

/**
 * First-run intro: three pages swiped in a ScrollLayout, dots showing the current page. The last
 * page's 开始体验 marks the intro as seen for this version (user_info, StartMainActivity.VERSION_KEY
 * = false) and opens the main screen.
 */
public class StartAnimation extends Activity implements OnViewChangeListener {

	private ScrollLayout mScrollLayout;
	private TextView start_animation_dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_animation);
		mScrollLayout = (ScrollLayout) findViewById(R.id.start_animation_scroll);
		start_animation_dots = (TextView) findViewById(R.id.start_animation_dots);
		mScrollLayout.setOnViewChangeListener(this);
		OnViewChange(0);
		findViewById(R.id.start_animation_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSharedPreferences("user_info", MODE_PRIVATE).edit()
						.putBoolean(StartMainActivity.VERSION_KEY, false).commit();
				startActivity(new Intent(StartAnimation.this, MainActivity.class));
				finish();
			}
		});
	}

	@Override
	public void OnViewChange(int view) {
		StringBuilder dots = new StringBuilder();
		for (int i = 0; i < mScrollLayout.getChildCount(); i++) {
			dots.append(i == view ? "● " : "○ ");
		}
		start_animation_dots.setText(dots.toString().trim());
	}
}
