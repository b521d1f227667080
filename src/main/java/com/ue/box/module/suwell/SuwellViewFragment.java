/*
 * Shows a document through SuwellWrapper inside R.id.suwell_content. It reads PATH, TITLE, infoId
 * and fileId from the host activity's Intent and wires the toolbar buttons to wrapper actions such
 * as page turning, eraser, clear and handwriting. onCreateView creates the wrapper, reads the
 * parameters, sets up the views, and finally opens the file on a background thread, which needs
 * the path read earlier. Saving calls the wrapper at once and submits saveTask to the shared pool
 * five seconds later. The file at PATH is deleted when the fragment is destroyed.
 */
package com.ue.box.module.suwell;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ue.asf.task.Result;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.TaskPoolExecutor;
import com.ue.asf.util.StringHelper;
import com.ue.box.R;
import com.ue.box.module.suwell.util.SuwellWrapper;
import com.ue.oa.util.FileHelperEx;

public class SuwellViewFragment extends Fragment implements View.OnClickListener {
    private String TAG = SuwellViewFragment.class.getSimpleName();
    private String path = "";
    private String title = "";
    private String infoId;
    private String fileId;
    private String type;
    private Bundle xformParams;
    private SuwellWrapper suwellWrapper;

    /**
     * Shared executor obtained from TaskPoolExecutor.getInstance(); saveSuwell submits saveTask to
     * it.
     */
    private TaskPoolExecutor taskExecutor  = TaskPoolExecutor.getInstance();

    private TaskItem saveTask = new TaskItem() {
        private Result result;

        @Override
        public void update(Result result) {

        }

        @Override
        public void doing() {

        }
    };

    public SuwellViewFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Any exception during setup is printed and swallowed. If inflation throws, null is
        // returned; a later failure returns a view that is only partly set up.
        try {
            view= inflater.inflate(R.layout.suwell_view, container, false);
            suwellWrapper = new SuwellWrapper((ViewGroup) view.findViewById(R.id.suwell_content));
            // Must run before initSuwellXForm, which shows the title, and before
            // initSuwellContent, which opens the path.
            initParameters();
            initSuwellXForm(view);
            initSuwellContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back){
            //返回
            getActivity().finish();
        }else if(v.getId() == R.id.suwell_eraser){
            //橡皮
            eraser();
        }else if(v.getId() == R.id.suwell_clear){
            // 清屏
            clear();
        }else if(v.getId() == R.id.suwell_previous_page){
            //上一页
            previousPage();
        }else if(v.getId() == R.id.suwell_next_page){
            //下一页
            nextPage();
        }else if(v.getId() == R.id.save){
            //保存
            saveSuwell();
        }else if(v.getId() == R.id.suwell_handwritten_txt){
            //手写模式
            write();
        }
    }

    /**
     * 切换上一页
     */
    private  void previousPage(){
        suwellWrapper.previousPage();
    }

    /**
     * 切换下一页
     */
    private  void nextPage(){
        suwellWrapper.nextPage();
    }

    /**
     * 切换到橡皮擦模式
     */
    private  void eraser(){
        suwellWrapper.eraser();
    }

    /**
     * 清屏
     */
    private  void clear(){
        suwellWrapper.clear();
    }

    /**
     * 切换到手写模式
     */
    private  void write(){
        suwellWrapper.write();
    }

    /**
     * @Description 初始化参数
     */
    private void initParameters(){
        // With no host activity, path and title keep their empty defaults and both ids stay null.
        if(getActivity() != null){
            Intent intent = getActivity().getIntent();
            path = intent.getStringExtra("PATH");
            title = intent.getStringExtra("TITLE");
            if(StringHelper.isNotNullAndEmpty(title)){
                // The title is cut at its first dot: "report.v2.pdf" becomes "report".
                title = title.split("\\.")[0];
            }
            infoId = intent.getStringExtra("infoId");
            fileId = intent.getStringExtra("fileId");
        }
    }
    /**
     * @Description 设置标题和各按钮的点击事件
     */
    private void initSuwellXForm(View view){
        TextView tv = view.findViewById(R.id.title);
        tv.setText(title);

        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        view.findViewById(R.id.suwell_clear).setOnClickListener(this);
        view.findViewById(R.id.suwell_eraser).setOnClickListener(this);
        view.findViewById(R.id.suwell_pan_setting).setOnClickListener(this);
        view.findViewById(R.id.suwell_previous_page).setOnClickListener(this);
        view.findViewById(R.id.suwell_next_page).setOnClickListener(this);
        view.findViewById(R.id.suwell_handwritten_txt).setOnClickListener(this);
    }

    /**
     * @Description 在后台线程中打开文件
     */
    private void initSuwellContent(){
        // The file is opened off the calling thread, and path is read when the thread runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (suwellWrapper != null) {
                    suwellWrapper.open(path);
                } else {
                    System.err.println("[initSuwellContentView] suwellWrapper is null");
                }
            }
        }).start();
    }

    /**
     * @Description 保存，5 秒之后执行保存任务
     */
    public void saveSuwell(){
        // save() runs at once on the calling thread. The Handler is bound to that thread's Looper,
        // so the pool submission is posted back to it 5000 ms later.
        suwellWrapper.save();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                taskExecutor.execute(saveTask);
            }
        }, 5 * 1000);
    }
    
    @Override
    public void onDestroy() {
        // The file at path is removed when the fragment is destroyed.
        FileHelperEx.deleteFile(path);
        super.onDestroy();
    }
}
