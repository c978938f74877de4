/*
 * Shows a three-level course browser. A popup picks one of four centers (kc_types 0 to 3), three
 * top buttons pick the exam, work or life category in it, a left list shows that category's
 * children and a right grid shows the children of the chosen list row. Each level comes from the
 * same GetCourseTypesList request with a different tid, and each request is sent only from the
 * success callback of the one above, so the screen fills in a chain. The callbacks and click
 * handlers share fields such as parentType, t_list, gradViewList and the index pair. A grid tap
 * opens a list screen chosen by kc_types and passes it the tapped entry and the whole grid
 * response.
 */
package com.bradador.mainfragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.ListArticleActivity;
import com.bradador.ListDushuActivity;
import com.bradador.ListVideoActivity;
import com.bradador.ListVoiceActivity;
import com.bradador.R;
import com.bradador.SearchActivity;
import com.bradador.adapter.SelectCourseAdapter;
import com.bradador.base.BaseFragment;
import com.bradador.bean.SelectCourseType;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.Debug;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, item-click and XListView listener. The work starts in refresh rather than
 * initData, because refresh stores the Context that every later request is sent with.
 */
public class SelectCoursesFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static final String TAG = "SelectCoursesFragment";
	/**
	 * 跳转视频列表activity 的请求码
	 */
	public final static int SELECT_TAG = 0;

	/**
	 * Slot (0 exam, 1 work, 2 life) the user last asked for; it indexes both mCourseTypes and
	 * topButtons.
	 */
	private int index = 0;
	/**
	 * Slot whose top button is drawn selected; once it differs from index, the highlight is moved
	 * and the two are made equal again.
	 */
	private int currentIndex = 0;// 当前索引

	private View view;
	/**
	 * Latest top-level response; its kc_types says which center is showing and goes into every
	 * child request.
	 */
	private SelectCourseType parentType;
	private int mScreenWidth;
	/**
	 * 顶部Button
	 */
	private Button btn_select_more, btn_select_search;
	/**
	 * 分类button
	 */
	private Button[] topButtons;
	/**
	 * 弹出pop
	 */
	PopupWindow pop;
	/**
	 * 弹出popbutton
	 */
	private Button btn_video, btn_audio, btn_readbook, btn_article;
	/**
	 * 标题栏
	 */
	@ViewInject(R.id.tv_select_course)
	private TextView tv_select_course;
	/**
	 * 点击切换课程
	 */
	private LinearLayout ly_select_course_first, ly_select_course_third;

	@ViewInject(R.id.lv_courese_center)
	private ListView listView;

	@ViewInject(R.id.gv_select_course)
	private GridView gv_select_course;

	/**
	 * Backing lists handed to the adapters; the update methods refill these same instances and
	 * notify, rather than building new adapters.
	 */
	private List<String> listNames;
	private SimpleAdapter gradViewAdapter;
	private SelectCourseAdapter selectCourseAdapter;
	private List<Map<String, Object>> items;

	/**
	 * Entries shown in the grid, while gridViewList keeps the whole response they came from, which
	 * a grid tap passes on.
	 */
	private List<SelectCourseType.CourseCatogry> gradViewList;
	/**
	 * Three fixed slots from refreshCatogry; any slot may be null.
	 */
	private SelectCourseType.CourseCatogry[] mCourseTypes;
	/**
	 * Entries shown in the left list; a row position indexes straight into it.
	 */
	private List<SelectCourseType.CourseCatogry> t_list;
	SelectCourseType gridViewList;
	SelectCourseType c_courseType;
	private Context context;

	/**
	 * Builds the view only once (guarded by isLoad), so later calls return the same inflated view
	 * with its listeners and state kept.
	 */
	@Override
	public View initView(LayoutInflater inflater) {
		if (!isLoad) {
			view = inflater.inflate(R.layout.frag_select_courses, null);
			DisplayMetrics dm = new DisplayMetrics();
			// The screen width is read here for the popup's first size.
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			mScreenWidth = dm.widthPixels;
			// Fills the @ViewInject fields; it must run before the listeners below are set on
			// listView and the grid, which are null until then.
			ViewUtils.inject(this, view);
			listView.setOnItemClickListener(this);
			gv_select_course.setOnItemClickListener(this);
			initClick(view);
			isLoad = true;
		}
		return view;
	}

	@Override
	public void initData() {
	}

	@Override
	public void refresh(final Context context) {
		this.context = context;
		// Always starts from center 0 (video), whatever center was showing before.
		initType(0, context);
	}

	private void initType(final int type, final Context context) {
		// One HttpUtils instance sends all three chained requests, and each inner callback is
		// created from it.
		final HttpUtils sendGetType = new HttpUtils();
		sendGetType.sendGet(context, getTypeUrl(type), SelectCourseType.class,
				sendGetType.new HttpCallBack() {

					@Override
					public void LoadSuccess(Object result) {
						parentType = (SelectCourseType) result;
						if (parentType != null) {
							Debug.d(TAG, parentType.toString());
							List<SelectCourseType.CourseCatogry> list = parentType.t_list;
							// Example: names [生活, 其他, 考试] give slots [考试, null, 生活].
							mCourseTypes = refreshCatogry(list);

							// The first child request uses slot 0, the exam category; without
							// one there is nothing to list until another button is tapped.
							if (mCourseTypes[0] == null) {
								return;
							}
							Debug.d(TAG, String.valueOf(mCourseTypes[0].id)
									+ "---------------");
							Debug.d(TAG, "url:" + getTypeChildUrl(parentType.kc_types, mCourseTypes[0].id));
							// Second stage: with tid set to the exam category id, this fetches its
							// children for the left list.
							sendGetType.sendGet(
									context,
									getTypeChildUrl(parentType.kc_types,
											mCourseTypes[0].id),
									SelectCourseType.class,
									sendGetType.new HttpCallBack() {

										@Override
										public void LoadSuccess(Object result) {
											SelectCourseType selectChild = (SelectCourseType) result;
											t_list = selectChild.t_list;

											// A new list and adapter are made here, so later
											// updates go through these instances.
											listNames = new ArrayList<String>();
											for (SelectCourseType.CourseCatogry itemType : t_list) {
												listNames.add(itemType.name);
											}
											selectCourseAdapter = new SelectCourseAdapter(
													context,
													R.layout.item_course_list,
													listNames);
											listView.setAdapter(selectCourseAdapter);
											// no children: no grid to load, and the load has ended
											if (t_list.isEmpty()) {
												isChange = true;
												return;
											}
											// Third stage: the first child's own children fill the
											// grid.
											sendGetType
													.sendGet(context,
															getTypeChildUrl(
																	parentType.kc_types,
																	t_list.get(0).id),
															SelectCourseType.class,
															sendGetType.new HttpCallBack() {

																@Override
																public void LoadSuccess(
																		Object result) {
																	gridViewList = (SelectCourseType) result;
																	gradViewList = gridViewList.t_list;
																	initGridView();
																	// Marks the chain's end; it is reached only when
																	// every stage succeeded.
																	isChange = true;
																}
															});
										}
									});

						}
					}
				});
	}

	/**
	 * 初始化gridview内容
	 */
	private void initGridView() {
		items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < gradViewList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("textItem", gradViewList.get(i).name);
			items.add(map);
		}
		// Each map's "textItem" value is bound to the tv_item_gird text view of one grid cell.
		gradViewAdapter = new SimpleAdapter(ct, items,
				R.layout.item_grid_course, new String[] { "textItem" },
				new int[] { R.id.tv_item_gird });
		gv_select_course.setAdapter(gradViewAdapter);
	}

	/**
	 * Needs gradViewList set first; an empty list leaves the grid with no cells.
	 */
	private void updateGridView() {
		// This reuses the items list given to the SimpleAdapter in initGridView; before the first
		// grid has come, initGridView builds it.
		if (items == null) {
			initGridView();
			return;
		}
		items.clear();
		for (int i = 0; i < gradViewList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("textItem", gradViewList.get(i).name);
			items.add(map);
		}
		gradViewAdapter.notifyDataSetChanged();
	}

	private void updateListView() {
		// This refills the same list instance that was passed to the adapter when it was created
		// (created here if the first list has not come yet), then moves the row highlight back to
		// the first entry.
		if (selectCourseAdapter == null) {
			listNames = new ArrayList<String>();
			selectCourseAdapter = new SelectCourseAdapter(context, R.layout.item_course_list, listNames);
			listView.setAdapter(selectCourseAdapter);
		}
		listNames.clear();
		for (int i = 0; i < t_list.size(); i++) {
			listNames.add(t_list.get(i).name);
		}
		selectCourseAdapter.notifyDataSetChanged();
		selectCourseAdapter.changeSelected(0);

	}

	/**
	 * 为url准备三个大分类
	 *
	 * @param t_list
	 */
	private SelectCourseType.CourseCatogry[] refreshCatogry(List<SelectCourseType.CourseCatogry> t_list) {
		// The result uses fixed slots: 0 is the exam category, 1 is work and 2 is life, matched by
		// name. Other names are ignored. A slot whose name was not found stays null.
		SelectCourseType.CourseCatogry[] catogries = new SelectCourseType.CourseCatogry[3];
		// For duplicate names the last match wins. Each entry needs a non-null name, since equals
		// is called on it.
		for (int i = 0; i < t_list.size(); i++) {
			if (t_list.get(i).name.equals("考试")) {
				catogries[0] = t_list.get(i);
			} else if (t_list.get(i).name.equals("工作")) {
				catogries[1] = t_list.get(i);
			} else if (t_list.get(i).name.equals("生活")) {
				catogries[2] = t_list.get(i);
			}
		}
		return catogries;
	}

	/**
	 * 请求type,获取所有类型大分类
	 */
	private String getTypeUrl(int type) {
		// Builds the request for a center's top categories: kc_types selects the center and tid=0
		// the root.
		return "http://api.courses.example/getval_utf8?" + "Action="
				+ "GetCourseTypesList" + "&" + "kc_types=" + type + "&"
				+ "tid=0";
	}

	/**
	 * 请求type,获取子分类
	 */
	private String getTypeChildUrl(int type, int id) {
		// Same request as getTypeUrl but with tid set to a category id, so it returns that
		// category's children; for example type 2 and id 15 give kc_types=2&tid=15.
		return "http://api.courses.example/getval_utf8?" + "Action="
				+ "GetCourseTypesList" + "&" + "kc_types=" + type + "&"
				+ "tid=" + id;
	}

	@Override
	public void onClick(View v) {
		// Popup button cases call pop.dismiss(), so they are only reachable after showMorePop has
		// created pop.
		switch (v.getId()) {
		case R.id.btn_select_search:
			// Search waits for the first response, since it passes the current center's kc_types
			// as "search_type".
			if (parentType != null) {
				Intent intent = new Intent(ct, SearchActivity.class);
				intent.putExtra("search_type", parentType.kc_types);
				startActivity(intent);
			}
			break;
		case R.id.btn_select_more:// 课程分类
			showMorePop(btn_select_more);
			break;
		case R.id.btn_select_exam:
			// index moves even when the slot is null; the check after the switch then moves the
			// highlight at once, while for a non-null slot threeButtonChange moves it again when
			// its response comes.
			if (index != 0) {
				if (mCourseTypes != null && mCourseTypes[0] != null) {
					threeButtonChange(mCourseTypes[0]);
				}
				index = 0;
			}
			break;
		case R.id.btn_select_work:
			if (index != 1) {
				if (mCourseTypes != null && mCourseTypes[1] != null) {
					threeButtonChange(mCourseTypes[1]);
				}
				index = 1;
			}
			break;
		case R.id.btn_select_life:
			if (index != 2) {
				if (mCourseTypes != null && mCourseTypes[2] != null) {
					threeButtonChange(mCourseTypes[2]);
				}
				index = 2;
			}
			break;
		case R.id.btn_video:
			// Picking the center already showing does nothing but close the popup.
			if (parentType != null && parentType.kc_types != 0) {
				tv_select_course.setText("视频中心");
				changeParentCatogry(0);
			}
			pop.dismiss();
			break;
		case R.id.btn_audio:
			if (parentType != null && parentType.kc_types != 1) {
				tv_select_course.setText("音频中心");
				changeParentCatogry(1);
			}
			pop.dismiss();
			break;
		case R.id.btn_readbook:
			if (parentType != null && parentType.kc_types != 2) {
				tv_select_course.setText("读书中心");
				changeParentCatogry(2);
			}
			pop.dismiss();
			break;
		case R.id.btn_article:
			if (parentType != null && parentType.kc_types != 3) {
				tv_select_course.setText("文章中心");
				changeParentCatogry(3);
			}
			pop.dismiss();
			break;
		default:
			break;
		}
		// For popup picks, index is only reset inside changeParentCatogry's callback, so this
		// check usually sees no change; the highlight then moves in threeButtonChange's callback.
		if (currentIndex != index) {
			topButtons[currentIndex].setSelected(false);
			topButtons[index].setSelected(true);
			currentIndex = index;
		}

	}

	/**
	 * 改变大类
	 *
	 * @param type
	 */
	private void changeParentCatogry(final int type) {
		// Reloads the top categories of the new center and falls back to slot 0. If that slot is
		// null, no child request is sent and the list and grid keep what they showed.
		HttpUtils sendGetType = new HttpUtils();
		sendGetType.sendGet(context, getTypeUrl(type), SelectCourseType.class,
				sendGetType.new HttpCallBack() {

					@Override
					public void LoadSuccess(Object result) {
						parentType = (SelectCourseType) result;
						List<SelectCourseType.CourseCatogry> list = parentType.t_list;
						mCourseTypes = refreshCatogry(list);
						index = 0;
						if (mCourseTypes[0] != null) {
							threeButtonChange(mCourseTypes[0]);
						}
					}
				});
	}

	/**
	 * 修改课程分类三个Button选中的状态及模式
	 *
	 */
	private void threeButtonChange(SelectCourseType.CourseCatogry courseCatogry) {
		final HttpUtils sendGetSon = new HttpUtils();
		// Sends the first request, which fills the left list with this category's children; the
		// grid is filled only after that.
		sendGetSon.sendGet(context,
				getTypeChildUrl(parentType.kc_types, courseCatogry.id),
				SelectCourseType.class, sendGetSon.new HttpCallBack() {

					@Override
					public void LoadSuccess(Object result) {
						c_courseType = (SelectCourseType) result;
						if (c_courseType != null) {
							t_list = c_courseType.t_list;
							// updateListView also puts the row highlight back on row 0.
							updateListView();

							// 默认时刷新右边列表 (no children: the grid empties too)
							if (t_list.isEmpty()) {
								// Assigning the empty child list empties the grid without another
								// request.
								gradViewList = t_list;
								updateGridView();
							} else {
								// As in initType, the grid shows the children of the first list
								// row.
								HttpUtils sendGet = new HttpUtils();
								sendGet.sendGet(context,
										getTypeChildUrl(
												parentType.kc_types,
												t_list.get(0).id),
										SelectCourseType.class,
										sendGetSon.new HttpCallBack() {

											@Override
											public void LoadSuccess(Object result) {
												gridViewList = (SelectCourseType) result;
												gradViewList = gridViewList.t_list;
												updateGridView();
											}
										});
							}

							// The highlight only moves once this slot's list has loaded.
							if (currentIndex != index) {
								topButtons[currentIndex].setSelected(false);
								topButtons[index].setSelected(true);
								currentIndex = index;
							}
						}

					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// The two views share this handler and are told apart by their ids.
		switch (parent.getId()) {
		case R.id.lv_courese_center:
			// 当点击左边列表时
			HttpUtils sendGetSon = new HttpUtils();
			// Fetches the tapped row's children; t_list must still match the list's rows for the
			// position to pick the right id.
			sendGetSon.sendGet(context,
					getTypeChildUrl(parentType.kc_types, t_list.get(position).id),
					SelectCourseType.class, sendGetSon.new HttpCallBack() {

						@Override
						public void LoadSuccess(Object result) {
							// The row highlight moves after the response even when the result is
							// null, but the grid only changes for a non-null one.
							gridViewList = (SelectCourseType) result;
							if (gridViewList != null) {
								gradViewList = gridViewList.t_list;
								updateGridView();
							}
							// 当请求网络完成，再改变左边模式
							selectCourseAdapter.changeSelected(position);
						}
					});
			break;
		case R.id.gv_select_course:
			// Center 0 (video) is the only one started for a result, with SELECT_TAG as its
			// request code; centers 1 to 3 use startActivity, and any other kc_types opens
			// nothing.
			if (parentType.kc_types == 0) {// 跳转到视频列表界面
				Intent i = new Intent(ct, ListVideoActivity.class);
				Bundle bundle = new Bundle();
				// Each target gets the same three extras: "type" (the center), "current_item" (the
				// tapped grid entry) and "leibie_course" (the grid's whole response).
				bundle.putInt("type", parentType.kc_types);
				bundle.putSerializable("current_item", gradViewList.get(position));
				bundle.putSerializable("leibie_course", gridViewList);
				i.putExtras(bundle);
				SelectCoursesFragment.this.startActivityForResult(i, SELECT_TAG);
			} else if (parentType.kc_types == 1) {
				Intent i = new Intent(ct, ListVoiceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", parentType.kc_types);
				bundle.putSerializable("current_item", gradViewList.get(position));
				bundle.putSerializable("leibie_course", gridViewList);
				i.putExtras(bundle);
				startActivity(i);
			} else if (parentType.kc_types == 3) {
				Intent i = new Intent(ct, ListArticleActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", parentType.kc_types);
				bundle.putSerializable("current_item", gradViewList.get(position));
				bundle.putSerializable("leibie_course", gridViewList);
				i.putExtras(bundle);
				startActivity(i);
			} else if (parentType.kc_types == 2) {
				Intent i = new Intent(ct, ListDushuActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", parentType.kc_types);
				bundle.putSerializable("current_item", gradViewList.get(position));
				bundle.putSerializable("leibie_course", gridViewList);
				i.putExtras(bundle);
				startActivity(i);
			}
			break;
		default:
			break;
		}

	}

	private void initClick(View view) {
		// topButtons order matches the slot numbers: 0 exam, 1 work, 2 life.
		topButtons = new Button[3];
		btn_select_more = (Button) view.findViewById(R.id.btn_select_more);
		btn_select_search = (Button) view.findViewById(R.id.btn_select_search);
		topButtons[0] = (Button) view.findViewById(R.id.btn_select_exam);
		topButtons[1] = (Button) view.findViewById(R.id.btn_select_work);
		topButtons[2] = (Button) view.findViewById(R.id.btn_select_life);
		ly_select_course_first = (LinearLayout) view
				.findViewById(R.id.ly_select_course_first);
		ly_select_course_third = (LinearLayout) view
				.findViewById(R.id.ly_select_course_third);
		btn_select_more.setOnClickListener(this);
		btn_select_search.setOnClickListener(this);
		topButtons[0].setOnClickListener(this);
		topButtons[1].setOnClickListener(this);
		topButtons[2].setOnClickListener(this);
		// Exam starts selected, which matches the initial index and currentIndex of 0.
		topButtons[0].setSelected(true);
		ly_select_course_first.setOnClickListener(this);
		ly_select_course_third.setOnClickListener(this);

	}

	/**
	 * 弹出更多课程分类pop
	 */
	private void showMorePop(View v) {
		// A new popup and view are built on each tap, and the pop field then points to the newest
		// one.
		View view = LayoutInflater.from(ct).inflate(
				R.layout.pop_select_courses, null);
		// The screen width and the height of 600 set here are replaced by setWidth and setHeight
		// below.
		pop = new PopupWindow(view, mScreenWidth, 600);
		btn_video = (Button) view.findViewById(R.id.btn_video);
		btn_audio = (Button) view.findViewById(R.id.btn_audio);
		btn_readbook = (Button) view.findViewById(R.id.btn_readbook);
		btn_article = (Button) view.findViewById(R.id.btn_article);

		btn_video.setOnClickListener(SelectCoursesFragment.this);
		btn_audio.setOnClickListener(SelectCoursesFragment.this);
		btn_readbook.setOnClickListener(SelectCoursesFragment.this);
		btn_article.setOnClickListener(SelectCoursesFragment.this);

		pop.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside the popup closes it and is consumed there.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					pop.dismiss();
					return true;
				}
				return false;
			}
		});
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setTouchable(true);
		// 设置允许在外点击消失
		pop.setFocusable(true);
		// Together with focusable, this lets a touch outside close the popup.
		pop.setOutsideTouchable(true);
		// 设置背景图片，不能在布局中设置，要通过代码来设置
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setAnimationStyle(R.style.MenuPop);// 添加进出动画
		// The negative y offset of 2dp pulls the popup up to overlap the anchor button's bottom
		// edge.
		pop.showAsDropDown(v, 0, -CommonUtil.dip2px(ct, 2));

	}

	/**
	 * Both XListView callbacks are empty, so pull-to-refresh and load-more do nothing here.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

}
