/*
 * Base for pages that hands each new instance to the application object's addActivity, right after
 * the superclass onCreate has run.
 */
package com.nortemex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.nortemex.QSApplication;

/**
 * 页面基类：创建时把页面登记到 QSApplication 的页面集合中
 *
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((QSApplication) getApplication()).addActivity(this);
	}
}
