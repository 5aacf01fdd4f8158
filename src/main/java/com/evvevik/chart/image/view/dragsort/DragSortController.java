/*
 * Turns touch input on a DragSortListView into sort drags, swipes and swipe-to-dismiss animations.
 * onTouch feeds events to a GestureDetector. Its callbacks (onDown, onScroll, onLongPress,
 * onSingleTapUp) find the row under the drag handle, tap view or swipe view and call startDrag,
 * which hands the list a set of flags. During a list-driven swipe, a second detector passes flings
 * to FlingListener. When the list has not taken the gesture, onTouch itself translates and fades
 * the touched row and, on release, slides it out or back. The listener classes in this package
 * share state with it: swiping and swipeOffset with FlingListener, scrolling with
 * ScrollStateListener, and pendingAnimations, animatingViews and positionStates with the remove
 * and drop animation listeners.
 */
package com.evvevik.chart.image.view.dragsort;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.evvevik.chart.image.view.DragSortListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class DragSortController extends FloatViewManager implements GestureDetector.OnGestureListener, View.OnTouchListener {
	/**
	 * Pairs a row view with its list position for the height phase after a dismiss; compareTo
	 * orders by descending position, so positions 3 and 7 sort as 7, 3.
	 */
	final class PositionedView implements Comparable<PositionedView> {
		public View view;
		public int position;

		public PositionedView(final int position, final View view) {
			this.position = position;
			this.view = view;
		}

		@Override
		public final int compareTo(PositionedView other) {
			return other.position - position;
		}
	}
	
	
	public interface DragCallback {
	}
	
	public interface SwipeCallback {
	}
	
	
	DragSortListView listView2;
	/**
	 * Scaled touch slop that onTouch uses to decide when a horizontal move becomes a manual row
	 * swipe; slopDistance holds the same value for onScroll.
	 */
	private int touchSlop;
	/**
	 * Fling speed bounds in pixels per second, matching computeCurrentVelocity(1000) in the
	 * release branch of onTouch.
	 */
	private int minFlingVelocity;
	private int maxFlingVelocity;
	
	
	/**
	 * Screen x of the press that began a manual row swipe; deltaX in onTouch is measured from it.
	 */
	private float downRawX;
	/**
	 * Press coordinates in list space, recorded on every ACTION_DOWN; onLongPress uses them for
	 * the offset inside the row.
	 */
	private int downX;
	private int downY;
	/**
	 * Row under the finger at ACTION_DOWN and its list position, cleared together with
	 * velocityTracker on release.
	 */
	private View dragView;
	private int dragPosition;
	
	/**
	 * Horizontal float-view position reported through moveFloatView while the list swipes a row;
	 * onTouch and FlingListener compare it with fractions of the list width.
	 */
	int swipeOffset;
	/**
	 * Set when a down lands on a row; MOVE and UP skip the manual swipe while it is null.
	 */
	private VelocityTracker velocityTracker;
	/**
	 * Cleared by onScroll when a touch on a swipe view first moves vertically past the slop, so
	 * that gesture can no longer become a swipe; onDown sets it again.
	 */
	private boolean swipeAllowed;
	DragCallback dragCallback;
	SwipeCallback swipeCallback;
	
	
	/**
	 * True once the manual swipe has passed touchSlop; from then on MOVE translates the row and
	 * consumes the event.
	 */
	private boolean dragging;
	/**
	 * Starts at 1; onTouch replaces any value under 2 with the list width, so it keeps being
	 * refreshed until the list reports a real width.
	 */
	private int viewWidth = 1;
	
	
	/**
	 * Rows in the height animation after a dismiss, added by RemoveAnimationListener and sorted,
	 * then cleared, by DropAnimationListener.
	 */
	List<PositionedView> animatingViews = new ArrayList<PositionedView>();
	/**
	 * Number of dismiss animations started in onTouch; DropAnimationListener decrements it and
	 * resets the rows only when it reaches zero.
	 */
	int pendingAnimations = 0;
	
	/**
	 * RemoveAnimationListener reads this map when a dismiss animation ends. Positions with no true
	 * entry slide back into place.
	 */
	ConcurrentHashMap<Integer, Boolean> positionStates = new ConcurrentHashMap<Integer, Boolean>();

	/**
	 * Platform short animation time in milliseconds, used for every slide, fade and height
	 * animation here.
	 */
	long animationDuration;

	/**
	 * True only while the list is in touch scroll, as set by ScrollStateListener; a down or move
	 * during it starts no manual swipe.
	 */
	boolean scrolling;		
	

	/**
	 * 0 starts a sort drag on press, 1 when the touch moves vertically past the slop, 2 on long
	 * press; onScroll also allows horizontal swipes for any value other than 0.
	 */
	private int dragMode = 0;
	private boolean sortEnabled = true;
	boolean swipeEnabled = false;
	boolean swiping = false;
	
	private int dragHandleId;
	private int tapViewId;
	private int swipeViewId;
	/**
	 * 0 lets a single tap on the tap view remove its row when swiping is enabled; 1 lets a touch
	 * on the swipe view start a swipe.
	 */
	private int touchMode;
	private GestureDetector longPressDetector;

	private GestureDetector gestureDetector;
	private int slopDistance;
	/**
	 * List positions counting headers, or INVALID_POSITION when onDown found no matching view.
	 */
	private int downPosition = -1;
	private int swipePosition = -1;
	private int tapPosition = -1;
	private int itemTop;
	private int itemLeft;	
	/**
	 * Reusable buffer for getLocationOnScreen in pointToItemPosition.
	 */
	private int[] location = new int[2];
	
	/**
	 * Fling speed in pixels per second that FlingListener requires before ending a swipe.
	 */
	float flingThreshold = 500.0F;

	/**
	 * Result of the last startDrag; while true the list owns the gesture, so onScroll starts
	 * nothing and onTouch skips its manual swipe. Cleared on up or cancel.
	 */
	private boolean sortHandled = false;
	
	private GestureDetector.OnGestureListener flingListener = new FlingListener(this);
	
	public DragSortController(final DragSortListView listView,
							final int dragHandleId, 
							final int dragInitMode, 
							final int touchMode, 
							final int tapViewId, 
							final int swipeViewId) {
		super(listView);
		
		this.listView2 = listView;
		final ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationDuration = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		// Delivers this class's own OnGestureListener callbacks.
		gestureDetector = new GestureDetector(listView.getContext(), this);
		longPressDetector = new GestureDetector(listView.getContext(), flingListener);
		// This detector drives FlingListener; long press is off on it so only its fling callback
		// matters.
		longPressDetector.setIsLongpressEnabled(false);
		
		this.slopDistance = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();               
        this.dragHandleId = dragHandleId;
        this.tapViewId = tapViewId;
        this.swipeViewId = swipeViewId;
        this.touchMode = touchMode;
        this.dragMode = dragInitMode;
	}
	
	public final void setSortEnabled(final boolean enabled) {
		sortEnabled = enabled;
	}
	
	public final void setSwipeEnabled(final boolean enabled) {
		swipeEnabled = enabled;
	}
	
	private boolean startDrag(final int position, final int deltaX, final int deltaY)
	{
		// sortEnabled without swiping gives 12, swipeEnabled while swiping gives 3, and any other
		// combination gives 0.
		int flags = 0;
		// 12 are the flags for sorting, 1 | 2 the flags for swiping
		if (sortEnabled && !swiping)
		{
			flags |= 12;
		}
		if (swipeEnabled && swiping)
		{
			flags |= 1 | 2;
		}
		// Positions here count header rows and the list expects them without, so with one header
		// position 4 becomes 3.
		sortHandled = listView2.startDrag(position - listView2.getHeaderViewsCount(), flags, deltaX, deltaY);
		return sortHandled;
	}
	
	/**
	 * Returns a new listener on each call; it must be registered on the list for scrolling to be
	 * tracked.
	 */
	public final AbsListView.OnScrollListener getScrollListener()
	{
		return new ScrollStateListener(this);
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		boolean handled = false;
		// Flings reach FlingListener only during a list-driven swipe.
		if (swipeEnabled && swiping) {
			longPressDetector.onTouchEvent(e);
		}
		// Events are handled here only while the list allows drags and is not already dragging;
		// once its drag starts, the list handles the rest.
		if (listView2.isDragEnabled() && !listView2.isDragging()) {
			gestureDetector.onTouchEvent(e);
			
			switch (e.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) e.getX();
				downY = (int) e.getY();
				break;
			case MotionEvent.ACTION_UP:
				// Releasing a swipe past half the list width ends it with zero velocity, e.g.
				// width 800 gives a threshold of 400, which an offset of -450 passes.
				if (swipeEnabled && swiping) {
					int threshold = listView2.getWidth() / 2;
					if ((swipeOffset >= 0 ? swipeOffset : -swipeOffset) > threshold) {
						listView2.stopDragWithVelocity(0.0F);
					}
				}
			// UP falls through into CANCEL, so both clear swiping and sortHandled.
			case MotionEvent.ACTION_CANCEL:
				swiping = false;
				sortHandled = false;
				break;
			}
			// Because UP has just cleared sortHandled, a release always reaches this branch and
			// can finish a manual swipe.
			if (!sortHandled) {
				final DragSortListView listView = listView2;
				if (viewWidth < 2) {
					viewWidth = listView.getWidth();
				}
				switch (e.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					if (!scrolling) {
						int x = (int) e.getRawX();
						int y = (int) e.getRawY();
						Rect rect = new Rect();
						int childCount = listView.getChildCount();
						int[] listViewCoordinates = new int[2];
						listView.getLocationOnScreen(listViewCoordinates);
						int j;
						// Child hit rects are in list coordinates, so the raw screen point is
						// shifted by the list's screen origin before the test.
						for (j = 0; j < childCount; j++) {
							View child = listView.getChildAt(j);
							child.getHitRect(rect);
							if (rect.contains(x - listViewCoordinates[0], y
									- listViewCoordinates[1])) {
								dragView = child;
								break;
							}
						}
						if (dragView != null) {
							downRawX = e.getRawX();
							dragPosition = listView.getPositionForView(dragView);

							velocityTracker = VelocityTracker.obtain();
							velocityTracker.addMovement(e);
						}
						// Hands the down to v's own onTouchEvent so its normal handling still
						// starts, and reports the event as consumed.
						v.onTouchEvent(e);
						handled = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (velocityTracker != null) {
						float deltaX = e.getRawX() - downRawX;
						velocityTracker.addMovement(e);
						velocityTracker.computeCurrentVelocity(1000);
						float velocityX = Math.abs(velocityTracker.getXVelocity());
						float velocityY = Math.abs(velocityTracker.getYVelocity());
						boolean dismiss = false;
						boolean dismissRight = false;
						// A drag past half the width dismisses toward its side, e.g. width 800 and
						// deltaX 420 goes right; otherwise a fling dismisses when the x speed lies
						// within the platform bounds and exceeds the y speed, with the sign of the
						// x velocity choosing the side.
						if (Math.abs(deltaX) > viewWidth / 2) {
							dismiss = true;
							dismissRight = deltaX > 0;
						} else if (minFlingVelocity <= velocityX
								&& velocityX <= maxFlingVelocity
								&& velocityY < velocityX) {
							dismiss = true;
							dismissRight = velocityTracker.getXVelocity() > 0;
						}
						if (dismiss) {
							final View downView = dragView;
							final int downPosition2 = dragPosition;
							// Counted before the slide starts; when the slide ends,
							// RemoveAnimationListener runs the height phase for this row.
							pendingAnimations++;
							ViewPropertyAnimator.animate(dragView)
									.translationX((float) (
											dismissRight ? viewWidth : -viewWidth))
									.alpha(0.0F).setDuration(animationDuration)
									.setListener(new RemoveAnimationListener(this,
													downPosition2, downView));
						} else {
							// Not dismissed: the row slides and fades back, with no listener, so
							// no removal runs when it ends.
							ViewPropertyAnimator.animate(dragView).translationX(0.0F).alpha(1.0F)
									.setDuration(animationDuration)
									.setListener((Animator.AnimatorListener) null);
						}
						// The tracker goes back to the pool and the per-row state is reset, so the
						// next down starts fresh.
						velocityTracker.recycle();
						velocityTracker = null;
						downRawX = 0;
						dragView = null;
						dragPosition = DragSortListView.INVALID_POSITION;
						dragging = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (velocityTracker == null || scrolling) {
						break;
					}
					velocityTracker.addMovement(e);
					float deltaX = e.getRawX() - downRawX;
					// Past touchSlop the swipe claims the gesture: parents may no longer
					// intercept, and a cancel copy stops the list's own press or scroll handling.
					if (Math.abs(deltaX) > touchSlop) {
						dragging = true;
						listView.requestDisallowInterceptTouchEvent(true);
						MotionEvent cancelEvent = MotionEvent.obtain(e);
						cancelEvent.setAction(MotionEvent.ACTION_CANCEL
								| (e.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
						listView.onTouchEvent(cancelEvent);
					}
					if (dragging) {
						ViewHelper.setTranslationX(dragView, deltaX);
						// Alpha is 1 - 2*|deltaX|/viewWidth clamped to 0..1, e.g. width 800 and
						// deltaX 200 gives 0.5, and 400 or more gives 0.
						ViewHelper.setAlpha(
								dragView,
								Math.max(
										0.0F,
										Math.min(
												1.0F,
												1.0F - 2.0F
														* Math.abs(deltaX)
														/ viewWidth)));
						handled = true;
					}
					break;
				}
			}
		}
		return handled;
	}
	
	
	@Override
	public final void moveFloatView(Point point)
	{
		// Only records the float view's x as swipeOffset during a swipe; nothing is moved here.
		if(swipeEnabled && swiping)
		{
			swipeOffset = point.x;
		}
		
	}
	
	/**
	 * Returns the list position under the event only for a row that is neither header nor footer
	 * and whose viewId child strictly contains the raw point (the whole row when viewId is 0). For
	 * example, 1 header, 1 footer and a count of 10 allow positions 1 to 8. On success it also
	 * stores the row's left and top for drag offsets.
	 */
	private int pointToItemPosition(final MotionEvent event, final int viewId)
	{
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int position = listView2.pointToPosition(x, y);		
		final int headerCount = listView2.getHeaderViewsCount();
		final int footerCount = listView2.getFooterViewsCount();
		final int count = listView2.getCount();
		if(position != DragSortListView.INVALID_POSITION && position >= headerCount && position < count - footerCount) {
			// The child index is the position minus the first visible position.
			final View item = listView2.getChildAt(position - listView2.getFirstVisiblePosition());
			final int rawX = (int) event.getRawX();
			final int rawY = (int) event.getRawY();
			View view = null;
			if(viewId == 0) {
				view = item;
			} else {
				view = item.findViewById(viewId);
			}
			if(view != null) 
			{
				view.getLocationOnScreen(location);
				
				if(rawX > location[0] && rawY > location[1] && rawX < location[0] + view.getWidth() && rawY < location[1] + view.getHeight()) 
				{
					itemLeft = item.getLeft();
					itemTop = item.getTop();
					return position;
				}
			}
		}
		return DragSortListView.INVALID_POSITION;
	}
	
	@Override
	public final boolean onDown(MotionEvent event) {
		// A tap target is recorded only in tap-remove mode.
		if(swipeEnabled && touchMode == 0) {
			tapPosition = pointToItemPosition(event, tapViewId);
		}
		downPosition = pointToItemPosition(event, dragHandleId);
		// In mode 0 the drag starts on press, offset by where the finger sits inside the row.
		if(downPosition != DragSortListView.INVALID_POSITION && dragMode == 0) {
			startDrag(downPosition, (int)event.getX() - itemLeft, (int)event.getY() - itemTop);
		}
		// Swipe state resets for each gesture; a swipe position exists only in touch mode 1.
		swiping = false;
		swipeAllowed = true;
		swipeOffset = 0;
		swipePosition = touchMode == 1? pointToItemPosition(event, swipeViewId) : DragSortListView.INVALID_POSITION;
		// Returning true keeps the detector delivering scroll, long press and tap callbacks for
		// this gesture.
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent event0, MotionEvent event1, float velocityX, float velocityY) {
		// Flings during a swipe are handled by FlingListener on the other detector.
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent event) {
		if(downPosition != DragSortListView.INVALID_POSITION && dragMode == 2) {
			listView2.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			// Uses the down point recorded in onTouch for the offset inside the row.
			startDrag(downPosition, downX - itemLeft, downY - itemTop);
		}
		
	}

	@Override
	public final boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
		int x0 = (int)downEvent.getX();
		int y0 = (int)downEvent.getY();
		int x1 = (int)moveEvent.getX();
		int y1 = (int)moveEvent.getY();
		// Offset of the current point inside the row, from the left and top that
		// pointToItemPosition saved.
		final int deltaX = x1 - itemLeft;
		final int deltaY = y1 - itemTop;
		if(swipeAllowed && !sortHandled && (downPosition != DragSortListView.INVALID_POSITION 
				||  swipePosition != DragSortListView.INVALID_POSITION)) {
			if(downPosition != DragSortListView.INVALID_POSITION) {//drag and swipe
				// With a handle pressed, mode 1 starts a sort once vertical travel passes the
				// slop; horizontal travel in modes 1 or 2 starts a swipe on swipePosition instead.
				if(dragMode == 1 && Math.abs(y1 - y0) > slopDistance && sortEnabled) {
					startDrag(downPosition, deltaX, deltaY);
				} else if (dragMode != 0 && Math.abs(x1 - x0) > slopDistance && swipeEnabled) {
					swiping = true;
					startDrag(swipePosition, deltaX, deltaY);
				}
			} else if (swipePosition != DragSortListView.INVALID_POSITION) {
				// Without a handle, horizontal travel first starts a swipe, while vertical travel
				// first rules out a swipe for the rest of this gesture.
				if((Math.abs(x1 - x0) > slopDistance && swipeEnabled)) {
					swiping = true;
					startDrag(swipePosition, deltaX, deltaY);
				} else if (Math.abs(y1 - y0) > slopDistance) {
					swipeAllowed = false;
				}
			}
		}
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent event) {
		
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		// A tap in tap-remove mode removes the row that onDown recorded, with headers subtracted.
		if(swipeEnabled && touchMode == 0 && tapPosition != DragSortListView.INVALID_POSITION)
		{
			listView2.removeItem(tapPosition - listView2.getHeaderViewsCount());
		}
		return true;
	}

}
