/*
 * Fills a RadioGroup inside a horizontal scroll view with text buttons made from the NewsItems of
 * an ItemGroup, and lets two arrow buttons scroll that view. The constructor finds these views and
 * registers this object as their scroll and touch listener. populate rebuilds the buttons through
 * createButton and records each item's position. onScroll hides an arrow at an end and onTouch
 * shifts the scroll by a fixed step, while getAllItem hands out one NewsItem kept in a static
 * field.
 */
package com.evvevik.gui.view;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evvevik.gui.callback.ScrollListener;
import com.evvevik.gui.model.ItemGroup;
import com.evvevik.gui.model.NewsItem;

import java.util.ArrayList;
import java.util.HashMap;

public final class ScrollableRadioItems implements View.OnTouchListener,
        ScrollListener {

    private Context context;

    private CustomHorizontalScrollView scrollView;
    private RadioGroup radioGroup;
    /**
     * Position of each item after the last populate; lookups use NewsItem's equals and hashCode,
     * so items counted as equal share one entry holding the later position.
     */
    private HashMap<NewsItem, Short> indexByItem;
    private Button scrollLeftButton;
    private Button scrollRightButton;

    private static NewsItem cachedItem = null;
    private static NewsItem cachedAllItem = null;
    
    private LayoutInflater inflater;

    /**
     * The view must hold tabScrollView, tabRadioGroup, scrollLeftButton and scrollRightButton; a
     * missing scroll view or arrow makes the listener registration throw NullPointerException.
     */
    public ScrollableRadioItems(Context context, View view) {
        super();

        this.context = context;
        indexByItem = new HashMap<NewsItem, Short>();
        scrollView = (CustomHorizontalScrollView) view.findViewById(R.id.tabScrollView);
        scrollView.setScrollListener(this);
        radioGroup = (RadioGroup) view.findViewById(R.id.tabRadioGroup);
        scrollLeftButton = (Button) view.findViewById(R.id.scrollLeftButton);
        scrollLeftButton.setOnTouchListener(this);
        scrollRightButton = (Button) view.findViewById(R.id.scrollRightButton);
        scrollRightButton.setOnTouchListener(this);

        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Set items to the scrollable target.
     * 
     * @param itemGroup
     *            a group of menu items
     * @param kind
     *            which text of each item to show
     */
    public RadioGroup populate(ItemGroup itemGroup, int kind) {

        // Clear items
        if (radioGroup != null) {
            radioGroup.removeAllViews();
        }

        // Clear indices
        if (indexByItem != null && !indexByItem.isEmpty()) {
            indexByItem.clear();
        }

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(10, 0, 10, 0);
        params.gravity = Gravity.CENTER_VERTICAL;

        short index = 0;

        // Populate new items
        for (NewsItem item : itemGroup.getItems()) {
            
            // All buttons share the one params object, which gives 10-pixel side margins; kind
            // picks which text of the item becomes its label.
            RadioButton radioButton = createButton(params, item, kind);
            
            // Add into group
            radioGroup.addView(radioButton);

            // Put in indices
            indexByItem.put(item, index);
            index++;
        }
        
        return radioGroup;
    }

    /**
     * Create a radio button that represents a menu item.
     * 
     * @param params
     *            the layout params
     * @param item
     *            the menu item
     * @param alias
     *            which text of the item to show
     * @return RadioButton the radio button
     */
    private RadioButton createButton(
            RadioGroup.LayoutParams params, NewsItem item, int alias) {

        int buttonId = 0;
        String buttonName = "";
        // A code that is not a plain integer, such as "A1", or a null code makes parseInt throw,
        // leaving the id at 0; a code of "4002" gives id 4002.
        try {
            buttonId = Integer.parseInt(item.getCode());
        }
        catch (Exception e) {}
        
        // 0 shows the title, 1 the name, 2 the description and 3 the status; any other value falls
        // back to the title.
        switch (alias) {
        case 0:
            buttonName = item.getTitle();
            break;
        case 1:
            buttonName = item.getName();
            break;
        case 2:
            buttonName = item.getDescription();
            break;
        case 3:
            buttonName = item.getStatus();
            break;
        default:
            buttonName = item.getTitle();
            break;
        }
        
        RadioButton radioButton = (RadioButton) inflater.inflate(
                R.layout.tab_radio_button, null);

        radioButton.setId(buttonId); // Code
        radioButton.setLayoutParams(params);
        radioButton.setText(buttonName);
        // The item's entries travel with the button as its tag, readable with getTag().
        radioButton.setTag(item.getEntries()); // Entries
        
        return radioButton; 
    }
    
    @Override
    public void onScroll(HorizontalScrollView view) {
        View child = view.getChildAt(view.getChildCount() - 1);
        // The last child is taken as the scrolled content. With content spanning 0 to 1200 px in a
        // 400-px view, scrollX 0 hides the left arrow, scrollX 800 hides the right one (1200 = 800
        // + 400), and scrollX 300 shows both. The early returns mean only one arrow changes per
        // call.
        if (child.getLeft() - view.getScrollX() == 0) {
            scrollLeftButton.setVisibility(View.INVISIBLE);
            return;
        }
        if (child.getRight() == view.getScrollX() + view.getMeasuredWidth()) {
            scrollRightButton.setVisibility(View.INVISIBLE);
            return;
        }
        scrollLeftButton.setVisibility(View.VISIBLE);
        scrollRightButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs for each touch event delivered, so a plain tap (down then up) moves 30 px. Left
        // moves only while scrollX is above 0; right moves only while the group's right edge is
        // out of view.
        if (v.equals(scrollLeftButton)) {
            if ((scrollView != null) && (scrollView.getScrollX() > 0))
                scrollView.scrollTo(scrollView.getScrollX() - 15,
                        scrollView.getScrollY());

        } else if (v.equals(scrollRightButton)) {
            if ((scrollView != null)
                    && (radioGroup.getRight() > scrollView.getScrollX()
                            + scrollView.getMeasuredWidth()))
                scrollView.scrollTo(scrollView.getScrollX() + 15,
                        scrollView.getScrollY());

        }
        return false;
    }
    
    /**
     * Return a cached NewsItem object.
     * 
     * @param context
     *            the context used to load the item's text
     */
    public static NewsItem getAllItem(Context context) {
        // Created once with code "4002" and no entries; later calls reuse it.
        if (cachedAllItem == null) {
            cachedAllItem = new NewsItem();
            cachedAllItem.setCode(
                    String.valueOf(4002));
            cachedAllItem.setEntries((ArrayList) null);
        }
        
        // Texts are reloaded on every call from the given context, and because one object is
        // returned each time, every caller sees the latest texts.
        String allText = context.getString(R.string.allItemLabel);
        cachedAllItem.setCnDescription(allText);
        cachedAllItem.setName(allText);
        cachedAllItem.setDescription(allText);
        cachedAllItem.setStatus(allText);
        
        return cachedAllItem;
    }
    
}
