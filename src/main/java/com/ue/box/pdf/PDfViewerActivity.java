package com.ue.box.pdf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ue.box.R;

/**
 * pdf显示
 *
 */
public class PDfViewerActivity extends Activity {
    private Context mContext;
    private TextView mPageIndex;
    private ImageView mTop_bt;

    /**
     * 文件地址
     */
    private String mFilePath;
    /**
     * 文件名
     */
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        this.mContext = this;

        // Runs before initView and initData so both can read mFilePath and mTitle.
        initParams();

        initView();

        initData();

    }


    private void initView() {

    }

    private void initParams() {
        Intent intent = getIntent();
        // A missing extra leaves the field null; nothing here substitutes a default.
        mFilePath = intent.getStringExtra("filePath");
        mTitle = intent.getStringExtra("title");
    }

    private void initData() {

    }
}
