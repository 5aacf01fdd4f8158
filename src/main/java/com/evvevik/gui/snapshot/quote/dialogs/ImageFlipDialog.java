/*
 * Shows up to three chart images for one symbol in a ViewFlipper and lets vertical swipes flip
 * between them. Each load runs a ChartImageLoader on its own thread for the current imageType. The
 * loader reports through a ResultHandler built for that type and through the caller's error
 * handler. onImageLoaded places the drawable in the view that owns the type and drops the loader
 * references. onCreate starts the first load, each long swipe starts another, and onStop stops the
 * current loader if one is held. The portfolio flag picks the layout, the swipe mapping and the
 * padding; the flipped flag picks between the two type values that share a view.
 */
package com.evvevik.gui.snapshot.quote.dialogs;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ViewFlipper;

import com.evvevik.gui.snapshot.quote.handler.ResultHandler;
import com.evvevik.gui.snapshot.quote.chart.ChartImageLoader;
import com.evvevik.util.animation.SlideAnimations;

public final class ImageFlipDialog extends AlertDialog implements OnTouchListener {

	private ViewFlipper imageFlipper;
	private ImageView imageViewFirst;
	private ImageView imageViewSecond;
	private ImageView imageViewThird;

	/**
	 * Y of the last ACTION_DOWN; startImageLoad resets it to -1.
	 */
	private float touchStartY;

	private Context context;
	private com.evvevik.gui.handler.ResultHandler resultHandler;

	private String symbolName;
	private int imageType;
	private boolean isPortfolioMode;
	/**
	 * When true, each swipe picks the type value of a pair that starts with 1; when false, the one
	 * that starts with 2.
	 */
	private boolean isFlipped;

	private ResultHandler imageCallback;
	private ChartImageLoader imageLoadTask;
	/**
	 * Only the reference to the running thread is kept, and onImageLoaded clears it.
	 */
	private Thread loaderThread;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (isPortfolioMode)
			setContentView(R.layout.image_flip_portfolio_dialog);
		else
			setContentView(R.layout.image_flip_dialog);

		// Alpha 1.0 keeps the window fully opaque; the attributes are written back after any width
		// change.
		LayoutParams dialogParams = getWindow().getAttributes();

		dialogParams.alpha = 1.0f;

