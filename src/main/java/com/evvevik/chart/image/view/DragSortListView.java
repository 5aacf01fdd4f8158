/*
 * Extends ListView with dragging inside the list. startDrag hides the chosen row and keeps a
 * measured picture of it, onTouchEvent moves that picture and scrolls near the edges, and drop
 * either removes the row or moves it in the adapter. The public methods take adapter positions,
 * while the ListView calls they make use list positions that count headers. dragState, srcPos and
 * floatView together mark an active drag, and endDrag resets all three and shows every child
 * again.
 */
package com.evvevik.chart.image.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evvevik.chart.image.view.dragsort.DragSortController;

/**
 * ListView whose rows can be dragged to a new place. After prepare(), a long press on a row lifts
 * a picture of it (DragSortController makes it); the picture follows the finger and the row moves
 * to where it is dropped. A drag that moves sideways (swipe flags) removes the row when dropped
 * more than half the list width away. Rows are moved and removed in the ArrayAdapter set with
 * setAdapter; the checked row of a single-choice list moves with its item.
 */
public class DragSortListView extends ListView {

	/** Maps how far the finger is inside the top or bottom quarter to a scroll distance. */
	public interface FloatScaler {
		/**
		 * Gets the number of pixels the finger is inside an edge quarter; the result, cast to int,
		 * is the scroll distance for that move event.
		 */
		float scale(float value);
	}

	/** 0 when idle, 4 while a row is dragged. */
	int dragState = 0;
	/** Scroll distance per pixel the finger is inside an edge quarter, per move event. */
	float scaleFactor = 0.5f;

	/**
	 * Null until prepare runs; isDragEnabled and startDrag both test it.
	 */
	private DragSortController controller = null;
	private FloatScaler scrollScaler = null;
	/**
	 * Wraps the adapter that setAdapter received. It is null when no adapter is set, which also
	 * makes startDrag refuse.
	 */
	private DragSortAdapter wrapper = null;

