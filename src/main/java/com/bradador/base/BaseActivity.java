/*
 * Base for the app's screens. onCreate hands the new instance to MyApplication, adds it to a
 * static list shared by all subclasses, then runs the subclass hooks setContentView, initViews and
 * initData in that order. onResume hands it to MyApplication again, and onDestroy drops it from
 * the list. Helper methods start other screens or return results, optionally carrying a BaseBean
 * in a Bundle under a key the caller chooses.
 */
package com.bradador.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bradador.app.MyApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 基础Activity，初始化一些方法，会将每个实例化的Activity添加到内存中。
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Request code sent by startActivityForResult(Class, String); onActivityResult later receives
	 * this value.
	 */
	public final static int REQUEST_CODE = 1;
	
	/**
	 * One list for every subclass instance; the copy-on-write list lets exitMe loop over a
	 * snapshot while onDestroy removes entries.
	 */
	protected final static List<BaseActivity> ACTIVITIES = new CopyOnWriteArrayList<BaseActivity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().setAvailiableActivity(this);
		synchronized (ACTIVITIES) {
			ACTIVITIES.add(this);
		}
		// Content is set before initViews so that subclasses can find their views there.
		setContentView();
		initViews();
		initData();
	}
	
	public abstract void initViews();
	
	public abstract void setContentView();
	
	public abstract void initData();
	
	public void startActivity(Class<?> cz){ 
    	Intent intent = new Intent(this, cz);
    	startActivity(intent);
    }
	
	/**
	 * A null action leaves the intent with no action set.
	 */
	public void startActivityForResult(Class<?> cz, String action){
    	Intent intent = new Intent(this, cz);
    	if(action != null){
    		intent.setAction(action);
    	}
    	startActivityForResult(intent, REQUEST_CODE);
    }
	
	public void resultActivity(int resultCode){
		setResult(resultCode);
		finish();
	}
	
	/**
	 * The bean goes into a Bundle under key, so the receiving screen must read it back with the
	 * same key.
	 */
	public void resultActivity(int resultCode, BaseBean bean, String key){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable(key, bean);
		intent.putExtras(bundle);
		setResult(resultCode, intent);
		finish();
	}
	
	public void startActivity(Class<?> cz, BaseBean bean, String key){
		Intent intent = new Intent(this, cz);
		Bundle bundle = new Bundle();
		bundle.putSerializable(key, bean);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Finishes every tracked screen, then kills the whole process.
	 */
	public void exitMe(){
		for(BaseActivity activity : ACTIVITIES){
			activity.finish();
		}
		
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		synchronized (ACTIVITIES) {
			ACTIVITIES.remove(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Hands this instance to MyApplication again each time the screen comes back to the front.
		MyApplication.getInstance().setAvailiableActivity(this);
	}
}
