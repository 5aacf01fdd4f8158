/*
 * Fills a RadioGroup inside a horizontal scroll view with text tab buttons, one per tab code in an
 * array, and lets two arrow buttons scroll that view. The constructor finds the scroll view, group
 * and arrows in a given view and registers this object as the scroll listener and the arrows'
 * touch listener. setItems empties the group and the code-to-position map. It then turns each code
 * into a fixed button id and a label string through a switch, inflates a tab button from a layout,
 * and appends it. onScroll hides an arrow at the matching end, and onTouch moves the scroll
 * position 15 px per touch event.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class ScrollableRadioTabs implements View.OnTouchListener,
        ScrollListener {

    private Context context;

    private CustomHorizontalScrollView scrollView;
    private RadioGroup radioGroup;
    /**
     * Position of each code after the last setItems call; a repeated code keeps its later
     * position, e.g. {5, 7, 5} leaves 5 at 2 and 7 at 1.
     */
    private HashMap<Short, Short> indexByCode;
    private Button scrollLeftButton;
    private Button scrollRightButton;

    private LayoutInflater inflater;

    /**
     * Requires the view to contain tabScrollView as a CustomHorizontalScrollView, tabRadioGroup
     * and both arrow buttons; a missing scroll view or arrow throws NullPointerException when its
     * listener is set.
     */
    public ScrollableRadioTabs(Context context, View view) {
        super();

        this.context = context;
        indexByCode = new HashMap<Short, Short>();
        scrollView = (CustomHorizontalScrollView) view.findViewById(R.id.tabScrollView);
        scrollView.setScrollListener(this);
        radioGroup = (RadioGroup) view.findViewById(R.id.tabRadioGroup);
        scrollLeftButton = (Button) view.findViewById(R.id.scrollLeftButton);
        scrollLeftButton.setOnTouchListener(this);
        scrollRightButton = (Button) view.findViewById(R.id.scrollRightButton);
        scrollRightButton.setOnTouchListener(this);

        // The inflater is fetched once and reused by each setItems call.
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Set items to the scrollable target.
     * 
     * @param indexs
     *            menu item codes
     */
    public RadioGroup setItems(Short[] indexs) {

        // Clear items
        if (radioGroup != null) {
            // Earlier buttons are removed, so calling setItems again replaces the tabs instead of
            // appending to them.
            radioGroup.removeAllViews();
        }

        // Clear indices
        if (indexByCode != null && !indexByCode.isEmpty()) {
            // Positions restart at zero, so entries from an earlier array must not linger.
            indexByCode.clear();
        }

        RadioButton radioButton;
        int buttonId = 0;
        String buttonName = "";
        // One params object is shared by all tabs: each tab is as wide as its text, fills the
        // group's height and gets 10-px side margins, since setMargins takes pixels.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(10, 0, 10, 0);
        params.gravity = Gravity.CENTER_VERTICAL;
        short index = 0;

        // Arrays.asList throws NullPointerException on a null array; otherwise the codes are
        // visited in array order, which becomes the tab order.
        ArrayList<Short> itemList = new ArrayList<Short>(Arrays.asList(indexs));
        for (Short itemIndex : itemList) {
            // Unboxing the Short for the switch throws NullPointerException on a null element.
            // Each case fixes both the id and the label, so one code always yields the same id.
            switch (itemIndex) {
            // Codes 2 to 21 map to ids 2001 to 2020, i.e. id = code + 1999; e.g. 10 gives 2009.
            case 2:
                buttonId = 2001;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel2001).toString();
                break;
            case 3:
                buttonId = 2002;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel2002).toString();
                break;
            case 4:
                buttonId = 2003;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel2003).toString();
                break;
            case 5:
                buttonId = 2004;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel2004).toString();
                break;
            case 6:
                buttonId = 2005;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel2005).toString();
                break;
            case 7:
                buttonId = 2006;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel2006).toString();
                break;
            case 8:
                buttonId = 2007;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel2007).toString();
                break;
            case 9:
                buttonId = 2008;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel2008).toString();
                break;
            case 10:
                buttonId = 2009;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel2009).toString();
                break;
            case 11:
                buttonId = 2010;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel2010).toString();
                break;
            case 12:
                buttonId = 2011;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel2011).toString();
                break;
            case 13:
                buttonId = 2012;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel2012).toString();
                break;
            case 14:
                buttonId = 2013;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel2013).toString();
                break;
            case 15:
                buttonId = 2014;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel2014).toString();
                break;
            case 16:
                buttonId = 2015;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel2015).toString();
                break;
            case 17:
                buttonId = 2016;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel2016).toString();
                break;
            case 18:
                buttonId = 2017;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel2017).toString();
                break;
            case 19:
                buttonId = 2018;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel2018).toString();
                break;
            case 20:
                buttonId = 2019;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel2019).toString();
                break;
            case 21:
                buttonId = 2020;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel2020).toString();
                break;
            // Code 22 alone maps into the 3000 range; codes 23 to 27 have no case and go to
            // default.
            case 22:
                buttonId = 3001;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel3001).toString();
                break;
            // Codes 28 to 32 map to 5001 to 5005 (id = code + 4973).
            case 28:
                buttonId = 5001;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel5001).toString();
                break;
            case 29:
                buttonId = 5002;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel5002).toString();
                break;
            case 30:
                buttonId = 5003;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel5003).toString();
                break;
            case 31:
                buttonId = 5004;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel5004).toString();
                break;
            case 32:
                buttonId = 5005;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel5005).toString();
                break;
            // Codes 33 to 39 map to 6001 to 6007 (id = code + 5968); e.g. 36 gives 6004.
            case 33:
                buttonId = 6001;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel6001).toString();
                break;
            case 34:
                buttonId = 6002;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel6002).toString();
                break;
            case 35:
                buttonId = 6003;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel6003).toString();
                break;
            case 36:
                buttonId = 6004;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel6004).toString();
                break;
            case 37:
                buttonId = 6005;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel6005).toString();
                break;
            case 38:
                buttonId = 6006;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel6006).toString();
                break;
            case 39:
                buttonId = 6007;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel6007).toString();
                break;
            // Codes 40 to 45 map to 7001 to 7006 (id = code + 6961).
            case 40:
                buttonId = 7001;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel7001).toString();
                break;
            case 41:
                buttonId = 7002;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel7002).toString();
                break;
            case 42:
                buttonId = 7003;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel7003).toString();
                break;
            case 43:
                buttonId = 7004;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel7004).toString();
                break;
            case 44:
                buttonId = 7005;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel7005).toString();
                break;
            case 45:
                buttonId = 7006;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel7006).toString();
                break;
            // Codes 46 to 53 map to 8001 to 8008 (id = code + 7955).
            case 46:
                buttonId = 8001;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel8001).toString();
                break;
            case 47:
                buttonId = 8002;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel8002).toString();
                break;
            case 48:
                buttonId = 8003;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel8003).toString();
                break;
            case 49:
                buttonId = 8004;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel8004).toString();
                break;
            case 50:
                buttonId = 8005;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel8005).toString();
                break;
            case 51:
                buttonId = 8006;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel8006).toString();
                break;
            case 52:
                buttonId = 8007;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel8007).toString();
                break;
            case 53:
                buttonId = 8008;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel8008).toString();
                break;
            // Code 54 is the highest code with a case.
            case 54:
                buttonId = 9001;
                buttonName = context.getResources()
                        .getText(R.string.tabLabel9001).toString();
                break;
            // Any code without a case, such as 1, 23 or 55, gets id 0 and a null label, so several
            // unknown codes produce tabs sharing id 0.
            default:
                buttonId = 0;
                buttonName = null;
                break;
            }

            // A null parent means the layout root's layout attributes are not applied, so the
            // shared params are set on the button next.
            radioButton = (RadioButton) inflater.inflate(R.layout.tab_radio_button, null);

            radioButton.setId(buttonId);
            radioButton.setLayoutParams(params);
            radioButton.setText(buttonName);

            radioGroup.addView(radioButton);

            // The key is the original code, not the button id, and the value is the tab's
            // position, e.g. array {2, 22} stores 2 at 0 and 22 at 1.
            indexByCode.put(itemIndex, index);
            index++;
        }

        // Returns the group the constructor found, holding one tab per array element, unknown
        // codes included.
        return radioGroup;
    }

    @Override
    public void onScroll(HorizontalScrollView view) {
        // The last child of the scroll view is taken as its scrolled content.
        View child = view.getChildAt(view.getChildCount() - 1);
        // The left arrow hides once the scroll offset equals the content's left edge; e.g. content
        // spanning 0 to 900 px in a 300-px view hides it at scrollX 0.
        if (child.getLeft() - view.getScrollX() == 0) {
            scrollLeftButton.setVisibility(View.INVISIBLE);
            return;
        }
        // The right arrow hides when the content's right edge meets the visible right edge, e.g.
        // 900 = 600 + 300 at scrollX 600.
        if (child.getRight() == view.getScrollX() + view.getMeasuredWidth()) {
            scrollRightButton.setVisibility(View.INVISIBLE);
            return;
        }
        // Reached only when neither end matched, e.g. scrollX 250 in the example above; the early
        // returns mean only one arrow changes per call.
        scrollLeftButton.setVisibility(View.VISIBLE);
        scrollRightButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The left arrow moves 15 px back only while scrollX is above 0.
        if (v.equals(scrollLeftButton)) {
            if ((scrollView != null) && (scrollView.getScrollX() > 0))
                scrollView.scrollTo(scrollView.getScrollX() - 15,
                        scrollView.getScrollY());

        } else if (v.equals(scrollRightButton)) {
            // The right arrow moves 15 px on only while the group's right edge lies beyond the
            // visible right edge, scrollX plus the measured width.
            if ((scrollView != null)
                    && (radioGroup.getRight() > scrollView.getScrollX()
                            + scrollView.getMeasuredWidth()))
                scrollView.scrollTo(scrollView.getScrollX() + 15,
                        scrollView.getScrollY());

        }
        // Fires for each touch event the arrow receives, so a plain tap (down and up) moves 30 px;
        // returning false leaves the event unconsumed for the button's own handling.
        return false;
    }

}
