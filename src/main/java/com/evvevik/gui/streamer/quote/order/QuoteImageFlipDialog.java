/*
 * Shows three chart images in a ViewFlipper and lets vertical swipes move between them, loading
 * each chart in the background. startImageLoad builds a QuoteDataHandler and a ChartImageLoader
 * for the current pageId and runs the loader on a new thread. showImage receives a drawable with
 * its pageId, puts it in the image that id belongs to, and drops the loader references when the id
 * is still the current one. onTouch turns a swipe longer than 100 pixels into a new pageId, starts
 * its load, then flips; onStop stops the current loader. pageId, loader, callback and loaderThread
 * are shared by these paths and refer only to the newest load.
 */
package com.evvevik.gui.streamer.quote.order;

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
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ViewFlipper;

import com.evvevik.gui.handler.ResultHandler;
import com.evvevik.gui.streamer.quote.activity.R;
import com.evvevik.gui.streamer.quote.chart.ChartImageLoader;
import com.evvevik.gui.streamer.quote.handler.QuoteDataHandler;
import com.evvevik.util.animation.SlideAnimations;

public final class QuoteImageFlipDialog extends AlertDialog implements OnTouchListener {

    private Context                     context;

    private ImageView                   firstImage;
    private ImageView                   secondImage;
    private ImageView                   thirdImage;
    private ViewFlipper                 flipper;

    private ChartImageLoader            loader;
    private QuoteDataHandler            callback;
    private ResultHandler               imageCache;
    private Thread                      loaderThread;

    /**
     * Y of the last ACTION_DOWN; startImageLoad resets it to -1.
     */
    private float                       touchStartY;

    private String                      imageKey;
    /**
     * Id of the chart currently requested; each swipe replaces it before starting a load, and
     * showImage compares results against it.
     */
    private int                         pageId;
    /**
     * Picks the layout and the padding side, and reverses which swipe direction calls showNext.
     */
    private boolean                     landscape;
    /**
     * When true, swipes pick ids from the 1000305/1002060/1010006 set; when false, from the
     * 2000305/2002060/2010006 set.
     */
    private boolean                     nightMode;

