/*
 * Contract for overlays that can be shown, hidden and asked whether they are visible.
 */
package com.lorretec.live.view;

/** 自定义配置面板接口 */
public interface Panel {
	boolean isShown();
	void show();
	void hide();
}
