package com.bradador.view;

/**
 * Only the scroll listener MyCoursesFragment implements: no layout or code creates the view.
 */
public class MyScrollView {

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}
}
