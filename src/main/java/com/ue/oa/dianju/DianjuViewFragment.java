/*
 * Shows a downloaded file through DianjuWrapper and lets the user sign it, switch pen mode, undo,
 * clear, turn pages and save. onCreateView sets things up in a fixed order: intent extras and
 * stored pen settings first, because view visibility and the editable flag depend on them, then
 * the views, then the wrapper, then the file is opened. Saving writes the strokes with the
 * wrapper, uploads the file on the task pool, and on success finishes the host activity with a
 * TYPE extra. The static OPINION_SENT is shared across instances; it is reset on each creation and
 * set after a successful upload.
 */
package com.ue.oa.dianju;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ue.asf.task.Result;
import com.ue.asf.task.TaskItem;
import com.ue.asf.task.TaskPoolExecutor;
import com.ue.box.R;
import com.ue.box.fragment.BaseFragment;
import com.ue.box.util.SystemUtils;
import com.ue.oa.config.Feature;
import com.ue.oa.dianju.util.DianjuWrapper;
import com.ue.oa.http.HttpClientEx;
import com.ue.oa.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DianjuViewFragment extends BaseFragment implements OnClickListener {

    public static final String TYPE_SEND = "send";
	public static final String TYPE_FINISH = "finish";
	public static boolean OPINION_SENT = false;
	/**
	 * Null unless FEATURE_SDK_DIANJU is on, since only initSignXForm looks them up; later uses
	 * check for null.
	 */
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
	/**
	 * choiceItemsIndex is both the position in typeArray and the mode number passed to
	 * DianjuWrapper.setMode.
	 */
	private int penSize, penColor, choiceItemsIndex = 0;
	private boolean dianjuEditable = false;
	private DianjuWrapper dianjuWrapper;
	private String uploadUrl = "";
	
	private String signXFormQPMode = "1";
	private String signXFormName = "";
	
	private boolean isOpen = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = null;
		// Any failure during setup is printed and swallowed, so a partly initialised view may be
		// returned, or null if inflation itself failed.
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
		// iSEBEN gates editing together with canEdit: it is true on an EBEN model or when
		// FEATURE_DIANJU_NOT_EBEN_CANEDIT is on.
		if(Utils.isModel("EBEN") || Feature.FEATURE_DIANJU_NOT_EBEN_CANEDIT) {
			iSEBEN = true;
		}
		
		// The order defines the mode numbers: 0 is handwriting, 1 is view and 2 is erase.
		List<String> typeList = new ArrayList<String>();
		typeList.add("手写模式");
		typeList.add("查看模式");
		typeList.add("擦除模式");
		typeArray = typeList.toArray(new String[0]);
		// Runs last because opening the file uses iSEBEN and typeArray through toggleDianjuPen.
		initDianjuContent();
	}

	private void initSignXForm(View v) {
		dianjuBar = v.findViewById(R.id.xform_titlebar_dianju);
		dianjuBar.setVisibility(dianjuEditable ? View.VISIBLE : View.GONE);
		dianjuPageContainer = v.findViewById(R.id.dianju_page_container);
		dianjuSettingContainer = v.findViewById(R.id.dianju_setting_container);
		v.findViewById(R.id.dianju_undo).setOnClickListener(this);
		v.findViewById(R.id.dianju_clear).setOnClickListener(this);
		v.findViewById(R.id.dianju_previous_page).setOnClickListener(this);
		v.findViewById(R.id.dianju_next_page).setOnClickListener(this);
		dianjuPen = v.findViewById(R.id.dianju_pen);
		dianjuPen.setOnClickListener(this);
		pageView = v.findViewById(R.id.dianju_page_view);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		// Leaving prompts to save only when the reminder feature is on and the wrapper reports
		// changes; otherwise the activity finishes with no result set.
		if (v.getId() == R.id.back) {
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
		new AlertDialog.Builder(getActivity()).setTitle("\u5207\u6362\u6A21\u5F0F").setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(typeArray, choiceItemsIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A selection is stored at once, but the wrapper and the label change only
						// when the user confirms.
						choiceItemsIndex = which;
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toggleDianjuPen(true);
					}
				})
				.setNegativeButton("取消", null).create().show();
	}

	/**
	 * isRemind is false for the initial load, so only a user switch shows a toast.
	 */
	private void toggleDianjuPen(boolean isRemind) {
		if (dianjuWrapper != null) {
			dianjuWrapper.setMode(choiceItemsIndex);
		}
		if (dianjuPen != null) {
			dianjuPen.setText(typeArray[choiceItemsIndex]);
		}
		if (isRemind) {
			SystemUtils.showToast(getActivity(), "已切换为" + typeArray[choiceItemsIndex]);
		}
	}


	/**
	 * Writes the strokes into the downloaded file, then uploads it (saveTask).
	 */
	public void saveDianju() {
		// Upload starts only after the local save succeeds; a missing wrapper counts as failure.
		if (dianjuWrapper == null || !dianjuWrapper.save()) {
			SystemUtils.showToast(getActivity(), "文件保存失败！");
			return;
		}
		// The upload result is handled in saveTask.update.
		taskExecutor.execute(saveTask);
	}

	public void undo() {
		if (dianjuWrapper != null) {
			dianjuWrapper.undo();
			// The page label is refreshed after every undo, clear or page turn, since these can
			// change the current page or its text.
			updatePageView();
		}
	}

	public void undoAll() {
		if (dianjuWrapper != null) {
			dianjuWrapper.undoAll();
			updatePageView();
		}
	}

	public void nextPage() {
		if (dianjuWrapper != null) {
			dianjuWrapper.nextPage();
			updatePageView();
		}
	}

	public void previousPage() {
		if (dianjuWrapper != null) {
			dianjuWrapper.previousPage();
			updatePageView();
		}
	}

	private void updatePageView() {
		if (pageView != null && dianjuWrapper != null) {
			pageView.setText(dianjuWrapper.getPageText());
		}
	}

	public void confirmClear() {
		new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("是否清空未保存的意见?")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears only after the user confirms; "No" leaves the strokes.
						undoAll();
					}
				})
				.setNegativeButton("否", null).show();
	}

	/**
	 * Reads the extras that DianjuPluginHelper.openDianju passes: the downloaded file, its title,
	 * the upload address and whether it may be signed.
	 */
	private void initParameters() {
		Intent intent = getActivity().getIntent();
		// A missing extra becomes an empty string, so later code never gets null for these values.
		path = intent.getStringExtra("PATH") == null ? "" : intent.getStringExtra("PATH");
		title = intent.getStringExtra("TITLE") == null ? "" : intent.getStringExtra("TITLE");
		uploadUrl = intent.getStringExtra("UPLOADURL") == null ? "" : intent.getStringExtra("UPLOADURL");
		dianjuEditable = intent.getBooleanExtra("canEdit", false);
	}

	@SuppressLint("InflateParams")
	private void initDianjuXForm(View v) {
		v.findViewById(R.id.back).setOnClickListener(this);
		v.findViewById(R.id.save).setOnClickListener(this);
		// The save button is shown only when the caller allows editing.
		v.findViewById(R.id.save).setVisibility(dianjuEditable ? View.VISIBLE : View.GONE);
		((TextView) v.findViewById(R.id.dianju_title)).setText(title);
		dianjuXFormContent = v.findViewById(R.id.dianju_xform_content);
	}

	@SuppressLint("InflateParams")
	private void initDianjuView() {
		// Without the content container no wrapper is created, and every action that needs one
		// does nothing.
		if (dianjuXFormContent != null) {
			dianjuWrapper = new DianjuWrapper(getActivity(), dianjuXFormContent);
		}
	}

	/**
	 * Opens the downloaded file; signing is possible when the page allows it and the device is
	 * one that may edit (see initOther).
	 */
	private void initDianjuContent() {
		if (dianjuWrapper == null) {
			return;
		}
		if (!dianjuWrapper.openFile(path)) {
			SystemUtils.showToast(getActivity(), "加载失败");
			return;
		}
		// Editing needs both the caller's canEdit flag and the device check from initOther.
		dianjuWrapper.setEditable(dianjuEditable && iSEBEN);
		// The stored size defaults to 6, so the pen is set unless a stored size of zero or less
		// overrides it.
		if (penSize > 0) {
			dianjuWrapper.setPen(penSize, penColor);
		}
		// Reapplies the current mode to the freshly opened file.
		toggleDianjuPen(false);
		updatePageView();
	}

	private void initConfig(Context context) {
		// Mode 0 is Context.MODE_PRIVATE; pen colour defaults to black and size to 6.
		SharedPreferences prefs = context.getSharedPreferences("dianju_info", 0);
		penColor = prefs.getInt("pen_color", Color.BLACK);
		penSize = prefs.getInt("pen_size", 6);
		license = prefs.getString("licStr", "");
	}

	private void dianjuAuth() {
	}

	public boolean isModifyDianju() {
		return dianjuWrapper != null && dianjuWrapper.isModified();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * "Cancel" discards the changes and closes with TYPE_FINISH; "OK" saves, and the activity
	 * closes with TYPE_SEND only after the upload succeeds.
	 */
	public void dianjuExitModifyRemding() {
		new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("签批单已修改，是否需要保存？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						closeActivity(TYPE_FINISH);
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveDianju();
					}
				}).show();
	}

	/**
	 * The caller (DianjuPluginHelper.onActivityResult) reads the close type from the TYPE extra.
	 */
	private void closeActivity(String closeType) {
		Intent intent = new Intent();
		intent.putExtra("TYPE", closeType);
		// Both close types report RESULT_OK; only the TYPE extra tells them apart.
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	public boolean back(int position) {
		return false;
	}

	public void reloadXformDianju() {
		// Reopens the file at path, reapplying edit flag, pen and mode.
		initDianjuContent();
	}

	public void initDianjuContentView() {
	}
	
	public int getTabSignPosition() {
		return 0;
	}

	private TaskItem saveTask = new TaskItem() {
		@Override
		public void doing() {
			// Stores the result of uploading the saved file to uploadUrl; update receives it
			// afterwards.
			setResult(HttpClientEx.uploadFile(getActivity(), uploadUrl, path, null));
		}

		@Override
		public void update(Result result) {
			// The fragment may be detached by the time the upload finishes, so nothing is shown in
			// that case.
			if (getActivity() == null) {
				return;
			}
			if (result != null && result.getResult()) {
				OPINION_SENT = true;
				SystemUtils.showToast(getActivity(), "保存成功");
				closeActivity(TYPE_SEND);
			} else {
				// On failure the activity stays open so the user can retry.
				SystemUtils.showToast(getActivity(), "文件上传失败！");
			}
		}
	};
	private TaskPoolExecutor taskExecutor = TaskPoolExecutor.getInstance();
}
