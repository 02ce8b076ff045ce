/*
 * Common base of the app's activities; it adds nothing to AppCompatActivity.
 */
package com.gd.wfi.modules.main.base;

import android.support.v7.app.AppCompatActivity;

public abstract class AbstractBaseActivity extends AppCompatActivity {
}
