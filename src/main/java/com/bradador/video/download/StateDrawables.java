/*
 * Maps the download status codes stored in TableDownload to a status icon and a string resource id
 * for list items. The constructor loads each icon once from the given Context, and getDrawable and
 * getDownloadState then translate a code with a switch.
 */
package com.bradador.video.download;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bradador.R;

public class StateDrawables {
    /**
     * DownloadManager stores HttpHandler.State.value() in a row's status, and codes 0 through 5
     * here are compared directly with those stored values. STATUS_SELECT and STATUS_UNSTART also
     * come from TableDownload's select field.
     */
    public static final int STATUS_UNSTART = -1;
    public static final int STATUS_DOING = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_LOAING = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_PAUSE = 4;
    public static final int STATUS_COMPLETE = 5;
    public static final int STATUS_SELECT = 6;

    private int currentStatus = STATUS_DOING;
    Drawable drawableUnstart;
    Drawable drawablePause;
    Drawable drawableComplete;
    Drawable drawableLoading;
    Drawable drawableError;
    Drawable drawableDoing;
    Drawable drawableSelect;

    public StateDrawables(Context context) {
        drawableUnstart = initDrawable(context, R.drawable.ic_item_unselect);
        drawablePause = initDrawable(context, R.drawable.ic_item_pause);
        drawableComplete = initDrawable(context, R.drawable.ic_item_complete);
        drawableLoading = initDrawable(context, R.drawable.ic_item_downloding);
        drawableError = initDrawable(context, R.drawable.ic_item_error);
        drawableDoing = initDrawable(context, R.drawable.ic_item_wait);
        drawableSelect = initDrawable(context, R.drawable.ic_item_select);
    }

    private Drawable initDrawable(Context context, int defaultDrawableId) {
        return context.getResources().getDrawable(defaultDrawableId);
    }

    /**
     * STARTED and LOADING share the downloading icon; any code not listed falls back to the
     * unselected icon.
     */
    public Drawable getDrawable(int code) {
        switch (code) {
            case STATUS_UNSTART:
                return drawableUnstart;
            case STATUS_DOING:
                return drawableDoing;
            case STATUS_STARTED:
            case STATUS_LOAING:
                return drawableLoading;
            case STATUS_ERROR:
                return drawableError;
            case STATUS_PAUSE:
                return drawablePause;
            case STATUS_COMPLETE:
                return drawableComplete;
            case STATUS_SELECT:
                return drawableSelect;
        }
        return drawableUnstart;
    }

    public int getDownloadState(int code) {
        // Starts at download_complete, so STATUS_COMPLETE and any unlisted code both return that
        // string.
        int state = R.string.download_complete;
        switch (code) {
            case StateDrawables.STATUS_UNSTART:
                state = R.string.download_unstart;
                break;
            case StateDrawables.STATUS_DOING:
                state = R.string.download_doing;
                break;
            case StateDrawables.STATUS_STARTED:
            case StateDrawables.STATUS_LOAING:
                state = R.string.download_loading;
                break;
            case StateDrawables.STATUS_ERROR:
                state = R.string.download_error;
                break;
            case StateDrawables.STATUS_PAUSE:
                state = R.string.download_pause;
                break;
            case StateDrawables.STATUS_SELECT:
                state = R.string.download_select;
                break;
        }
        return state;
    }
}
