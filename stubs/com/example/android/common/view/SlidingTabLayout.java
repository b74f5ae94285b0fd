/* Stand-in for SlidingTabLayout, the sample tab strip that apps copy in from Google's Android samples (no registry
   serves it): a row of title tabs for a ViewPager, one per page (the adapter's getPageTitle), that scrolls with the
   pager and draws an indicator under the current tab and dividers between tabs. A tab click selects its page. As in
   the sample, setViewPager sets the strip's own listener on the pager, so the app gives its page listener to
   setOnPageChangeListener here, and the strip passes every page event on to it. */
package com.example.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {
	private final TabStrip tabStrip;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/** Colours of the indicator under the current tab, used in turn by tab position. */
	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.indicatorColors = colors;
		tabStrip.invalidate();
	}

	/** Colours of the dividers between tabs, used in turn by tab position. */
	public void setDividerColors(int... colors) {
		tabStrip.dividerColors = colors;
		tabStrip.invalidate();
	}

	/** The listener that gets the pager's page events (the strip sets its own listener on the pager). */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		tabStrip.removeAllViews();
		this.viewPager = viewPager;
		if (viewPager == null) {
			return;
		}
		viewPager.setOnPageChangeListener(new PagerListener());
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = createTab(adapter.getPageTitle(i));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SlidingTabLayout.this.viewPager.setCurrentItem(position);
				}
			});
			tabStrip.addView(tab);
		}
		tabStrip.select(viewPager.getCurrentItem(), 0f);
	}

	private TextView createTab(CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tab.setTypeface(Typeface.DEFAULT_BOLD);
		TypedValue background = new TypedValue();
		if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
			tab.setBackgroundResource(background.resourceId);
		}
		int padding = dp(16);
		tab.setPadding(padding, padding, padding, padding);
		return tab;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (viewPager != null) {
			scrollToTab(viewPager.getCurrentItem(), 0);
		}
	}

	/** Scrolls so that the tab (moved on by offset pixels) lies a little in from the left edge. */
	private void scrollToTab(int position, int offset) {
		View tab = tabStrip.getChildAt(position);
		if (tab == null) {
			return;
		}
		int x = tab.getLeft() + offset;
		if (position > 0 || offset > 0) {
			x -= dp(24);
		}
		scrollTo(x, 0);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class PagerListener implements ViewPager.OnPageChangeListener {
		private int scrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (position < tabStrip.getChildCount()) {
				tabStrip.select(position, positionOffset);
				View tab = tabStrip.getChildAt(position);
				scrollToTab(position, tab == null ? 0 : (int) (positionOffset * tab.getWidth()));
			}
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.select(position, 0f);
				scrollToTab(position, 0);
			}
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}
	}

	/** The row of tabs; draws the indicator under the selected tab (sliding towards the next one while the pager
	 *  scrolls), the dividers between tabs and a thin line along the bottom. */
	private static final class TabStrip extends LinearLayout {
		int[] indicatorColors = {0xFF33B5E5};
		int[] dividerColors = {0x20000000};
		private final Paint paint = new Paint();
		private final float density;
		private int selectedPosition;
		private float selectionOffset;

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
			density = getResources().getDisplayMetrics().density;
		}

		void select(int position, float offset) {
			selectedPosition = position;
			selectionOffset = offset;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setSelected(i == position);
				getChildAt(i).setAlpha(i == position ? 1f : 0.7f);
			}
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int height = getHeight();
			int count = getChildCount();
			paint.setColor(0x26000000);
			canvas.drawRect(0, height - density, getWidth(), height, paint);
			if (count == 0) {
				return;
			}
			View selected = getChildAt(Math.min(selectedPosition, count - 1));
			float left = selected.getLeft();
			float right = selected.getRight();
			int color = indicatorColors[selectedPosition % indicatorColors.length];
			if (selectionOffset > 0f && selectedPosition < count - 1) {
				View next = getChildAt(selectedPosition + 1);
				left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
				right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
			}
			paint.setColor(color);
			canvas.drawRect(left, height - 3 * density, right, height, paint);
			for (int i = 0; i < count - 1; i++) {
				View tab = getChildAt(i);
				paint.setColor(dividerColors[i % dividerColors.length]);
				canvas.drawRect(tab.getRight(), height / 4f, tab.getRight() + density, height * 3 / 4f, paint);
			}
		}
	}
}
