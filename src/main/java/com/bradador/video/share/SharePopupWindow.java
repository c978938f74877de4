/*
 * Builds a share sheet as a full-screen PopupWindow that shows a three-column grid of five share
 * platforms and a cancel button. The constructor must run onCreateView before onCreateData and
 * onCreateListener, because those later steps set the adapter on recyclerView and attach listeners
 * to layout and btnCancel. initShareContent loads the link, text, image and title into
 * contentController. Tapping a platform checks its client through ShareUtils and posts through
 * that same controller's UMSocialService. mShareListener then dismisses the popup as soon as
 * posting starts, and reports the result by toast and to the optional OnShareListener.
 */
package com.bradador.video.share;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.bradador.R;

import java.util.ArrayList;
import java.util.List;

public class SharePopupWindow {
	/**
	 * Set in the constructor; show, dismiss and isShow each null-check it before use.
	 */
	private PopupWindow window;
	private ViewGroup layout;
	private Button btnCancel;
	
	protected RecyclerView recyclerView;
	
	private Activity activity;
	private View parent;
	private OnShareListener onShareListener;
	
	private boolean isLandscape = false;
	
	private ShareAdapter adapter;
	private ShareContentController contentController;
	/**
	 * Backs the grid; ShareAdapter reads positions and size from it directly.
	 */
	private List<SharePlatform> list;

	
	public SharePopupWindow(Activity activity, View parent, boolean isLandscape) {
		this.activity = activity;
		this.parent = parent;
		this.isLandscape = isLandscape;
		
		// Order matters: the view fields must exist before the adapter and listeners are attached
		// to them.
		onCreateView();
		onCreateData();
		onCreateListener();
	}

	
	/**
	 * Returns the service that grid taps post through, so callers can reach the same instance that
	 * initShareContent fills.
	 */
	public UMSocialService getController() {
		return contentController.mController;
	}
	
	protected void onCreateView() {		
        layout = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_share, null);
        
        recyclerView = (RecyclerView) layout.findViewById(R.id.share_list);
        // Three spans per row, so the five platforms lay out as three on the first row and two on
        // the second.
        GridLayoutManager llm = new GridLayoutManager(activity, 3, 
                GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        
		btnCancel = (Button) layout.findViewById(R.id.share_cancel_button);

        window = new PopupWindow(activity);
        window.setContentView(layout);
        // Filling both dimensions makes the root layout cover the screen, which is what lets a
        // touch anywhere outside the grid reach its touch listener.
        window.setWidth(android.view.ViewGroup.LayoutParams.FILL_PARENT);
        window.setHeight(android.view.ViewGroup.LayoutParams.FILL_PARENT);
        window.update();
        window.setOutsideTouchable(true);
        window.setFocusable(true);	//按手机必须返回键才能取消，如果想要点击外部消失需要下面的背景
        // The cast requires bg_popupwindow to resolve to a ColorDrawable; any other drawable type
        // throws ClassCastException here.
        ColorDrawable dw = (ColorDrawable) activity.getResources().getDrawable(R.drawable.bg_popupwindow);
        window.setBackgroundDrawable(dw);
        layout.setFocusableInTouchMode(true);	//返回键可用
	}
	
    private void onCreateData() {
    	list = new ArrayList<>();
    	
    	// Insertion order is grid order: WECHAT, CIRCLE, QZONE fill row one, WEIBO and QQ row two.
    	list.add(SharePlatform.WECHAT);
    	list.add(SharePlatform.CIRCLE);
    	list.add(SharePlatform.QZONE);
    	list.add(SharePlatform.WEIBO);
    	list.add(SharePlatform.QQ);
    	
    	adapter =  new ShareAdapter();
    	recyclerView.setAdapter(adapter);
    	
    	// Created after the adapter is set, which is fine because the adapter only touches
    	// contentController inside click handlers.
    	contentController = new ShareContentController(activity);
	}

