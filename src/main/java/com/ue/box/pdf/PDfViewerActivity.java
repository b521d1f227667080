/*
 * Shows a PDF file one page at a time, as a bitmap scaled to the screen width. The launching
 * intent supplies the path and title as extras. onCreate reads them, binds the views and buttons,
 * then opens the file with the platform PdfRenderer and draws the first page. The previous and
 * next buttons call showPage with the current index minus or plus one, and showPage ignores
 * indices out of range. The renderer and its file descriptor stay open while the activity lives
 * and are closed in onDestroy.
 */
package com.ue.box.pdf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.box.R;

import java.io.File;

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
    private TextView mTitleView;
    private ImageView mPageView;
    private PdfRenderer mRenderer;
    private ParcelFileDescriptor mFileDescriptor;
    /**
     * Zero-based index of the page on screen; it changes only after a page has rendered.
     */
    private int mCurrentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        this.mContext = this;

        // initParams must run before initView, which puts mTitle into the title view, and initView
        // before initData, whose showPage writes into mPageView and mPageIndex.
        initParams();

        initView();

        initData();

    }


    private void initView() {
        mTitleView = (TextView) findViewById(R.id.pdf_title);
        mPageView = (ImageView) findViewById(R.id.pdf_page);
        mPageIndex = (TextView) findViewById(R.id.pdf_page_index);
        mTop_bt = (ImageView) findViewById(R.id.pdf_back);
        mTitleView.setText(mTitle);
        mTop_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.pdf_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(mCurrentPage - 1);
            }
        });
        findViewById(R.id.pdf_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(mCurrentPage + 1);
            }
        });
    }

    private void initParams() {
        Intent intent = getIntent();
        mFilePath = intent.getStringExtra("filePath");
        mTitle = intent.getStringExtra("title");
    }

    private void initData() {
        try {
            // Any failure here, such as a missing "filePath" extra or a file that is not a
            // readable PDF, is caught below; the activity then stays open with no page and shows a
            // toast.
            mFileDescriptor = ParcelFileDescriptor.open(new File(mFilePath), ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(mFileDescriptor);
            showPage(0);
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.core_pdf_open_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 渲染第 index 页（超出范围时不变）
     */
    private void showPage(int index) {
        // Also covers button taps after a failed open, when mRenderer is still null.
        if (mRenderer == null || index < 0 || index >= mRenderer.getPageCount()) {
            return;
        }
        PdfRenderer.Page page = mRenderer.openPage(index);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Keeps the page's aspect ratio at screen width; e.g. 1080 px and a 612x792 page give
        // 1080*792/612 = 1397 by integer division, and both Math.max(1, …) keep a zero size from
        // dividing by zero or creating an empty bitmap.
        int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Filled white first so areas the page leaves unpainted do not stay transparent.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows only one open page at a time, so this page must be closed before the
        // next showPage can open another.
        page.close();
        mCurrentPage = index;
        mPageView.setImageBitmap(bitmap);
        // Shown one-based; e.g. index 0 of a 12-page file reads "1/12".
        mPageIndex.setText((index + 1) + "/" + mRenderer.getPageCount());
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getPageCount() {
        // Zero until initData has opened a file.
        return mRenderer == null ? 0 : mRenderer.getPageCount();
    }

    @Override
    protected void onDestroy() {
        try {
            if (mRenderer != null) {
                // The renderer is closed before the descriptor it reads from.
                mRenderer.close();
            }
            if (mFileDescriptor != null) {
                mFileDescriptor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
