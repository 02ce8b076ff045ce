/*
 * Builds its view in code as one padded TextView. It shows an int extra and two string extras of
 * the starting intent on three lines.
 */
package com.gd.wfi.modules.result;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.common.StringDecoder;
import com.gd.wfi.modules.main.base.AbstractBaseActivity;

// 结果页：显示 intent 带来的类型、标题和大小
public class NewResultActivity extends AbstractBaseActivity {

    public TextView resultText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        resultText = new TextView(this);
        resultText.setPadding(48, 48, 48, 48);
        // A missing int extra shows as 0. A missing string extra shows as "null", through string
        // concatenation.
        resultText.setText(intent.getIntExtra(StringDecoder.decode(""), 0) + "\n" + intent.getStringExtra(StringDecoder.decode(""))
                + "\n" + intent.getStringExtra(StringDecoder.decode("")));
        setContentView(resultText);
    }
}
