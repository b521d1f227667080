/*
 * Certificate settings screen: onCreate optionally marks the window secure, inflates the layout,
 * stores itself in a static field and wires the views. The back button finishes the screen, while
 * the four certificate buttons share this activity as their click listener.
 */
package com.ue.oa2020.sanfor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ue.box.R;
import com.ue.box.activity.BaseActivity;
import com.ue.oa.config.Feature;

/**
 * 证书管理界面
 */
public class CtpassManagerActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Feature.FEATURE_WINDOW_FLAG_SECURE){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); 	//设置应用窗口的安全策略,使截图为黑色
        }
        setContentView(R.layout.activity_ctpass_manager);
        // Holds the most recently created instance so other code can reach this screen through
        // getInstance.
        instance = this;
        initView();
    }

    private static Activity instance;
    public static Activity getInstance() {
        return instance;
    }

    /**
     *初始化布局
     */
    private void initView(){
        // Back only finishes this activity; no result is returned to the caller.
        findViewById(R.id.titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.titlebar_title)).setText("证书设置");

        // The four buttons come from activity_ctpass_manager and are looked up by id after
        // setContentView.
        Button cert_apply = (Button) findViewById(R.id.cert_apply);
        Button reset_password = (Button) findViewById(R.id.reset_password);
        Button cert_recv = (Button) findViewById(R.id.cert_recv);
        Button cert_login = (Button) findViewById(R.id.cert_login);

        // One listener serves all four buttons, so onClick must tell them apart by the clicked
        // view's id.
        cert_apply.setOnClickListener(this);
        reset_password.setOnClickListener(this);
        cert_recv.setOnClickListener(this);
        cert_login.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
    }


}
