package cn.dreamit.android.component.pdfviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ue.box.pdf.PDfViewerActivity;

import java.io.File;

/**
 * PDF查看入口：按"path"参数打开应用的PDF查看界面
 */
public class PDFViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("path");
        if (path != null && path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        Intent intent = new Intent(this, PDfViewerActivity.class);
        intent.putExtra("filePath", path);
        intent.putExtra("title", path == null ? "" : new File(path).getName());
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }
}