    /**
     * @param imageKey   the stock code of the charts
     * @param imageCache where the loaders report their errors
     * @param pageId     the chart shown first (1000305/2000305, 1002060/2002060, 1010006/2010006)
     */
    public QuoteImageFlipDialog(Context context, ResultHandler imageCache, String imageKey, int pageId, boolean landscape,
            boolean nightMode) {

        super(context);
        this.context = context;
        this.imageCache = imageCache;
        this.imageKey = imageKey;
        this.pageId = pageId;
        this.landscape = landscape;
        this.nightMode = nightMode;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (landscape) setContentView(R.layout.quote_image_flip_dialog_landscape);
        else setContentView(R.layout.quote_image_flip_dialog);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 1;
        // From API 16 on, the window is stretched to the display's pixel width; older versions
        // keep the default width.
        if (Build.VERSION.SDK_INT >= 16) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            layoutParams.width = metrics.widthPixels;
        }
        getWindow().setAttributes(layoutParams);
        flipper = (ViewFlipper) findViewById(R.id.image_flipper);
        firstImage = (ImageView) findViewById(R.id.first_image);
        firstImage.setOnTouchListener(this);
        secondImage = (ImageView) findViewById(R.id.second_image);
        secondImage.setOnTouchListener(this);
        thirdImage = (ImageView) findViewById(R.id.third_image);
        thirdImage.setOnTouchListener(this);
        startImageLoad();
    }

    @Override
    protected final void onStop() {

        // Stops the loader of the newest request; once showImage has cleared it, nothing is
        // stopped.
        if (loader != null) loader.stop();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            touchStartY = event.getY();
            break;
        }
        case MotionEvent.ACTION_UP: {
            // View Y grows downward, so a larger Y on release means a downward swipe. Example:
            // down at 200 and up at 350 is 150 pixels, past the 100 limit; up at 260 is only 60
            // and just re-lays out the flipper; exactly 100 does nothing.
            float currentY = event.getY();
            if (currentY > touchStartY) {
                if (currentY - touchStartY > 100) {
                    // Downward in landscape loads the image before the touched one in the cycle
                    // first, second, third (touching first loads third) and shows the previous
                    // child.
                    if (landscape) {
                        if (v == firstImage) {
                            if (nightMode) pageId = 1010006;
                            else pageId = 2010006;
                            startImageLoad();
                        }
                        else if (v == secondImage) {
                            if (nightMode) pageId = 1000305;
                            else pageId = 2000305;
                            startImageLoad();
                        }
                        else if (v == thirdImage) {
                            if (nightMode) pageId = 1002060;
                            else pageId = 2002060;
                            startImageLoad();
                        }
                    }
                    else {
                        // Downward in portrait loads the image after the touched one (touching
                        // first loads second) and shows the next child.
                        if (v == firstImage) {
                            if (nightMode) pageId = 1002060;
                            else pageId = 2002060;
                            startImageLoad();
                        }
                        else if (v == secondImage) {
                            if (nightMode) pageId = 1010006;
                            else pageId = 2010006;
                            startImageLoad();
                        }
                        else if (v == thirdImage) {
                            if (nightMode) pageId = 1000305;
                            else pageId = 2000305;
                            startImageLoad();
                        }
                    }
                    // Animations are set before the flip so it slides in from the top.
                    flipper.setInAnimation(SlideAnimations.slideInFromTop());
                    flipper.setOutAnimation(SlideAnimations.slideOutToBottom());
                    if (landscape) flipper.showPrevious();
                    else flipper.showNext();
                }
                else if (currentY - touchStartY < 100) flipper.requestLayout();
            }
            else if (currentY < touchStartY) {
                if (touchStartY - currentY > 100) {
                    // Upward reverses both: landscape loads the following image and calls
                    // showNext.
                    if (landscape) {
                        if (v == firstImage) {
                            if (nightMode) pageId = 1002060;
                            else pageId = 2002060;
                            startImageLoad();
                        }
                        else if (v == secondImage) {
                            if (nightMode) pageId = 1010006;
                            else pageId = 2010006;
                            startImageLoad();
                        }
                        else if (v == thirdImage) {
                            if (nightMode) pageId = 1000305;
                            else pageId = 2000305;
                            startImageLoad();
                        }
                    }
                    else {
                        // Upward in portrait loads the preceding image (touching first loads
                        // third) and shows the previous child.
                        if (v == firstImage) {
                            if (nightMode) pageId = 1010006;
                            else pageId = 2010006;
                            startImageLoad();
                        }
                        else if (v == secondImage) {
                             if (nightMode) pageId = 1000305;
                             else pageId = 2000305;
                            startImageLoad();
                        }
                        else if (v == thirdImage) {
                            if (nightMode) pageId = 1002060;
                            else pageId = 2002060;
                            startImageLoad();
                        }
                    }
                    flipper.setInAnimation(SlideAnimations.slideInFromBottom());
                    flipper.setOutAnimation(SlideAnimations.slideOutToTop());
                    if (landscape) flipper.showNext();
                    else flipper.showPrevious();
                }
                else if (touchStartY - currentY < 100) flipper.requestLayout();
            }
            break;
        }
        }
        // Returning true consumes every event, including ACTION_DOWN, which Android requires so
        // that the rest of the gesture, ACTION_UP included, keeps reaching this listener.
        return true;
    }

    /**
     * Each pageId pair fills one fixed image: 1000305/2000305 the first, 1002060/2002060 the
     * second, 1010006/2010006 the third. object must be a BitmapDrawable for these ids. Any other
     * id changes no image but still clears the loader below when it is the current pageId.
     */
    public final void showImage(Object object, int pageId) {

        switch (pageId) {
        case 1000305:
        case 2000305: {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) object;
            firstImage.setScaleType(ScaleType.FIT_XY);
            firstImage.setImageDrawable(bitmapDrawable);
            // Portrait pads 30 left and 20 top; landscape pads 30 right and 20 bottom. The same
            // rule holds for all three images.
            if (!landscape) {
                firstImage.setPadding(30, 20, 0, 0);
            }
            else {
                firstImage.setPadding(0, 0, 30, 20);
            }
            firstImage.refreshDrawableState();
            firstImage.requestLayout();
            break;
        }
        case 1002060:
        case 2002060: {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) object;
            secondImage.setScaleType(ScaleType.FIT_XY);
            secondImage.setImageDrawable(bitmapDrawable);
            if (!landscape)
                secondImage.setPadding(30, 20, 0, 0);
            else
                secondImage.setPadding(0, 0, 30, 20);
            secondImage.refreshDrawableState();
            secondImage.requestLayout();
            break;
        }
        case 1010006:
        case 2010006: {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) object;
            thirdImage.setScaleType(ScaleType.FIT_XY);
            thirdImage.setImageDrawable(bitmapDrawable);
            if (!landscape)
                thirdImage.setPadding(30, 20, 0, 0);
            else
                thirdImage.setPadding(0, 0, 30, 20);
            thirdImage.refreshDrawableState();
            thirdImage.requestLayout();
            break;
        }
        }
        // After a result for the current pageId, the callback, loader and thread references are dropped.
        if (pageId == this.pageId) {
            if (this.callback != null) this.callback=null;
            if (loader != null) {
                loader.stop();
                loader = null;
            }
            if (loaderThread != null) loaderThread = null;
        }
        // Runs after every result, matching id or not.
        System.gc();
    }

    private void startImageLoad() {

        // The callback is made first because the loader is handed it; it gets this dialog and the
        // pageId at the time of the call.
        callback = new QuoteDataHandler(this, pageId);
        loader = new ChartImageLoader(context, callback, imageCache, imageKey, landscape, nightMode, pageId);
        touchStartY = -1;
        // Each call starts a new thread and overwrites the fields, so they refer only to this
        // latest load.
        loaderThread = new Thread(loader);
        loaderThread.start();
    }
}
