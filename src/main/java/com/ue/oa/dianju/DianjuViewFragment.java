package com.ue.oa.dianju;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.asf.task.TaskItem;
import com.ue.asf.task.TaskPoolExecutor;
import com.ue.box.R;
import com.ue.box.fragment.BaseFragment;
import com.ue.oa.config.Feature;
import com.ue.oa.dianju.util.DianjuWrapper;
import com.ue.oa.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity calls back(), isModifyDianju() and getTabSignPosition() on this fragment to handle
 * the back key.
 */
public class DianjuViewFragment extends BaseFragment implements OnClickListener {

    public static final String TYPE_SEND = "send";
	public static final String TYPE_FINISH = "finish";
	/**
	 * Static, so all instances share it. Every new view resets it to false in initOther().
	 */
	public static boolean OPINION_SENT = false;
	private View dianjuBar, dianjuPageContainer, dianjuXForm;
	private TextView pageView, dianjuPen;
	private LinearLayout dianjuXFormContent;
	private View page;
	private String path = "", infoId, type, title = "", fileId, license;
	private boolean isListener = true, iSEBEN = false;
	/*---conrol setting---*/
	private View dianjuSettingContainer;
	private Bundle xformParams;
	private String[] typeArray;
	private int penSize, penColor, choiceItemsIndex = 0;
	private boolean dianjuEditable = false;
	private DianjuWrapper dianjuWrapper;
	
	private String signXFormQPMode = "1";
	private String signXFormName = "";
	
	private boolean isOpen = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The steps run in this order. An exception skips the remaining ones and is only printed,
		// and a failed inflate returns null.
		View v = null;
		try {
			v = inflater.inflate(R.layout.dianju_view, null);
			initParameters();
			initConfig(getActivity());
			if (Feature.FEATURE_SDK_DIANJU) {
				initSignXForm(v);
			}
			initDianjuXForm(v);
			initDianjuView();
			initOther();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	private void initOther() {
		OPINION_SENT = false;
		// The feature flag enables the same mode on non-EBEN devices. Nothing here sets it back to
		// false.
		if(Utils.isModel("EBEN") || Feature.FEATURE_DIANJU_NOT_EBEN_CANEDIT) {
			iSEBEN = true;
		}
		
		// Order matters: choiceItemsIndex indexes this array, and its initial 0 selects
		// handwriting mode, then view and erase.
		List<String> typeList = new ArrayList<String>();
		typeList.add("手写模式");
		typeList.add("查看模式");
		typeList.add("擦除模式");
		typeArray = typeList.toArray(new String[0]);
	}

	private void initSignXForm(View v) {
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			// Same rule as DianjuViewActivity.modifyDianju(): remind only when the feature is on
			// and edits exist, otherwise close the activity.
			if (Feature.DIANJU_EXIT_REMINDING && isModifyDianju())
				dianjuExitModifyRemding();
			else
				getActivity().finish();
		} else if (v.getId() == R.id.dianju_undo) {
			undo();
		} else if (v.getId() == R.id.dianju_clear) {
			confirmClear();
		} else if (v.getId() == R.id.dianju_previous_page) {
			previousPage();
		} else if (v.getId() == R.id.dianju_next_page) {
			nextPage();
		} else if (v.getId() == R.id.save) {
			saveDianju();
		} else if (v.getId() == R.id.dianju_pen) {
			showTypeSwitch();
		}
	}

	private void showTypeSwitch() {
	}

	private void toggleDianjuPen(boolean isRemind) {
	}


	public void saveDianju() {
	}

	public void undo() {
	}

	public void undoAll() {
	}

	public void nextPage() {
	}

	public void previousPage() {
	}

	public void confirmClear() {
	}

	private void initParameters() {
	}

	@SuppressLint("InflateParams")
	private void initDianjuXForm(View v) {
	}

	@SuppressLint("InflateParams")
	private void initDianjuView() {
	}

	private void initDianjuContent() {
	}

	private void initConfig(Context context) {
	}

	private void dianjuAuth() {
	}

	public boolean isModifyDianju() {
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void dianjuExitModifyRemding() {
	}

	public boolean back(int position) {
		return false;
	}

	public void reloadXformDianju() {
	}

	public void initDianjuContentView() {
	}
	
	public int getTabSignPosition() {
		return 0;
	}

	private TaskItem saveTask = new TaskItem() {
		@Override
		public void doInExecutor() {
		}

		@Override
		public void doInUI() {
		}
	};
	private TaskPoolExecutor taskExecutor = TaskPoolExecutor.getInstance();
}
