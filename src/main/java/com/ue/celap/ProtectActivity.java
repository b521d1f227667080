/*
 * Stopover screen: on creation it records in shared preferences that the step succeeded, and it
 * clears the not-first flag. A button then opens DroidGapActivity.
 */
package com.ue.celap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ue.box.R;
import com.ue.box.util.SharedPreferencesUtil;

/**
 * 中转页面：保存 Tna 状态后跳转到 DroidGapActivity
 */
public class ProtectActivity extends Activity {

    Button btGoOa;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protect);
        // Both flags are written each time the screen is created, before the user presses
        // anything.
        SharedPreferencesUtil.putData("Tnasucceed", true);
        SharedPreferencesUtil.putData("TnaGoDroidGapActivityNoFirst", false);

        btGoOa = findViewById(R.id.bt_go_oa);

        btGoOa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProtectActivity.this, DroidGapActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from DroidGapActivity
                // does not return here.
                finish();
            }
        });

    }

}
