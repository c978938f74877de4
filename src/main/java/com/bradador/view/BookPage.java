/*
 * Splits a chapter's text into screen-sized pages of wrapped lines and draws the current page,
 * with a footer of clock, chapter title and percentage, onto canvases owned by the reading
 * activity. Pagination runs on a background thread in slicePage, which then posts a message to
 * handler. On the handler's thread, that message moves pageNum to the right page, draws it and
 * asks the activity to refresh. Paging past either end calls loadBook, which fetches the
 * neighbouring chapter, swaps chapter, content and bookContent, sets cur_status and slices again.
 * Font-size changes clear isInitPageNum, adjust pageNum and rerun init with cur_status set to
 * cu_set_ziti.
 */
package com.bradador.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bradador.DushuItemActivity;
import com.bradador.DushuYueduActivity;
import com.bradador.app.MyApplication;
import com.bradador.bean.Chapter;
import com.bradador.bean.UserBean;
import com.bradador.dialog.LoadingViewDialog;
import com.bradador.listener.MyOnCancelListener;
import com.bradador.manager.DialogManager;
import com.bradador.manager.FileDownLoadManager;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.Debug;
import com.bradador.utils.SharedPreferencesUtils;
import com.bradador.utils.UserInfoUtil;

import java.text.DecimalFormat;
import java.util.Vector;

public class BookPage {
	private static final String TAG = "BookPage";

	/** 字体的颜色 */
	private int textColor ;
	/** 绘制内容的宽 */
	private int visibleWidth;
	/** 绘制内容的高 */
	private int visibleHeight;
	/** 每一页显示的行数 */
	private int lineCount;
	/** 左边距 */
	private int marginWidth = 15;
	/** 上边距 */
	private int marginHeight = 15;
	/** 字与字之间的间距 */
	private float spacing = 8;
	/** 选择的字体大小 */
	private int cu_size = 15;
	/**
	 * Upper bound for cu_size in sp; addTextSize clamps to it.
	 */
	private static final int MAX_TEXT_SIZE = 30;
	/**
	 * Lower bound for cu_size in sp; jianTextSize clamps to it.
	 */
	private static final int MIN_TEXT_SIZE = 13;
	/** 字体大小与行高 */
	private int fontSize, lineHeight;
	/** 当前页的页码 */
	int pageNum;
	private int bgColor;
	private Bitmap bgBitmap;
	private float textWidth;
	private String content;
	/** 当前章的长度 */
	private int chapterLen;
	/** 起始的位置 */
	private int charBegin;
	/** 终止位置 */
	private int charEnd;
	/** 刷新分页 */
	boolean isInitPageNum = true;
	/** 绘制的画笔 */
	private Paint paint, paintBottom;
	/** 每一行包括的文字 */
	private Vector<String> linesVe;
	/** 所有的页包括的内容 */
	private Vector<Vector<String>> pagesVe;
	/**
	 * Page percentage rounded to one decimal, refreshed on every draw.
	 */
	private float curProgress;
	/** 加载章节的请求 */
	HttpHandler<String> send;
	
	/**
	 * Chooses which handler message slicePage posts when it finishes; each status value equals its
	 * message number (start 1, next 2, previous 3, cu_set_ziti 0).
	 */
	private int cur_status;
	
	private int start_status = 1;
	
	private int next_status = 2;
	