		// On API 16 and above the dialog takes the full screen width
		if (Build.VERSION.SDK_INT >= 16) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			dialogParams.width = dm.widthPixels;
		}

		getWindow().setAttributes(dialogParams);

		// All three images use this dialog as their touch listener, so a swipe on any of them
		// reaches onTouch.
		imageFlipper = (ViewFlipper) findViewById(R.id.imageFlipper);
		imageViewFirst = (ImageView) findViewById(R.id.imageViewFirst);
		imageViewFirst.setOnTouchListener(this);
		imageViewSecond = (ImageView) findViewById(R.id.imageViewSecond);
		imageViewSecond.setOnTouchListener(this);
		imageViewThird = (ImageView) findViewById(R.id.imageViewThird);
		imageViewThird.setOnTouchListener(this);

		// The first chart requested is the imageType passed to the constructor.
		startImageLoad();
	}

	@Override
	protected final void onStop() {
		if (imageLoadTask != null) {
			imageLoadTask.stop();
		}
	}

	/**
	 * errorHandler gets the loader's failures; imageType is the first chart to load; portfolioMode
	 * picks the portfolio layout and flipped the other set of chart types.
	 */
	public ImageFlipDialog(Context context, com.evvevik.gui.handler.ResultHandler errorHandler, String symbol,
			int imageType, boolean portfolioMode, boolean flipped) {
		super(context);
		this.context = context;
		this.resultHandler = errorHandler;
		this.symbolName = symbol;
		this.imageType = imageType;
		this.isPortfolioMode = portfolioMode;
		this.isFlipped = flipped;
	}

	// A vertical swipe of more than 100 pixels loads the next chart type and flips the view
	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float touchEndY = event.getY();

			// A downward swipe ends below its start. A difference of exactly 100 pixels, or equal
			// start and end, does nothing; shorter swipes only request a layout.
			if (touchEndY > touchStartY) {

				if ((touchEndY - touchStartY) > 100) {
					// The type loaded depends on the view swiped and the mode, and by the mapping
					// in onImageLoaded it fills another view. In normal mode a down swipe on the
					// first view loads 2002060 (1002060 when flipped), which goes into the second
					// view, and then showNext runs.
					if (isPortfolioMode) {
						if (v == imageViewFirst) {
							if (isFlipped)
								imageType = 1010006;
							else
								imageType = 2010006;
							startImageLoad();
						} else if (v == imageViewSecond) {
							if (isFlipped)
								imageType = 1000305;
							else
								imageType = 2000305;
							startImageLoad();
						} else if (v == imageViewThird) {
							if (isFlipped)
								imageType = 1002060;
							else
								imageType = 2002060;
							startImageLoad();
						}
					} else {
						if (v == imageViewFirst) {
							if (isFlipped)
								imageType = 1002060;
							else
								imageType = 2002060;
							startImageLoad();
						} else if (v == imageViewSecond) {
							if (isFlipped)
								imageType = 1010006;
							else
								imageType = 2010006;
							startImageLoad();
						} else if (v == imageViewThird) {
							if (isFlipped)
								imageType = 1000305;
							else
								imageType = 2000305;
							startImageLoad();
						}
					}
					// The load runs in the background while the flipper animates; portfolio mode
					// reverses the direction and calls showPrevious on a downward swipe.
					imageFlipper.setInAnimation(SlideAnimations.slideInFromTop());
					imageFlipper.setOutAnimation(SlideAnimations.slideOutToBottom());
					if (isPortfolioMode)
						imageFlipper.showPrevious();
					else
						imageFlipper.showNext();
				} else if ((touchEndY - touchStartY) < 100) {
					imageFlipper.requestLayout();
				}
			} else if (touchEndY < touchStartY) {

				// The upward swipe mirrors the branch above with the mapping reversed: in normal
				// mode an up swipe on the first view loads the type for the third view and calls
				// showPrevious.
				if ((touchStartY - touchEndY) > 100) {
					if (isPortfolioMode) {
						if (v == imageViewFirst) {
							if (isFlipped)
								imageType = 1002060;
							else
								imageType = 2002060;
							startImageLoad();
						} else if (v == imageViewSecond) {
							if (isFlipped)
								imageType = 1010006;
							else
								imageType = 2010006;
							startImageLoad();
						} else if (v == imageViewThird) {
							if (isFlipped)
								imageType = 1000305;
							else
								imageType = 2000305;
							startImageLoad();
						}
					} else {
						if (v == imageViewFirst) {
							if (isFlipped)
								imageType = 1010006;
							else
								imageType = 2010006;
							startImageLoad();
						} else if (v == imageViewSecond) {
							if (isFlipped)
								imageType = 1000305;
							else
								imageType = 2000305;
							startImageLoad();
						} else if (v == imageViewThird) {
							if (isFlipped)
								imageType = 1002060;
							else
								imageType = 2002060;
							startImageLoad();
						}
					}
					imageFlipper.setInAnimation(SlideAnimations.slideInFromBottom());
					imageFlipper.setOutAnimation(SlideAnimations.slideOutToTop());
					if (isPortfolioMode)
						imageFlipper.showNext();
					else
						imageFlipper.showPrevious();
				} else if ((touchStartY - touchEndY) < 100) {
					imageFlipper.requestLayout();
				}
			}
		}
		// Returning true consumes every event, which lets each view receive the ACTION_UP that
		// follows its ACTION_DOWN.
		return true;
	}

	/**
	 * Each pair of type values maps to one view; for example, 1002060 or 2002060 fills the second
	 * view. The payload must be a BitmapDrawable or the cast throws. An unknown type sets no image
	 * but still runs the cleanup below.
	 */
	public final void onImageLoaded(Object payload, int image_type) {

		switch (image_type) {

		case 1000305:
		case 2000305:
			BitmapDrawable parsedChart1 = (BitmapDrawable) payload;
			imageViewFirst.setScaleType(ScaleType.FIT_XY);
			imageViewFirst.setImageDrawable(parsedChart1);
			// Normal mode pads 30 on the left and 20 on top; portfolio mode pads 30 on the right
			// and 20 at the bottom.
			if (!isPortfolioMode)
				imageViewFirst.setPadding(30, 20, 0, 0);
			else
				imageViewFirst.setPadding(0, 0, 30, 20);

			imageViewFirst.refreshDrawableState();
			imageViewFirst.requestLayout();
			break;

		case 1002060:
		case 2002060:
			BitmapDrawable parsedChart2 = (BitmapDrawable) payload;
			imageViewSecond.setScaleType(ScaleType.FIT_XY);
			imageViewSecond.setImageDrawable(parsedChart2);
			if (!isPortfolioMode)
				imageViewSecond.setPadding(30, 20, 0, 0);
			else
				imageViewSecond.setPadding(0, 0, 30, 20);

			imageViewSecond.refreshDrawableState();
			imageViewSecond.requestLayout();
			break;

		case 1010006:
		case 2010006:
			BitmapDrawable parsedChart3 = (BitmapDrawable) payload;
			imageViewThird.setScaleType(ScaleType.FIT_XY);
			imageViewThird.setImageDrawable(parsedChart3);
			if (!isPortfolioMode)
				imageViewThird.setPadding(30, 20, 0, 0);
			else
				imageViewThird.setPadding(0, 0, 30, 20);

			imageViewThird.refreshDrawableState();
			imageViewThird.requestLayout();
			break;
		}

		if (imageCallback != null) {
			imageCallback = null;
		}
		// Only a result for the type currently requested stops and drops the loader, so a late
		// result from an earlier swipe leaves the newer load running.
		if (imageLoadTask != null && image_type == imageType) {
			imageLoadTask.stop();
			imageLoadTask = null;
		}
		if (loaderThread != null) {
			loaderThread = null;
		}
		// Asks the runtime to collect the released bitmaps and loader; the JVM may ignore the
		// request.
		System.gc();
	}

	/**
	 * Builds a fresh ResultHandler and loader for the current imageType, replaces the stored
	 * callback, loader and thread references, and starts the loader on a new thread.
	 */
	private void startImageLoad() {

		imageCallback = new ResultHandler(this, imageType);
		imageLoadTask = new ChartImageLoader(context, imageCallback, resultHandler, symbolName, isPortfolioMode, isFlipped, imageType);
		// After this reset, an ACTION_UP with no new ACTION_DOWN is measured from -1.
		touchStartY = -1;
		loaderThread = new Thread(imageLoadTask);
		loaderThread.start();
	}
}
