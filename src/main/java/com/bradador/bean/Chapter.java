/*
 * Read-only holder for a book chapter's title and body text, set once through the constructor.
 */
package com.bradador.bean;

/**
 * 读书章节：标题和正文（章节序号 n 不保存）。
 */
public class Chapter {

	private String title;
	private String content;

	public Chapter(String title, String content, int n) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