	private int pre_status = 3;
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates BookPage, so the
	 * drawing and activity calls below run there, not on the slicing thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				// Font change: the caller lowered pageNum by one, so nextPage lands back on the
				// same page index. The first time this runs it draws onto curCanvas, and on every
				// later run onto nextCanvas.
				case 0 :// 设置字体
					nextPage();
					if(cu_canvas==null){
						cu_canvas = curCanvas;
					}else{
						cu_canvas = nextCanvas;
					}
					draw(cu_canvas);
					((DushuYueduActivity) context).drawRefresh();
					DialogManager.dismiss();
					break;
				case 1 :// init
					// First open: init set pageNum to the saved page minus one, or -1, so nextPage
					// lands on the saved page or on page 0.
					nextPage();
					draw(curCanvas);
					((DushuYueduActivity) context).drawRefresh();
					SharedPreferencesUtils.saveString(MyApplication.getInstance(), bookContent.kc_id + "_zhangjie_id", b_id);
					((DushuYueduActivity) context).checkFirst();
					break;
				case 2 :// 下一章
					// Set to -1 so nextPage opens page 0 of the newly loaded chapter.
					pageNum = -1;
					nextPage();
					draw(nextCanvas);
					((DushuYueduActivity) context).drawRefresh();
					DialogManager.dismiss();
					SharedPreferencesUtils.saveString(MyApplication.getInstance(), bookContent.kc_id + "_zhangjie_id", b_id);
					break;
				case 3 : // 上一章
					// Set one past the end so prePage opens the last page of the previous chapter.
					pageNum = pagesVe.size();
					prePage();
					draw(nextCanvas);
					((DushuYueduActivity) context).drawRefresh();
					DialogManager.dismiss();
					SharedPreferencesUtils.saveString(MyApplication.getInstance(), bookContent.kc_id + "_zhangjie_id", b_id);
					break;
				// Posted by slicePage after a font change when pageNum no longer fits; pageNum was
				// set to size-2, so nextPage shows the new last page.
				case 4:
					nextPage();
					draw(curCanvas);
					((DushuYueduActivity) context).drawRefresh();
					DialogManager.dismiss();
					SharedPreferencesUtils.saveString(MyApplication.getInstance(), bookContent.kc_id + "_zhangjie_id", b_id);
					break;
			}
		}
	};
	private String kc_id;
	private Context context;
	private UserBean userBean;
	private Canvas cu_canvas;
	private Canvas curCanvas;
	private Canvas nextCanvas;
	private String b_id;
	private DushuItemActivity.BookContent bookContent;
	private String mPageNum;
	private Chapter chapter;

	private int screenHeight;

	private int screenWidth;
	/**
	 * @param w
	 *            屏幕的宽
	 * @param h
	 *            屏幕的高
	 * @param chapter
	 *            当前章
	 */
	public BookPage(int w, int h, Chapter chapter, DushuItemActivity.BookContent bookContent,Context context,String b_id,Canvas curCanvas,Canvas nextCanvas,String mPageNum) {
		// Only stores its arguments; init then reads chapter and mPageNum, so all of them must be
		// set before it.
		this.screenHeight = h;
		this.screenWidth = w;
		this.chapter = chapter;
		this.bookContent = bookContent;
		this.kc_id = bookContent.kc_id;
		this.context = context;
		this.b_id = b_id;
		this.curCanvas = curCanvas;
		this.nextCanvas = nextCanvas;
		this.mPageNum = mPageNum;
		this.cur_status = start_status;
		init();
	}
	
	/**
	 * Reads pagesVe, which the slicing thread clears and refills, so the count is complete only
	 * after the handler message has arrived.
	 */
	public int getPageTatol(){
		return pagesVe.size();
	}
	

	/**
	 * Recomputes all metrics from cu_size. Example: fontSize 30px gives lineHeight 45 and
	 * marginHeight 30, so on a 1280px screen visibleHeight is 1220 and lineCount is 1220/45 - 1 =
	 * 26. It also resets the text colour and both paints to opaque black.
	 */
	protected void init() {
		bgColor = 0xffff9e85;
		textColor = 0xff000000;
		content = chapter.getContent();
		chapterLen = content.length();
		charBegin = 0;
		charEnd = 0;
		fontSize = CommonUtil.sp2px(context,cu_size);
		lineHeight = (int) (fontSize*1.5f);
		linesVe = new Vector<String>();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(fontSize);
		paint.setColor(textColor);
		
		paintBottom = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBottom.setTextAlign(Paint.Align.LEFT);
		paintBottom.setTextSize(fontSize/2);
		paintBottom.setColor(textColor);

		visibleWidth = screenWidth - marginWidth * 2;

		marginHeight = fontSize;

		visibleHeight = screenHeight - marginHeight * 2;

		lineCount = visibleHeight / lineHeight - 1;
		pagesVe = new Vector<Vector<String>>();
		
		 // isInitPageNum is false only during a font change, so the pageNum prepared by
		 // addTextSize or jianTextSize survives this reinit.
		 if (isInitPageNum) {
             if (TextUtils.isEmpty(mPageNum)) {
                     pageNum = -1;
             } else {
                     pageNum = Integer.parseInt(mPageNum) - 1;
             }
		 }
		
		slicePage(cur_status);
	}


	public int getPageNum() {
		return pageNum;
	}


	public String getB_id() {
		return b_id;
	}

	/** 获取当前页的内容 **/
	public Vector<String> getCurPage() {
		return linesVe;
	}


	/**
	 * Lays text out page by page until curPos reaches chapterLen. The message it posts is chosen
	 * from the cur_status field.
	 */
	protected void slicePage(final int status) {
		new Thread(){
			@Override
			public void run() {
				pagesVe.clear();
				int curPos = 0;
				int i ;
				while (curPos < chapterLen) {
					final Vector<String> lines = new Vector<String>();
					charBegin = curPos;
					// Each pass takes the text up to the next "\n", or to the end if none is left.
					// An empty paragraph becomes one blank line.
					while (lines.size() < lineCount && curPos < chapterLen) {
						i = content.indexOf("\n", curPos);
						if (i < 0) {// 末段没有换行
							i = chapterLen;
						}
						String paragraphStr = content.substring(curPos, i);
						if (curPos == i) {
							lines.add("");
						}
						while (paragraphStr.length() > 0) {
							//得到某一行的字数
							int horSize = paint.breakText(paragraphStr, true,
									visibleWidth, null);
							//获取一行的字数
							lines.add(paragraphStr.substring(0, horSize));
							paragraphStr = paragraphStr.substring(horSize);
							//累加计算位置
							curPos += horSize;
							// The break happens only after a line is added, so a page can hold
							// lineCount + 1 lines. An unfinished paragraph resumes on the next
							// page at curPos.
							if (lines.size()>lineCount) {
								break;
							}
						}
						// The newline is counted only once the whole paragraph has been consumed,
						// so curPos stays aligned with content.
						if (paragraphStr.length() == 0) {
							curPos += "\n".length();
						}
					}
					Debug.d(TAG, "curPos:"+ lines);
					pagesVe.add(lines);
					
					// After a font change, once the last page is built, pageNum is checked against
					// the new count. Example: pageNum 12 with 10 new pages becomes 8, and message
					// 4 moves it to 9. The early return skips message 0, and isInitPageNum is
					// restored either way.
					if(!isInitPageNum && curPos >= chapterLen){// 分完最后一页再看
						if(set_text_size_last || pageNum >= pagesVe.size() - 1){//保持在最后一页（字小了页少了也不越过）
							set_text_size_last = false;
							if(pageNum >= pagesVe.size() - 1){
								pageNum = pagesVe.size() - 2;
								isInitPageNum = true;
								handler.sendEmptyMessage(4);
								return; // 由 4 翻到最后一页
							}
							
						}
						isInitPageNum = true;
					}
					
				}
				
				if( cur_status == start_status){
					handler.sendEmptyMessage(1);
				}else if(cur_status == next_status){
					handler.sendEmptyMessage(2);
				}else if(cur_status == pre_status){
					handler.sendEmptyMessage(3);
				}else if(cur_status == cu_set_ziti){
					handler.sendEmptyMessage(0);
				}
				
			}
		}.start();
	}

	/**
	 * Returns true only for a move within the chapter. Past the last page pageNum runs beyond the
	 * end, and loadBook fetches the next chapter, whose handler case resets it. nextChapter(false)
	 * is evaluated only on the last page, where it shows the toast if there is no next id.
	 */
	public boolean nextPage() {
		boolean changePage = false;
		Debug.d(TAG, "nextPage");
		if (!isLastPage() || nextChapter(false)) {// 如果不是最后一页或者还有下一章
			pageNum++;
			if (pageNum >= pagesVe.size()) {// 章的最后一页
				nextChapter(true);// 去加载下一章
			} else {
				linesVe = pagesVe.get(pageNum);
				
				// Saves the 0-based index under kc_id + "_position" and refreshes the activity's
				// bookmark state for the new page.
				SharedPreferencesUtils.saveString(MyApplication.getInstance(), bookContent.kc_id + "_position", String.valueOf(pageNum));
				
				((DushuYueduActivity) context).initShuqian();
				
				changePage = true;

			}
		}
		return changePage;
	}

	/** 前一页 **/
	public boolean prePage() {
		boolean changePage = false;
		Debug.d(TAG, "prePage");
		if (!isFirstPage() || preChapter(false)) {
			pageNum--;
			if (pageNum < 0) {
				preChapter(true);
			} else {
				linesVe = pagesVe.get(pageNum);
				
				SharedPreferencesUtils.saveString(MyApplication.getInstance(), bookContent.kc_id + "_position", String.valueOf(pageNum));
				
				((DushuYueduActivity) context).initShuqian();
				
				changePage = true;
			}
		}
		return changePage;
	}

	/**
	 * Reports whether bookContent has a next chapter id. Only when isLoad is true does it start
	 * the download.
	 */
	public boolean nextChapter(boolean isLoad) {
		boolean change = false;
		if (TextUtils.isEmpty(bookContent.nextid)) {
			Toast.makeText(context, "当前是最后一页", 3000).show();
		}else {
		    change = true;
			if(isLoad&&!TextUtils.isEmpty(bookContent.nextid)){//去加载下一章
				loadBook(bookContent.nextid,true);
			}
		}
		return change;
	}

	/**
	 * Same as nextChapter, using the previous chapter id.
	 */
	public boolean preChapter(boolean isLoad) {
		boolean change = false;
		if (TextUtils.isEmpty(bookContent.proid)) {
			Toast.makeText(context, "当前是第一页", 3000).show();
		} else {
			change = true;
			if(isLoad&&!TextUtils.isEmpty(bookContent.proid)){//去加载上一章
				loadBook(bookContent.proid,false);
			}
		}

		return change;
	}

	public boolean isFirstPage() {
		return (pageNum <= 0);
	}

	/**
	 * With no pages, any pageNum of -1 or more counts as the last page.
	 */
	public boolean isLastPage() {
		return (pageNum >= pagesVe.size() - 1);
	}

	/**
	 * With no current lines, only the loading text is drawn, centred, with no background or
	 * footer.
	 */
	public void draw(Canvas c) {
		Debug.d(TAG, "book page:draw");
		if(linesVe.size()==0){
			float wi = paint.measureText("正在努力加载中...");
			c.drawText("正在努力加载中...", screenWidth/2-wi/2, screenHeight/2, paint);
		}else{
			if (linesVe.size() > 0) {
				if (bgBitmap == null)
					c.drawColor(bgColor);
				else
					c.drawBitmap(bgBitmap, 0, 0, null);
				
				// Each line's baseline is placed lineHeight below the previous one, starting one
				// lineHeight below marginHeight.
				int y = marginHeight;
				for (String line : linesVe) {
					y += lineHeight;
					c.drawText(line, marginWidth, y, paint);
				}
			}

			// Example: pageNum 3 of 8 pages gives 4/8 = 0.5, so "50.0%" is shown and 50 is sent to
			// the seek bar.
			float percent = (float) (1.0 * (pageNum + 1) / pagesVe.size());

			DecimalFormat df = new DecimalFormat("#0.0");
			String format = df.format(percent * 100);

			curProgress = Float.parseFloat(format);

			 ((DushuYueduActivity) context).setSeekProgress((int) Float.parseFloat(format));

			String percentStr = format + "%";

			Time time = new Time();
			time.setToNow();
			String timeStr;
			// Only the minutes are zero-padded, so 9:05 shows as "9 : 05".
			if (time.minute < 10) {
				timeStr = time.hour + " : " + "0" + time.minute;
			} else {
				timeStr = time.hour + " : " + time.minute;
			}
			// 计算数字的长度
			int pSWidth = (int) paintBottom.measureText("99.9%") + 2;

			int titWidth = (int) paintBottom.measureText(chapter.getTitle());

			c.drawText(timeStr, marginWidth / 2, screenHeight - 5, paintBottom);// 时间

			c.drawText(chapter.getTitle(), screenWidth / 2 - titWidth / 2,
					screenHeight - 5, paintBottom);// 标题
			c.drawText(percentStr, screenWidth - pSWidth, screenHeight - 5,
					paintBottom);// 显示比例
		}

	}

	public void drawLight(int progress, Canvas canvas) {// 调节亮度
	}

	/**
	 * Scaled to the full screen because draw places it at 0,0 and relies on it to cover the
	 * previous page.
	 */
	public void setBgBitmap(Bitmap bMap) {
		bgBitmap = Bitmap.createScaledBitmap(bMap, screenWidth,
				screenHeight, true);
	}

	public int getTextColor(){
		return textColor;
	}
	
	/**
	 * Stores the value only; paint keeps its colour until setTheme or init runs.
	 */
	public void setTextColor(int textColor){
		this.textColor = textColor;
	}
	
	/**
	 * Applies the colour to both paints and redraws onto the given canvas at once, unlike
	 * setTextColor.
	 */
	public void setTheme(Bitmap bitmap, int textColor, Canvas canvas) {
		this.bgBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth,
				screenHeight, true);
		this.textColor = textColor;
		paint.setColor(textColor);
		paintBottom.setColor(textColor);
		draw(canvas);
	}

	
	 /**
	  * Shows a cancellable loading dialog only when the chapter isn't stored locally and no dialog
	  * is already up. Cancelling aborts send. The request is sent in both cases.
	  */
	 private void loadBook(final String bookId, final boolean isNext) {
			Debug.d(TAG, "b_id:"+b_id+"parseInt");
				 if(!checkFromLocal(bookId)){
					
					String loadingText ;
					
					if(isNext){
						loadingText = "正在打开下一章,请稍等";
					}else{
						loadingText = "正在打开上一章,请稍等";
					}
					
					if(DialogManager.isNull()){
						LoadingViewDialog loadingViewDialog = new LoadingViewDialog(context,loadingText, new MyOnCancelListener() {
							
							@Override
							public void cancel() {
								if(send!=null){
									send.cancel();
									send = null;
								}
							}
						});
						
						DialogManager.show(loadingViewDialog);
					}
				 }
					
			         send = FileDownLoadManager.sendDushu(kc_id + "_" + bookId, getBook(bookId),
								new RequestCallBack<String>() {
									
									@Override
									public void onFailure(HttpException error, String msg) {
										send = null;
										DialogManager.dismiss();
										Toast.makeText(context, "网络连接失败", 3000).show();
									}
									
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										send = null;
										String result = responseInfo.result;
										// Responses rejected by isBook take the failure path,
										// which dismisses the dialog and shows a toast.
										if (!DushuItemActivity.isBook(result)) {// 出错、未购买的回答：同失败
											onFailure(null, result);
											return;
										}
										 Gson gson = new Gson();
								    	 // b_id is updated first, so the handler case stores the
								    	 // new chapter id under kc_id + "_zhangjie_id".
								    	 b_id = bookId;
								    	 if(isNext){
								    		 bookContent = gson.fromJson(result, DushuItemActivity.BookContent.class);
											 chapter = new Chapter(bookContent.title_2,bookContent.content,1);
											 content = chapter.getContent();
											 chapterLen = content.length();
											 charEnd = 0;
												// next_status leads to handler case 2, which opens
												// the new chapter's first page.
												cur_status = next_status;
												
												slicePage(cur_status);
								    	 }else{
								    		 bookContent = gson.fromJson(result, DushuItemActivity.BookContent.class);
											 chapter = new Chapter(bookContent.title_2,bookContent.content,1);
											 content = chapter.getContent();
											 chapterLen = content.length();
											 charBegin = chapterLen;
											 charEnd = chapterLen;
											 // pre_status leads to handler case 3, which opens the
											 // new chapter's last page.
											 cur_status = pre_status;
											 
											 slicePage(cur_status);
								    	 }
								    	 ((DushuYueduActivity) context).setBookContent(bookContent);
								}
			         });
		
		}
	 

		/**
		 * Uses the same kc_id + "_" + id key that loadBook passes to sendDushu.
		 */
		protected boolean checkFromLocal(String b_id) {
			return FileDownLoadManager.hasDownLoadDushu(kc_id+ "_"+b_id);
		} 
		
		/**
		 * Adds the user's Acode and username to the request when logged in, otherwise sends only
		 * kc_id and b_id.
		 */
		private String getBook(String b_id) {
			String url;
			if(UserInfoUtil.isLogin()){
				 userBean = UserInfoUtil.getUser();
				 url = "http://api.booksite.example/getval_utf8?Action=getBookContent&kc_id="+kc_id+"&b_id="+b_id+"&Acode="+CommonUtil.getUserAcode(userBean)+"&uid="+userBean.username;
			}else{
				url = "http://api.booksite.example/getval_utf8?Action=getBookContent&kc_id="+kc_id+"&b_id="+b_id;
			}
			return url;
		}
		
		/**
		 * Value 0 makes slicePage post the font-change message.
		 */
		private int cu_set_ziti = 0;
		
		/**
		 * Steps of 2 from 15 give only odd sizes, so 29 + 2 = 31 is clamped to 30 with a toast and
		 * no reslice. The decrement pairs with the nextPage in handler case 0.
		 */
		public void addTextSize(Canvas canvas){
			cu_size +=2;
			if(cu_size >= MAX_TEXT_SIZE){
				cu_size = MAX_TEXT_SIZE;
				Toast.makeText(context, "当前已经是最大的字体", 3000).show();
			}else{
				
				if(DialogManager.isNull()){
					LoadingViewDialog loadingViewDialog = new LoadingViewDialog(
							context, "正在设置字体", new MyOnCancelListener() {

								@Override
								public void cancel() {
									
								}
							});
					
					DialogManager.show(loadingViewDialog);
				}
				
				pageNum--;
				isInitPageNum = false;
				cur_status = cu_set_ziti;
				init();
			}
		}
		
		/** 最后一页的设置字体的话将当前也变为最后一页 **/
		private boolean set_text_size_last = false;
		
		/**
		 * 15 - 2 = 13 is still sliced, but 13 - 2 = 11 is clamped to 13 with a toast and no
		 * reslice.
		 */
		public void jianTextSize(Canvas canvas){
			cu_size -=2;
			if(cu_size < MIN_TEXT_SIZE){
				cu_size = MIN_TEXT_SIZE;
				Toast.makeText(context, "当前已经是最小的字体", 3000).show();
			}else{
				
				if(DialogManager.isNull()){
					LoadingViewDialog loadingViewDialog = new LoadingViewDialog(
							context, "正在设置字体", new MyOnCancelListener() {

								@Override
								public void cancel() {
									
								}
							});
					
					DialogManager.show(loadingViewDialog);
				}
				isInitPageNum = false;
				cur_status = cu_set_ziti;
				// On the last page pageNum is kept and the flag set, so slicePage moves to the new
				// last page via message 4. Otherwise the decrement is undone by case 0's nextPage.
				if(pageNum >= pagesVe.size() - 1){
					set_text_size_last = true;
				}else{
					pageNum--;
				}
				
				init();
			}
		}	
}
