/*
 * Mutable row model for CircleAdapter: a drawable resource id plus title and content strings, all
 * set through setters.
 */
package com.bradador.bean;

/**
 * 学术圈列表的一行：头像图片资源、标题和内容。
 */
public class Circle {

	/**
	 * Passed to ImageView.setImageResource, so it must be a drawable id; it stays 0 until set.
	 */
	private int resource;
	private String circleTitle;
	private String circleContent;

	public int getResource() {
		return resource;
	}

	public void setResource(int resource) {
		this.resource = resource;
	}

	public String getCircleTitle() {
		return circleTitle;
	}

	public void setCircleTitle(String circleTitle) {
		this.circleTitle = circleTitle;
	}

	public String getCircleContent() {
		return circleContent;
	}

	public void setCircleContent(String circleContent) {
		this.circleContent = circleContent;
	}
}
