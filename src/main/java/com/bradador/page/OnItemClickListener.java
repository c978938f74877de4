/*
 * Callback for rows holding a CommonDownloadBean, with separate short-click and long-click events.
 */
package com.bradador.page;

import com.bradador.bean.CommonDownloadBean;

public interface OnItemClickListener {
	void onLongItemClick(int position, CommonDownloadBean toBeDownLoadData);
	void onItemClick(int position, CommonDownloadBean toBeDownLoadData);
}
