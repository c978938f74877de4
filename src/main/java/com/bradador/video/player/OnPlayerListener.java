/*
 * Callbacks the player raises toward its host; the interface keeps no state and fixes no call
 * order.
 */
package com.bradador.video.player;

import android.view.View;

public interface OnPlayerListener {

	void back();

	void start();

	void onTouchUIChange(int visibility);

	void share(View v);

	/**
	 * int上一个分段,下一个分段,change进度
	 * 
	 * @param type
	 * @param position
	 */
	void changeIndex(int type, int position);

	void findNext();

	void findPre();

	void resize();

	void videoFinish();
	
	void collectChange(boolean coll);
	
	void download();

}