	public void onCreateListener() {
		// A touch that reaches the root layout without being taken by a child dismisses the sheet;
		// returning false leaves the event unconsumed.
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void show() {
		if (window == null) {
			onCreateView();
		}

		// Anchors to parent's window at bottom center with zero offsets, so parent must already be
		// attached to a window.
		window.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	public void dismiss() {
		// Makes dismiss a no-op when hidden, so the touch, cancel and onStart paths can all call
		// it without harm.
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
	}
	
	public boolean isShow() {
		return window != null && window.isShowing();
	}

	public void setOnShareListener(OnShareListener onShareListener) {
		this.onShareListener = onShareListener;
	}

	
	/**
	 * 初始化分享内容
	 * <p>title为默认的app_name</p>
	 * @param webUrl				分享链接
	 * @param content				分享的文字描述
	 * @param imageUrl				分享图片路径
	 * @param isAddLastForSina		是否在新浪分享内容后面添加title
	 * @param isNeedSpam			是否在分享内容后面添加附加文字
	 */
	public void initShareContent(String webUrl, String content, String imageUrl, 
			boolean isAddLastForSina, boolean isNeedSpam) {
		
		// Same as the full overload, with the app_name string used as the title.
		initShareContent(webUrl, content, imageUrl, activity.getString(R.string.app_name), 
				isAddLastForSina, isNeedSpam);
	}
	
	/**
	 * 初始化分享内容
	 * @param webUrl				分享链接
	 * @param content				分享的文字描述
	 * @param imageUrl				分享图片路径
	 * @param title					分享链接标题
	 * @param isAddLastForSina		是否在新浪分享内容后面添加title
	 * @param isNeedSpam			是否在分享内容后面添加附加文字
	 */
	public void initShareContent(String webUrl, String content, String imageUrl, String title,
			boolean isAddLastForSina, boolean isNeedSpam) {
		
		// The image URL is wrapped in a UMImage; the web URL, text and title pass through
		// unchanged.
		UMImage image = new UMImage(activity, imageUrl);
		contentController.setAllShareMedia(activity, content, image, webUrl, 
				title, isAddLastForSina, isNeedSpam);
	}
	
	
	private SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
			// Closes the sheet as soon as a post begins, before any result arrives.
			dismiss();
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
			// Only code 200 counts as success; EMAIL and SMS results never show a toast on either
			// branch.
			if (eCode == 200) {
				if (!platform.equals(SHARE_MEDIA.EMAIL) && !platform.equals(SHARE_MEDIA.SMS)) {
					Toast.makeText(activity, R.string.share_success, Toast.LENGTH_SHORT).show();
				}
				if (onShareListener != null) {
					onShareListener.onShareComplete(platform, eCode, entity);
				}
			} else {
				// For example, code 5016 yields share_failed followed by its fixed text, and an
				// unlisted code 123 yields share_failed followed by "123".
				String eMsg = activity.getString(R.string.share_failed) + getErrMessage(eCode);
				// Code 40000 also suppresses the failure toast, but the listener below is still
				// told of the error.
				if (!platform.equals(SHARE_MEDIA.EMAIL) && !platform.equals(SHARE_MEDIA.SMS) 
						&& eCode != 40000) {
					Toast.makeText(activity, eMsg, Toast.LENGTH_SHORT).show();
				}
				if (onShareListener != null) {
					onShareListener.onShareError(platform, eCode, entity);
				}
			}
		}
	};
	
	/**
	 * onShareComplete receives code-200 results and onShareError receives every other code.
	 */
	public interface OnShareListener {
		void onShareStart(SharePlatform platform);
		void onShareComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
		void onShareError(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
	
	/**
	 * Codes 5035 and 5039 map to the same text; any unlisted code returns its decimal digits, so
	 * it never returns null.
	 */
	public String getErrMessage(int eCode) {
		String result = "";
		if (eCode == 5016) {
			result = "分享内容重复";
		} else if (eCode == 5017) {
			result = "图像文件大小不正确";
		} else if (eCode == 5018) {
			result = "appurl不正确";
		} else if (eCode == 5019) {
			result = "图像url不正确";
		} else if (eCode == 5035) {
			result = "发布内容频率太高";
		} else if (eCode == 5039) {
			result = "发布内容频率太高";
		} else if (eCode == 5005) {
			result = "访问频率超限，可一会儿再试";
		} else {
			result = eCode + "";
		}
		return result;
	}
	
	
	
	private class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        	View view = LayoutInflater.from(activity).inflate(R.layout.item_share, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
        	SharePlatform platform = list.get(position);
        	holder.onBindData(platform);
        	// The listener is replaced on each bind, so a recycled holder always posts for the
        	// platform at its current position.
        	holder.itemView.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// If the client is missing, a platform-specific toast is shown instead and the
    				// sheet stays open.
    				boolean isInstalled = ShareUtils.isClientInstalled(platform.getShareMedia(), contentController.getController());
    				if (isInstalled) {
    					contentController.getController().postShare(activity, platform.getShareMedia(), mShareListener);
        			} else {
        				Toast.makeText(activity, 
        						ShareUtils.getNoClientMsg(platform.getShareMedia()), 
        						Toast.LENGTH_SHORT).show();
        			}
    			}
    		});
        }
    
        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
        	TextView tvName;
        	ImageView ivIcon;
            
            public ViewHolder(View itemView) {
                super(itemView);
                tvName = (TextView) itemView.findViewById(R.id.item_name);
                ivIcon = (ImageView) itemView.findViewById(R.id.item_image);
            }
            
            public void onBindData(SharePlatform platform) {
            	tvName.setText(platform.getString());
            	ivIcon.setImageResource(platform.getDrawable());
            }

        }
    }

}
