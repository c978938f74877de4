/*
 * Base for a content page that is not an Activity. The constructor inflates the given layout,
 * looks up a progress bar and a content frame by id, then calls the subclass's initViews. load
 * shows the progress bar and calls loadData unless loadSucess is already true, and loadEnd hides
 * the bar again.
 */
package com.bradador.base;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bradador.R;
import com.bradador.bean.SearchBean;

public abstract class BasePage {
	
	public Context ct;
	
	public ProgressBar progressBar;
	public FrameLayout frame_content;
	protected View mView;
	public boolean loadSucess = false;
	
	public BasePage(Context context, int resId) {
		this.ct = context;
		mView = View.inflate(context, resId, null);
		progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
	    frame_content = (FrameLayout)mView.findViewById(R.id.frame_content);
	    // This runs from the base constructor, before any subclass constructor body or field
	    // initializer.
	    initViews();
	}
	
	public View getView(){
		return mView;
	}
	
	public abstract void initViews();
	
	public abstract void loadData();
	
	public void remove(){
		if(frame_content != null){
			frame_content.removeAllViews();
		}
	}
	
	public void search(SearchBean searchBean,String search_text){}
	
	public void load() {
		// Nothing here sets loadSucess, so each call repeats loadData until a subclass sets it.
		if(!loadSucess){
			loadPre();
			loadData();
		}
	}

	public void loadPre() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);

		}
	}
	
	public void loadEnd() {
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	public void changeRemen() {

	}
	
	public void loadErrorNet(String search_text){
		
	}
}
