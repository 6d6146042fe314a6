package com.elrodex.elrodex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import billing.BillingService;

import com.example.elrodex.R;

/**
 * 开通VIP. The purchase goes through the app-store billing service. Only a paid answer counts: then
 * the screen tells More (broadcast "com.elrodex.elrodex.BeComeVIP") and closes. The VIP state itself
 * comes from the backend (More and Details_novel_test read it with PERSONAGE).
 */
public class BeComeVIP extends Activity {

	private String xk_login_user_id;
	private TextView become_vip_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.become_vip);
		xk_login_user_id = getIntent().getStringExtra("xk_login_user_id");
		become_vip_result = (TextView) findViewById(R.id.become_vip_result);
		findViewById(R.id.become_vip_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.become_vip_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BillingService.purchase(xk_login_user_id, BillingService.PRODUCT_VIP)) {
					Intent intent = new Intent();
					intent.setAction("com.elrodex.elrodex.BeComeVIP");
					sendBroadcast(intent);
					finish();
				} else {
					become_vip_result.setText("支付未完成，未开通VIP");
					become_vip_result.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
