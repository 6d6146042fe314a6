/*
 * Shows the text passed in the "hint" intent extra and closes when the surrounding layout is
 * tapped.
 */
package com.example.elrodex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Prompt extends Activity{
	private LinearLayout prompt_s;
	private TextView prompt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_prompt);
		setTheme(R.style.Transparent);
		
		prompt = (TextView) findViewById(R.id.prompt);
		prompt_s = (LinearLayout) findViewById(R.id.promt_s);
		
		// A missing extra yields null, and TextView displays null as empty text, so the prompt
		// then shows nothing.
		String value = getIntent().getStringExtra("hint");
		prompt.setText(value);
		prompt_s.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
}
