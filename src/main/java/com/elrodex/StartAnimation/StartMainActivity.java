/*
 * Shows a splash screen and picks its background image from the exact display width and height.
 * After two seconds it reads a boolean flag from private preferences and opens either the main
 * screen or the guide animation screen, then finishes itself. The flag defaults to true when the
 * key is absent. This class never writes the flag, so while the key is absent every launch goes to
 * the guide.
 */
package com.elrodex.StartAnimation;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.example.elrodex.R;
import com.testin.agent.TestinAgent;
import com.elrodex.elrodex.MainActivity;

public class StartMainActivity extends Activity
{
	boolean isFirstIn = false;

	private static final String SHAREDPREFERENCES_NAME = "user_info";
	/**
	 * The value serves as the preference key name under which the first-launch flag is stored.
	 */
	public static final String VERSION_KEY = "2.07";

	private RelativeLayout rl;
	/**
	 * Created while the activity is constructed on the main thread, so the delayed runnable runs
	 * on the main looper.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_main_activity);
		TestinAgent.init(this);
		rl = (RelativeLayout) findViewById(R.id.sm_rl);
		int w = getWindowManager().getDefaultDisplay().getWidth();
		int h = getWindowManager().getDefaultDisplay().getHeight();
		// Only these five exact pairs match; any other size, or the same numbers in landscape
		// order such as 800x480, keeps the layout's own background.
		if (w == 480 && h == 800)
		{
			rl.setBackgroundResource(R.drawable.index_400_800);
		}
		else if (w == 540 && h == 960)
		{
			rl.setBackgroundResource(R.drawable.index_540_960);
		}
		else if (w == 720 && h == 1280)
		{
			rl.setBackgroundResource(R.drawable.index_720_1280);
		}
		else if (w == 800 && h == 1280)
		{
			rl.setBackgroundResource(R.drawable.index_800_1280);
		}
		else if (w == 1080 && h == 1920)
		{
			rl.setBackgroundResource(R.drawable.index_1080_1920);
		}
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
				// Returns true when the key is missing, which sends the user to the guide screen.
				isFirstIn = preferences.getBoolean(VERSION_KEY, true);
				if (!isFirstIn)
				{
					Intent intent = new Intent(StartMainActivity.this, MainActivity.class);
					startActivity(intent);
					// Finishing removes the splash from the back stack, so Back from the next
					// screen does not return here.
					StartMainActivity.this.finish();
				}
				else
				{
					// 进入引导动画界面
					Intent intent = new Intent(StartMainActivity.this, StartAnimation.class);
					startActivity(intent);
					StartMainActivity.this.finish();
				}
			}

		}, 2000);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Back or a rotation within the two seconds: the closed splash opens nothing.
		handler.removeCallbacksAndMessages(null);
	}
}