	private View floatView = null;
	/**
	 * Bits 1 and 2 (mask 3) allow sideways motion; bits 4 and 8 (mask 12) allow vertical motion
	 * and edge scrolling.
	 */
	private int dragFlags = 0;
	/**
	 * Adapter position of the lifted row, or INVALID_POSITION when no drag is running.
	 */
	private int srcPos = INVALID_POSITION;
	/**
	 * The row's left edge at lift time; floatX minus this value is the sideways travel that drop
	 * tests.
	 */
	private int floatLeft = 0;
	private int floatX = 0;
	private int floatY = 0;
	/**
	 * The touch point inside the row is subtracted from the finger position, so the picture keeps
	 * the grip it was lifted by.
	 */
	private int touchOffsetX = 0;
	private int touchOffsetY = 0;
	/**
	 * Reused on every move, so dragging creates no new Point per event.
	 */
	private final Point floatPoint = new Point();

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Installs the touch handling: a long press anywhere on a row starts a sort drag.
	 */
	public final void prepare() {
		// The controller becomes both the touch listener and the scroll listener.
		controller = new DragSortController(this, 0, 2, 1, 0, 0);
		setOnTouchListener(controller);
		setOnScrollListener(controller.getScrollListener());
		scrollScaler = new ScaleMapper(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter clears the wrapper, and startDrag then refuses until a new adapter is
		// set.
		if (adapter == null) {
			wrapper = null;
			super.setAdapter(null);
			return;
		}
		wrapper = new DragSortAdapter(adapter);
		wrapper.registerDataSetObserver(new DragStateObserver(this));
		super.setAdapter(wrapper);
	}

	public final boolean isDragEnabled() {
		return controller != null;
	}

	public final boolean isDragging() {
		return dragState == 4;
	}

	/**
	 * Lifts the row at position (not counting headers). flags: 1|2 let the picture move sideways,
	 * 4|8 up and down. deltaX and deltaY are the touch point inside the row.
	 */
	public final boolean startDrag(int position, int flags, int deltaX, int deltaY) {
		// Refuses when sorting is not prepared, a drag is already running, no direction is
		// allowed, or the position lies outside the adapter.
		if (controller == null || dragState != 0 || flags == 0 || position < 0 || wrapper == null
				|| position >= wrapper.getCount()) {
			return false;
		}
		// Turns the position into a child index: with 1 header, position 5 and first visible
		// position 3, the row is child 3. A row that is off screen gives null, and the drag is
		// refused.
		View row = getChildAt(getHeaderViewsCount() + position - getFirstVisiblePosition());
		View picture = controller.createFloatView(position);
		if (row == null || picture == null) {
			return false;
		}
		// The picture is not in the view tree, so it is measured and laid out here at the exact
		// size of its layout params, which createFloatView must set; dispatchDraw then draws it at
		// that size.
		ViewGroup.LayoutParams lp = picture.getLayoutParams();
		picture.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
		picture.layout(0, 0, lp.width, lp.height);
		floatView = picture;
		dragFlags = flags;
		srcPos = position;
		floatLeft = row.getLeft();
		floatX = row.getLeft();
		floatY = row.getTop();
		touchOffsetX = deltaX;
		touchOffsetY = deltaY;
		dragState = 4;
		// The row is hidden so the picture appears to be the row itself; getView keeps it hidden
		// if the list rebinds it.
		row.setVisibility(View.INVISIBLE);
		invalidate();
		return true;
	}

	/** Ends a drag by removing the dragged row, as a fling does. */
	public final void stopDragWithVelocity(float velocityX) {
		if (dragState == 4) {
			// srcPos is saved first because endDrag resets it to INVALID_POSITION.
			int position = srcPos;
			endDrag();
			removeItem(position);
		}
	}

	/** Drops a drag and leaves the rows as they were. */
	public final void cancelDrag() {
		if (dragState == 4) {
			endDrag();
		}
	}

	/** Removes the row at position (not counting headers) from the adapter. */
	public final void removeItem(int position) {
		if (wrapper != null && position >= 0 && position < wrapper.getCount()) {
			// Checked positions count headers. With 1 header and list position 4 checked, removing
			// position 1 (row 2) moves the check to 3. Removing the checked row clears the check,
			// and INVALID_POSITION, meaning no check, stays as it is.
			int checked = getCheckedItemPosition();
			wrapper.removeItem(position);
			int row = position + getHeaderViewsCount();
			if (checked == row) {
				clearChoices();
			} else if (checked > row) {
				setItemChecked(checked - 1, true);
			}
		}
	}

	private void endDrag() {
		dragState = 0;
		if (floatView != null) {
			controller.destroyFloatView(floatView);
			floatView = null;
		}
		srcPos = INVALID_POSITION;
		// Every child is shown again, because startDrag and getView may have hidden recycled
		// views.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.VISIBLE);
		}
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a drag runs, the list takes every event from its rows, so the drag keeps receiving
		// moves.
		if (dragState == 4) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragState != 4) {
			return super.onTouchEvent(ev);
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			moveFloat(x, y);
			break;
		case MotionEvent.ACTION_UP:
			// The last move is applied first, so the drop uses the finger's final place.
			moveFloat(x, y);
			drop(y);
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelDrag();
			break;
		default:
			break;
		}
		// Consumes every event during a drag, including the actions ignored above.
		return true;
	}

	private void moveFloat(int x, int y) {
		// Only the allowed axes follow the finger; the other coordinate stays where the row was.
		if ((dragFlags & 3) != 0) {
			floatX = x - touchOffsetX;
		}
		if ((dragFlags & 12) != 0) {
			floatY = y - touchOffsetY;
		}
		// x is passed relative to the row's left edge, and y in list coordinates.
		floatPoint.set(floatX - floatLeft, floatY);
		controller.moveFloatView(floatPoint);
		// Each edge zone is a quarter of the height. At 800 px the edge is 200, so a finger at y
		// 150 scrolls up by scale(50) and a finger at y 700 scrolls down by scale(100).
		int edge = getHeight() / 4;
		if ((dragFlags & 12) != 0 && edge > 0) {
			if (y < edge) {
				smoothScrollBy(-(int) scrollScaler.scale(edge - y), 0);
			} else if (y > getHeight() - edge) {
				smoothScrollBy((int) scrollScaler.scale(y - (getHeight() - edge)), 0);
			}
		}
		invalidate();
	}

	private void drop(int y) {
		int from = srcPos;
		// Sideways travel beyond half the width removes the row: in a 600 px list, 301 px away
		// removes it and 300 px does not.
		if ((dragFlags & 3) != 0 && Math.abs(floatX - floatLeft) > getWidth() / 2) {
			endDrag();
			removeItem(from);
			return;
		}
		int to = from;
		if ((dragFlags & 12) != 0) {
			// The target row is the one under the picture's vertical middle, taken at the
			// horizontal centre of the list.
			int middle = floatY + (floatView != null ? floatView.getHeight() / 2 : 0);
			int row = pointToPosition(getWidth() / 2, middle);
			// When the middle falls in no row, a point above the top maps to the first visible row
			// and any other point to the last visible row.
			if (row == INVALID_POSITION) {
				row = middle < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
			}
			// Header rows are subtracted and the result is clamped to the adapter, so a drop on a
			// header lands at position 0.
			to = Math.max(0, Math.min(wrapper.getCount() - 1, row - getHeaderViewsCount()));
		}
		// The drag ends before the move, so every row rebound by the move is visible.
		endDrag();
		if (to != from) {
			// Here checked is an adapter position. With nothing checked it is negative and never
			// falls in the range.
			int checked = getCheckedItemPosition() - getHeaderViewsCount();
			wrapper.moveItem(from, to);
			// The moved item keeps its check, and a checked item between the two ends shifts one
			// step the other way: moving 2 to 5 takes a check at 4 to 3, and moving 5 to 2 takes a
			// check at 3 to 4.
			if (checked == from) {
				setItemChecked(to + getHeaderViewsCount(), true);
			} else if (checked >= Math.min(from, to) && checked <= Math.max(from, to)) {
				setItemChecked(checked + (from < to ? -1 : 1) + getHeaderViewsCount(), true);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so the picture lies on top; save and restore stop the
		// translation from reaching later drawing.
		if (floatView != null) {
			canvas.save();
			canvas.translate(floatX, floatY);
			floatView.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Wraps the adapter given to setAdapter, passes its change events on, and moves or removes
	 * its items when it is an ArrayAdapter.
	 */
	public final class DragSortAdapter extends BaseAdapter {

		private final ListAdapter adapter;

		DragSortAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new AdapterObserver(this));
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		final void moveItem(int from, int to) {
			// Adapters other than ArrayAdapter are left unchanged, though the drop still ends the
			// drag.
			if (adapter instanceof ArrayAdapter) {
				ArrayAdapter items = (ArrayAdapter) adapter;
				Object item = items.getItem(from);
				// Notifying is switched off so that remove and insert together cause one change
				// event. ArrayAdapter's notifyDataSetChanged sends that event and also switches
				// notifying back on for later changes.
				items.setNotifyOnChange(false);
				items.remove(item);
				items.insert(item, to);
				items.notifyDataSetChanged();
			}
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		final void removeItem(int position) {
			if (adapter instanceof ArrayAdapter) {
				ArrayAdapter items = (ArrayAdapter) adapter;
				// With notifying on, observers hear of the removal at once, before removeItem in
				// the list adjusts the check.
				items.remove(items.getItem(position));
			}
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = adapter.getView(position, convertView, parent);
			// Recycled views are reset here: the lifted row stays hidden while the list rebinds
			// during a drag, and every other row is shown.
			view.setVisibility(dragState == 4 && position == srcPos ? View.INVISIBLE : View.VISIBLE);
			return view;
		}
	}
}
