package com.lorretec.live.view.channellist;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * 频道滚轮: a vertical column of VISIBLE_ITEMS rows from the adapter, centred on the current item
 * (the highlighted middle row). DPAD_UP/DPAD_DOWN move one item, wrapping when cyclic and stopping
 * at the ends otherwise; DPAD_CENTER/ENTER or a tap on a row chooses that item.
 */
public class WheelView extends LinearLayout {
	/** Rows on screen; odd, so that one row is the middle. */
	private static final int VISIBLE_ITEMS = 5;
	private static final int ROW_HEIGHT_DP = 48;

	private WheelViewAdapter viewAdapter = null;
	private int currentItem = 0;
	private boolean cyclic = false;
	private final List<OnWheelScrollListener> scrollListeners = new LinkedList<OnWheelScrollListener>();
	private final List<OnWheelSelectListener> selectListeners = new LinkedList<OnWheelSelectListener>();
	private final Paint centerPaint = new Paint();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			updateRows();
		}

		@Override
		public void onInvalidated() {
			updateRows();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		centerPaint.setColor(0x6633B5E5);
		int rowHeight = (int) (ROW_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			addView(new FrameLayout(context), new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
		}
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		viewAdapter.registerDataSetObserver(dataObserver);
		updateRows();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		updateRows();
	}

	public void setCurrentItem(int index) {
		currentItem = index;
		updateRows();
	}

	/** The wheel reports no scrolling states; the listener is only registered. */
	public void addStateListener(WheelStateListener listener) {
	}

	public void addScrollListener(OnWheelScrollListener listener) {
		scrollListeners.add(listener);
	}

	public void addSelectListener(OnWheelSelectListener listener) {
		selectListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * The item at position (which may lie before the first or after the last item), wrapped when
	 * cyclic; -1 when there is none.
	 */
	private int toItemIndex(int position, int count) {
		if (count <= 0) {
			return -1;
		}
		if (cyclic) {
			position %= count;
			return position < 0 ? position + count : position;
		}
		return (position >= 0 && position < count) ? position : -1;
	}

	/**
	 * Fills each row with the adapter's view of its item; rows with no item stay blank.
	 */
	private void updateRows() {
		int count = getItemsCount();
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			FrameLayout slot = (FrameLayout) getChildAt(i);
			View old = slot.getChildCount() > 0 ? slot.getChildAt(0) : null;
			int index = toItemIndex(currentItem + i - VISIBLE_ITEMS / 2, count);
			if (index < 0) {
				if (old != null) {
					old.setVisibility(INVISIBLE);
				}
				continue;
			}
			View row = viewAdapter.getView(index, old, slot);
			if (row != old) {
				slot.removeAllViews();
				slot.addView(row, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
			}
			row.setVisibility(VISIBLE);
		}
		invalidate();
	}

	/**
	 * Moves the current item by step; the listeners hear of the move only when it happens.
	 */
	private void moveBy(int step) {
		int count = getItemsCount();
		int next = currentItem + step;
		if (count <= 0 || (!cyclic && (next < 0 || next >= count))) {
			return;
		}
		next = toItemIndex(next, count);
		int old = currentItem;
		currentItem = next;
		updateRows();
		for (OnWheelScrollListener listener : scrollListeners) {
			listener.onScrolled(this, old, next);
		}
	}

	private void selectCurrentItem() {
		if (getItemsCount() <= 0) {
			return;
		}
		for (OnWheelSelectListener listener : selectListeners) {
			listener.onSelected(this, currentItem);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				moveBy(-1);
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				moveBy(1);
				return true;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				selectCurrentItem();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * A tap on a row that shows an item moves the wheel to it and chooses it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = 0; i < VISIBLE_ITEMS; i++) {
				View slot = getChildAt(i);
				if (event.getY() >= slot.getTop() && event.getY() < slot.getBottom()) {
					int step = i - VISIBLE_ITEMS / 2;
					if (toItemIndex(currentItem + step, getItemsCount()) >= 0) {
						if (step != 0) {
							moveBy(step);
						}
						selectCurrentItem();
					}
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		View center = getChildAt(VISIBLE_ITEMS / 2);
		canvas.drawRect(0, center.getTop(), getWidth(), center.getBottom(), centerPaint);
		super.dispatchDraw(canvas);
	}
}
