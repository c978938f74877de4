package com.bradador.video.player;

/**
 * List items must implement this to be shown, and getVideoUrl must not return null.
 */
public interface OnVideoDataInterface {

    /**@return 课程id*/
	String getKCID();
	
	/**@return 课程类别*/
	int getKCTypes();
	/**@return 列表的标题*/
	String getVideoTitle();
	/**@return 视频url*/
	String getVideoUrl();
	/**@return 封面url*/
	String getImageUrl();
	/**@return 收藏/足迹使用,课程路径*/
	String getTrackUrl();
	/**@return 分段标题*/
	String getParentTitle();
	/**@return 分段id*/
	int getParentID();

}
