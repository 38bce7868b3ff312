/*
 * Runs the splash screen. It spins a progress image, waits two seconds, and then sends the user to
 * the welcome flow on the first launch or to the home screen on later launches. The first-login
 * flag is read when the screen is created and read again when the wait ends. Only the first-launch
 * branch clears the flag, so a later launch goes straight to HomeActivity.
 */
package com.nortemex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortemex.activity.HomeActivity;
import com.nortemex.activity.WelcomeActivity;
import com.nortemex.util.SharedPref;

/**
 * 启动动画，以及判断是否是首次登入
 *
 */
public class LogoActivity extends Activity {
	private ImageView ivLogo, ivProgress;

	private TextView tvLogo;

	private Animation rotateAnimation;//旋转动画

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		ivLogo=(ImageView) findViewById(R.id.ivLogo);
		ivProgress=(ImageView) findViewById(R.id.ivProgress);
		tvLogo=(TextView) findViewById(R.id.tvLogo);
		// The pivot is 0.5 of the view's own width and height, so the image turns about its
		// centre: one full 360-degree turn in 3000 ms. No repeat count is set, so it makes one
		// turn.
		rotateAnimation = new RotateAnimation(0, 360,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f); 
		rotateAnimation.setDuration(3000);
		ivProgress.setAnimation(rotateAnimation);
		rotateAnimation.startNow();

		// This read sets only the status text. The routing decision is read again when the delay
		// ends.
		if(SharedPref.isFistLogin(LogoActivity.this)){
			tvLogo.setText("正在初始化...");
		}else{
			tvLogo.setText("加载中...");
		}

		//透明度不变的动画，仅用于停留两秒后跳转
		LinearLayout rlLogo=(LinearLayout) findViewById(R.id.rlLogo);
		// Alpha runs from 1 to 1, so the layout looks the same the whole time. The animation only
		// supplies a 2000 ms timer whose end callback does the navigation.
		AlphaAnimation delayAnimation = new AlphaAnimation(1,1);
		delayAnimation.setDuration(2000);
		rlLogo.startAnimation(delayAnimation);
		// The listener is attached after startAnimation, but the animation runs on later frames,
		// so onAnimationEnd still fires.
		delayAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}
			@Override
			public void onAnimationRepeat(Animation arg0) {

			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				if(SharedPref.isFistLogin(LogoActivity.this)){
					// The flag is cleared before WelcomeActivity starts, so the next launch takes
					// the else branch to HomeActivity.
					SharedPref.setFistLogined(LogoActivity.this);
					Intent intent=new Intent(LogoActivity.this,WelcomeActivity.class);
					startActivity(intent);
					// The transition has to come right after startActivity to apply to this
					// switch.
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					// Finishing removes the splash screen from the back stack, so pressing Back
					// cannot return to it.
					finish();
				}else{

					Intent intent=new Intent(LogoActivity.this,HomeActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancels the rotation in case the screen is destroyed before the turn ends.
		rotateAnimation.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_logo, menu);
		return true;
	}

}
