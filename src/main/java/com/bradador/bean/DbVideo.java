/*
 * xUtils database entity mapped to table db_video, with one row per kc_id. All columns are strings
 * except kc_type. Fields are public and also have setters, so rows can be filled either way before
 * saving.
 */
package com.bradador.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 最近浏览记录（xUtils 实体）。kc_type: 0 视频, 1 音频, 2 读书, 3 文章。
 */
@Table(name = "db_video")
public class DbVideo {

	/**
	 * String primary key that the caller must supply; NoAutoIncrement stops xUtils from generating
	 * one.
	 */
	@Column(column = "kc_id")
	@Id
	@NoAutoIncrement
	public String kc_id;
	@Column(column = "img")
	public String img;
	@Column(column = "title")
	public String title;
	@Column(column = "jifen")
	public String jifen;
	@Column(column = "info")
	public String info;
	@Column(column = "dianji")
	public String dianji;
	@Column(column = "riqi")
	public String riqi;
	@Column(column = "time")
	public String time;
	@Column(column = "teacher")
	public String teacher;
	@Column(column = "kc_type")
	public int kc_type;

	public void setKc_id(String kc_id) {
		this.kc_id = kc_id;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setJifen(String jifen) {
		this.jifen = jifen;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setDianji(String dianji) {
		this.dianji = dianji;
	}

	public void setRiqi(String riqi) {
		this.riqi = riqi;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public void setKc_type(int kc_type) {
		this.kc_type = kc_type;
	}
}
