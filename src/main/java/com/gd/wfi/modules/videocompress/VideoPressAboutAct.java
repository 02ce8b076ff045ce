/*
 * Shows the about text from a string resource in one padded TextView built in code, with no layout
 * file.
 */
package com.gd.wfi.modules.videocompress;

import android.os.Bundle;
import android.widget.TextView;

import com.gd.useful.wifi.R;
import com.gd.wfi.modules.main.base.AbstractBaseActivity;

public class VideoPressAboutAct extends AbstractBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView aboutText = new TextView(this);
        aboutText.setPadding(48, 48, 48, 48);
        aboutText.setText(R.string.video_press_about);
        setContentView(aboutText);
    }
}
