/*
 * Maps one download to a row of the table_download table through xUtils' annotations, with one row
 * per video URL. DownloadManager fills the row and saves it whole with saveOrUpdate when a
 * download starts. Later it rewrites only the column sets returned by getUpdateColumns and
 * getUpdateSuccessColumns. The select field is kept in memory only and drives list selection.
 */
package com.bradador.video.download;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.annotation.Unique;

@Table(name = "table_download")
public class TableDownload {

    /**
     * The primary key is not generated, so callers must set it before saving; DownloadManager uses
     * the video URL's hashCode, which may be negative.
     */
    @Column(column = "id")
    @Id
    @NoAutoIncrement
    @Unique
    private int videoId;
    @Column(column = "course_title", defaultValue = "")
    private String course_title = "";
    @Column(column = "course_url", defaultValue = "")
    private String course_url = "";
    @Column(column = "kc_id", defaultValue = "")
    private String kc_id;
    @Column(column = "kc_types", defaultValue = "-1")
    private int kc_types;
    @Column(column = "title", defaultValue = "")
    private String title = "";
    @Column(column = "url", defaultValue = "")
    private String url;
    @Column(column = "path", defaultValue = "")
    private String path = "";
    /**
     * -1 until a parent is set; getParentID and setParentID below read and write this same field.
     */
    @Column(column = "parent_id", defaultValue = "-1")
    private int parent_id = -1;
    /**
     * Holds an HttpHandler.State value or a StateDrawables code; -1 matches STATUS_UNSTART.
     */
    @Column(column = "status", defaultValue = "-1")
    private int status = -1;
    /**
     * percent, total and current start at -1 and stay there until DownloadManager writes progress;
     * once set, percent runs from 0 to 100.
     */
    @Column(column = "percent", defaultValue = "-1")
    private int percent = -1;
    @Column(column = "total", defaultValue = "-1")
    private int total = -1;
    @Column(column = "current", defaultValue = "-1")
    private int current = -1;
    @Column(column = "type", defaultValue = "0")
    private int type;
    /**
     * Not stored in the database; -1 is STATUS_UNSTART, so a freshly loaded row reads as
     * unselected.
     */
    @Transient
    private int select = -1;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKc_id() {
        return kc_id;
    }

    public void setKc_id(String kc_id) {
        this.kc_id = kc_id;
    }

    public int getKc_types() {
        return kc_types;
    }

    public void setKc_types(int kc_types) {
        this.kc_types = kc_types;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public String getCourse_title() {
        return course_title;
    }

    public void setCourse_title(String course_title) {
        this.course_title = course_title;
    }

    public String getCourse_url() {
        return course_url;
    }

    public void setCourse_url(String course_url) {
        this.course_url = course_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getParentID() {
        return parent_id;
    }

    public void setParentID(int parent_id) {
        this.parent_id = parent_id;
    }

    /**
     * Column names for db.update after a finished download; id identifies the row, and current and
     * total are not among them.
     */
    public String[] getUpdateSuccessColumns() {
        return new String[]{"id", "percent", "status", "path"};
    }

    /**
     * Column names for progress, pause and failure updates; path is left out so the stored file
     * path is kept.
     */
    public String[] getUpdateColumns() {
        return new String[]{"id", "percent", "status", "current", "total"};
    }

    /**
     * Stores the flag as a StateDrawables code so getSelect can be handed straight to getDrawable.
     */
    public void setSelect(boolean isSelect) {
        select = isSelect ? StateDrawables.STATUS_SELECT : StateDrawables.STATUS_UNSTART;
    }

    public int getSelect() {
        return select;
    }

    public boolean isSelect() {
        return select == StateDrawables.STATUS_SELECT;
    }
}
