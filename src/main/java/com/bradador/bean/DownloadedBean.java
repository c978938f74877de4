/*
 * Summarises the downloads for one parentID as a title, an image url, a course id and type, and a
 * count. The TableDownload constructor copies these from a first record and sets the count to 1.
 * appendTableDownload adds one for each further record with the same parentID.
 */
package com.bradador.bean;

import com.bradador.video.download.TableDownload;

public class DownloadedBean {

	private int parentID;
	private String title;
	private String imageUrl;
	private int numbers;
	private String kc_id;
	private int kc_types;

	public String getKc_id() {
		return kc_id;
	}

	public int getKc_types() {
		return kc_types;
	}

	public DownloadedBean() {

	}

	public DownloadedBean(TableDownload table) {
		parentID = table.getParentID();
		numbers = 1;
		title = table.getCourse_title();
		imageUrl = table.getCourse_url();
		
		kc_id = table.getKc_id();
		kc_types = table.getKc_types();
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

	public int getNumbers() {
		return numbers;
	}

	public void setNumbers(int numbers) {
		this.numbers = numbers;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void appendTableDownload(TableDownload table) {
		if (table != null && table.getParentID() == parentID) {
			// No url check is made, so the same record appended twice counts twice: starting at 1,
			// two appends give 3.
			numbers += 1;
		}
	}

	@Override
	public String toString() {
		return "DownloadedBean [parentID = " + parentID + ", title = " + title
				+ ", numbers" + numbers + "]";
	}

}
