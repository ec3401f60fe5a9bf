/*
 * Callbacks through which PlayLayout reports state changes, frame rate, recording, playing,
 * control-button visibility and each transition into playing.
 */
package com.zalneria.entity;

public interface StateChangeListener {

	// 状态改变
	void stateChange( int state, String mess);
	
	// 是音频播放
	void isAudio(boolean isAudio);
	
	//是否录像
	void isRecord(boolean isRecord);
	
	// 是否正在播放
	void isPlaying(boolean isPlaying);
	
	// 显示全屏显示控制按钮
	void showControlBtn(boolean isShow);
	
	void isTalk(boolean isTalk);
	
	void toPlaying();
}
