/*
 * Declares three operations, look, loadUrl and remove, with no state or call order defined here.
 */
package com.ue.box;

/**
 * Box 通过它操作主页面
 */
public interface BoxAgency {
	void look();

	void loadUrl(String url);

	void remove();
}
