/*
 * Groups download records that share a parentID and type into one list entry, with a total count,
 * a completed count and a combined size. The TableDownload constructor starts a group from one
 * record. appendTableDownload then merges further records and replaces any record with the same
 * url. getDownloadStatus and getTotalSize walk the grouped records and skip null entries.
 */
package com.bradador.bean;

import com.bradador.video.download.StateDrawables;
import com.bradador.video.download.TableDownload;

import java.util.ArrayList;
import java.util.List;

public class CommonDownloadBean  {

	private String title;
	private String kc_id;
	private int kc_types;
	private int type;
	private int parentID;
	private int totalCount;
	private int currentCount;
	private String imageUrl;

	private boolean isSelect = false;

	/**
	 * Grouped records in insertion order; the TableDownload constructor or setMap fills it, and
	 * the no-arg constructor leaves it null.
	 */
	private List<TableDownload> map;

	public List<TableDownload> getMap() {
		return map;
	}

	public void setMap(List<TableDownload> map) {
		this.map = map;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public String getKc_id() {
		return kc_id;
	}

	public int getKc_types() {
		return kc_types;
	}

	public int getParentID() {
		return parentID;
	}

	public void setParentID(int parentID) {
		this.parentID = parentID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getCurrentCount() {
		return currentCount;
	}

	public void setCurrentCount(int currentCount) {
		this.currentCount = currentCount;
	}

	public void setKc_id(String kc_id) {
		this.kc_id = kc_id;
	}

	public void setKc_types(int kc_types) {
		this.kc_types = kc_types;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public CommonDownloadBean() {
	}

	public CommonDownloadBean(TableDownload table) {
		parentID = table.getParentID();
		// A new group counts its one record, and counts it as done only if it is already complete.
		totalCount = 1;
		if (table.getStatus() == StateDrawables.STATUS_COMPLETE) {
			currentCount = 1;
		}
		map = new ArrayList<TableDownload>();
		map.add(table);
		title = table.getCourse_title();
		imageUrl = table.getCourse_url();
		
		kc_id = table.getKc_id();
		kc_types = table.getKc_types();
		type=table.getType();
	}

	// 任一条目状态为0时返回0，否则有状态为4的返回4，其余返回5
	public int getDownloadStatus() {
		// Starting at complete means an empty list, or one holding only nulls, reports complete.
		int status = StateDrawables.STATUS_COMPLETE;
		for (TableDownload table : map) {
			if (table == null) {
				continue;
			}
			if (table.getStatus() == StateDrawables.STATUS_DOING) {
				status = StateDrawables.STATUS_DOING;
				// Doing outranks every other status, so the scan stops at the first one; pause
				// holds only if no later record is doing.
				break;
			}
			if (table.getStatus() == StateDrawables.STATUS_PAUSE) {
				status = StateDrawables.STATUS_PAUSE;
			}
		}
		return status;
	}

	/**
	 * Tables with a different parentID or type are ignored. A table whose url matches an entry
	 * replaces it in place and leaves totalCount unchanged; for example, a match at index 1 of 3
	 * entries still gives 3. currentCount rises for every appended status-5 table; a replaced
	 * status-5 entry is taken off it first, so each url counts once.
	 */
	public void appendTableDownload(TableDownload table) {
		if (table == null || table.getParentID() != parentID
				|| table.getType() != type) {
			return;
		}
		// eqIndex ends equal to map.size() when no url matches; for example, 3 records with no
		// match give 3, so the record is appended.
		int eqIndex = 0;
		for (TableDownload bean : map) {
			if(bean.getUrl().equals(table.getUrl())){
				break;
			}
			eqIndex++;
		}
		if (eqIndex >= map.size()) {
			map.add(table);
			totalCount += 1;
		} else {
			// remove returns the replaced record, so its old status decides whether a completion
			// is taken back before the new record is counted below.
			if (map.remove(eqIndex).getStatus() == StateDrawables.STATUS_COMPLETE) {
				currentCount -= 1;
			}
			map.add(eqIndex, table);
		}
		if (table.getStatus() == StateDrawables.STATUS_COMPLETE) {
			currentCount += 1;
		}
	}

	/**
	 * Adds getCurrent of each non-null record; for example, 120 and 300 give 420.
	 */
	public int getTotalSize() {
		int totalSize = 0;
		for (TableDownload table : map) {
			if (table != null) {
				totalSize += table.getCurrent();
			}
		}
		return totalSize;
	}

	@Override
	public String toString() {
		return "DownloadedBean [parentID = " + parentID + ", title = " + title
				+ ", numbers" + totalCount + "]";
	}

}
