package com.bradador.bean;

/**
 * 读书章节：标题、正文和章节序号。
 */
public class Chapter {

	private String title;
	private String content;
	private int n;

	public Chapter(String title, String content, int n) {
		this.title = title;
		this.content = content;
		this.n = n;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
