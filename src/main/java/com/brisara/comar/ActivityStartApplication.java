/*
 * Shows a one-second fade-in of the logo, then opens the first screen. A non-empty
 * "identificativo" in the "CLIENTE" preferences leads to ActivityMainClient. Otherwise the local
 * agent table decides: ActivityLogin when it is empty, ActivityNewPwdEmail when pwd_change is 0,
 * and ActivityMain in any other case, the last two with the agent code.
 */
package com.brisara.comar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ImageView;

public class ActivityStartApplication extends Activity {

	String codeAgent, isPwdChange;

	String identificativo;

	ImageView logo;

	SharedPreferences memorizza;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_start);

		memorizza = getSharedPreferences("CLIENTE", MODE_PRIVATE);
		// The empty default makes a missing key take the same path as a stored empty value.
		identificativo = memorizza.getString("identificativo","");

		logo = (ImageView)findViewById(R.id.logo);

		AnimatorSet mAnimatorSet = new AnimatorSet();

		// once the splash fade ends, route to login, password change, agent home or client home
		mAnimatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {

				if (identificativo.equals("")) {

					DBManager manager = new DBManager(ActivityStartApplication.this);
					manager.openDB();

					Cursor cursor = manager.agentCount();
					if (cursor.getCount() == 0) {
						Intent intent = new Intent(ActivityStartApplication.this.getApplicationContext(), ActivityLogin.class);
						startActivity(intent);
					} else {
						// With several agent rows, the values of the last row decide the route.
						while (cursor.moveToNext()) {
							isPwdChange = cursor.getString(Utility.agent("pwd_change"));
							codeAgent = cursor.getString(Utility.agent("code"));
						}

						// Integer.parseInt throws NumberFormatException when pwd_change is null or
						// not numeric.
						if (Integer.parseInt(isPwdChange) == 0) {
							Intent intent = new Intent(ActivityStartApplication.this.getApplicationContext(), ActivityNewPwdEmail.class);
							intent.putExtra("codeAgent", codeAgent);
							startActivity(intent);
						} else {
							Intent intent = new Intent(ActivityStartApplication.this.getApplicationContext(), ActivityMain.class);
							intent.putExtra("codeAgent", codeAgent);
							startActivity(intent);
						}

					}

					cursor.close();
					manager.closeDB();
				} else {
					Intent intent = new Intent(ActivityStartApplication.this.getApplicationContext(), ActivityMainClient.class);
					startActivity(intent);
				}
			}
		});


		// The three keyframes are spread evenly, so alpha climbs from 0.25 to 1 over the first 500
		// ms and then holds at 1 for the last 500 ms.
		mAnimatorSet.playSequentially(
				ObjectAnimator.ofFloat(logo, "alpha", 0.25f, 1f, 1f)
		);

		// setDuration on the set overrides the duration of its child animation, so the whole fade
		// lasts 1000 ms before onAnimationEnd routes.
		mAnimatorSet.setDuration(1000);
		mAnimatorSet.start();
	}

}
