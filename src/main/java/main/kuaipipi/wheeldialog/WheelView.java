/*
 * Draws a fixed window of rows around currentItem and moves them by shifting scrollingOffset.
 * Drags and flings feed doScroll, which turns whole rows of offset into item changes, and justify
 * snaps the rest away when the gesture ends. Rows come from the adapter and are cached by index
 * until the adapter or its data changes. Changed listeners hear each item change, scroll listeners
 * one start and one finish per gesture, and click listeners taps on a row.
 */
package main.kuaipipi.wheeldialog;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import main.kuaipipi.util.KuaipipiUtil;

/**
 * A vertical wheel of an adapter's items with the current one centred. Dragging or flinging
 * scrolls it, and it settles on an item; a tap on an item selects it.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int ITEM_HEIGHT_DP = 40;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	/** How far the items are drawn below their place, in pixels. */
	private int scrollingOffset = 0;
	/**
	 * Keeps started and finished paired: set by the first drag or fling of a gesture and cleared
	 * only in justify.
	 */
	private boolean isScrolling = false;
	/**
	 * The scroller's last y, so each fling step applies only the distance moved since the previous
	 * step.
	 */
	private int lastScrollY;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	private final Paint linePaint = new Paint();
	private final List<View> itemViews = new ArrayList<View>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemViews.clear();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// One step is posted at a time on the main thread; when the scroller stops, justify
			// snaps to a row.
			if (more && !scroller.isFinished()) {
				post(this);
			} else {
				justify();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				removeCallbacks(flingStep);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the previous y minus the new y, so a finger moving down gives a
				// positive delta and moves the rows down.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				// The fling starts at 0, so the step delta starts from 0 too; the very wide bounds
				// leave stopping at the ends to doScroll.
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				post(flingStep);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Rows counted from the centre row: with a 500 px view and 100 px rows the centre
				// row starts at 200, so y 350 gives floor(1.5) = 1 and y 150 gives floor(-0.5) =
				// -1, where a cast would give 0.
				int shift = (int) Math.floor((e.getY() - (getHeight() - getItemHeight()) / 2f) / getItemHeight());
				int index = currentItem + shift;
				if (viewAdapter != null && index >= 0 && index < viewAdapter.getItemsCount()) {
					setCurrentItem(index);
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(WheelView.this, index);
					}
				}
				return true;
			}
		});
		scroller = new Scroller(context);
		linePaint.setColor(0xFF1E88E5);
		linePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		itemViews.clear();
		// Set directly, so changed listeners do not hear this reset.
		currentItem = 0;
		scrollingOffset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to the item, kept within the adapter's range; the changed listeners hear of a move.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Index 10 with 4 items selects 3, and -2 selects 0.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private int getItemHeight() {
		return KuaipipiUtil.dip2px(getContext(), ITEM_HEIGHT_DP);
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void doScroll(int delta) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int h = getItemHeight();
		int offset = scrollingOffset + delta;
		// Worked with 100 px rows at item 5: an offset of 250 gives target 3 and leaves 250 - 200
		// = 50, so the rows stay drawn 50 px low. Division truncates toward zero, so -250 gives
		// item 7 and leaves -50.
		int target = currentItem - offset / h;
		int last = viewAdapter.getItemsCount() - 1;
		target = Math.max(0, Math.min(target, last));
		offset -= (currentItem - target) * h;
		// setCurrentItem clears scrollingOffset, so the leftover is stored after it.
		setCurrentItem(target);
		// past either end the wheel gives at most half an item
		if (currentItem == 0) {
			offset = Math.min(offset, h / 2);
		}
		if (currentItem == last) {
			offset = Math.max(offset, -h / 2);
		}
		scrollingOffset = offset;
		invalidate();
	}

	/** Settles on the nearest item and ends the scrolling. */
	private void justify() {
		int h = getItemHeight();
		// More than half a row off moves one item: with 100 px rows, an offset of 60 goes to the
		// previous item and -60 to the next.
		if (Math.abs(scrollingOffset) > h / 2) {
			setCurrentItem(currentItem + (scrollingOffset > 0 ? -1 : 1));
		}
		scrollingOffset = 0;
		invalidate();
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			// Touches are consumed even when ignored, so the rest of the gesture keeps coming
			// here.
			return true;
		}
		// a drag that ends without a fling settles here; a fling settles when it stops
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null) {
			return;
		}
		int h = getItemHeight();
		int top = (getHeight() - h) / 2;
		// Three rows each side of the current one are drawn, one more than half of VISIBLE_ITEMS,
		// so a row sliding in at an edge during a scroll is already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= viewAdapter.getItemsCount()) {
				continue;
			}
			while (itemViews.size() <= index) {
				itemViews.add(null);
			}
			View item = viewAdapter.getItem(index, itemViews.get(index), null);
			itemViews.set(index, item);
			// Row views are not children of this view, so each is measured and laid out to one row
			// before drawing.
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			item.layout(0, 0, getWidth(), h);
			canvas.save();
			canvas.translate(0, top + i * h + scrollingOffset);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + h, getWidth(), top + h, linePaint);
	}
}
