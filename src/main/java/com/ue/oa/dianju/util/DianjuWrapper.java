package com.ue.oa.dianju.util;

import android.content.Context;
import android.view.ViewGroup;

import com.dianju.sdk.SignPadView;

/**
 * The signing screens' hold on the Dianju document view: opens the downloaded file in a view
 * placed in the given container, passes the toolbar's commands on to it and saves the signed file
 * back to the same path, which is the file the upload sends.
 */
public class DianjuWrapper {
	public static final int MODE_WRITE = SignPadView.MODE_WRITE;
	public static final int MODE_VIEW = SignPadView.MODE_VIEW;
	public static final int MODE_ERASE = SignPadView.MODE_ERASE;

	private final SignPadView view;
	private String path;
	private boolean editable = true;
	private int mode = MODE_WRITE;

	public DianjuWrapper(Context context, ViewGroup container) {
		view = new SignPadView(context);
		container.removeAllViews();
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public boolean openFile(String path) {
		this.path = path;
		boolean opened = view.openFile(path);
		applyMode();
		return opened;
	}

	public String getPath() {
		return path;
	}

	/** Writes the strokes into the opened file; false when nothing is open or writing fails. */
	public boolean save() {
		return path != null && view.saveFile(path);
	}

	public boolean isModified() {
		return view.isModified();
	}

	public boolean undo() {
		return view.undo();
	}

	public void undoAll() {
		view.undoAll();
	}

	public boolean nextPage() {
		return view.gotoPage(view.getCurrentPage() + 1);
	}

	public boolean previousPage() {
		return view.gotoPage(view.getCurrentPage() - 1);
	}

	public int addPage() {
		return view.addPage();
	}

	/** "current/count", e.g. "1/3". */
	public String getPageText() {
		return (view.getCurrentPage() + 1) + "/" + view.getPageCount();
	}

	public int getCurrentPage() {
		return view.getCurrentPage();
	}

	public int getPageCount() {
		return view.getPageCount();
	}

	/** One of MODE_WRITE, MODE_VIEW, MODE_ERASE; a read-only document stays in view mode. */
	public void setMode(int mode) {
		this.mode = mode;
		applyMode();
	}

	public int getMode() {
		return editable ? mode : MODE_VIEW;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		applyMode();
	}

	public void setPen(int width, int color) {
		view.setPen(width, color);
	}

	public void setFingerWrite(boolean fingerWrite) {
		view.setFingerWrite(fingerWrite);
	}

	public SignPadView getView() {
		return view;
	}

	private void applyMode() {
		view.setMode(editable ? mode : MODE_VIEW);
	}
}
