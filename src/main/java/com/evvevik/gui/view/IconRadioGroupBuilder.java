/*
 * Fills a caller-supplied RadioGroup with menu buttons, one per item code in a list, each showing
 * an icon above a label. The constructor keeps the group, the context and the full available
 * width, and fetches a LayoutInflater once. populate first empties the group and the
 * code-to-position map. For each code it picks a fixed button id, an icon and a label through a
 * switch, inflates a button from a layout, sizes the button and its icon from the stored width,
 * and appends it. Each call rebuilds the group from scratch, so populate can be called again with
 * a different list.
 */
package com.evvevik.gui.view;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evvevik.session.SessionManager;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.util.helper.AndroidHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds a group of radio buttons with icons.
 */
public final class IconRadioGroupBuilder {

    /** The item width. */
    private int itemWidth = 0;

    /** The context. */
    private Context context;

    /** The layout inflater. */
    private LayoutInflater inflater;

    /**
     * The group that populate empties and refills; populate returns this same instance.
     */
    private RadioGroup radioGroup;

    /**
     * Position of each code in the group after the last populate call; a code listed twice keeps
     * its last position, e.g. codes [2, 4, 2] leave {2=2, 4=1}.
     */
    private HashMap<Short, Short> indexByCode;

    /**
     * Instantiates a new builder.
     * 
     * @param context
     *            the context
     * @param radioGroup
     *            the group to fill with buttons
     * @param itemWidth
     *            the total width available to the buttons
     */
    public IconRadioGroupBuilder(Context context, RadioGroup radioGroup,
            int itemWidth) {
        // Inputs are kept as given; itemWidth here is the whole width, which populate later splits
        // into per-button slots.
        this.context = context;
        this.itemWidth = itemWidth;
        this.radioGroup = radioGroup;

        this.indexByCode = new HashMap<Short, Short>();
        // Fetched once here and reused for every button that populate inflates.
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Set button items to the target group.
     * 
     * @param indexs
     *            menu item codes
     * @return RadioGroup
     */
    public RadioGroup populate(ArrayList<Short> indexs) {
        // Number of equal slots the width is split into; zero would make the integer division
        // below throw ArithmeticException. The local itemWidth declared next shadows the field, so
        // from there on itemWidth is the slot width and this.itemWidth is still the whole width.
        short dividerIndex = MenuConfig.dividerIndex;
        // Divider the screen size
        int itemWidth = this.itemWidth / dividerIndex;

        // Clear items
        if (radioGroup != null) {
            // Drops buttons from any earlier call so repeated populate calls don't pile them up.
            radioGroup.removeAllViews();
        }

        // Clear indices
        if (indexByCode != null && !indexByCode.isEmpty()) {
            // Positions restart at zero below, so entries from an earlier list must go.
            indexByCode.clear();
        }

        // Every switch branch, default included, assigns buttonId, menuImage and menuName, so no
        // button inherits values from the previous item.
        RadioButton radioButton;
        int buttonId = 0;
        Drawable menuImage = null;
        String menuName = "";
        // A single LayoutParams object is shared by all buttons; its width is the slot less 2 px,
        // e.g. a whole width of 1000 and dividerIndex 5 give 200-px slots and 198-px buttons.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                itemWidth - 2, RadioGroup.LayoutParams.MATCH_PARENT);
        // Margins of 1 dp left and right and 2 dp top and bottom, each passed through
        // AndroidHelper.dpToPx before use.
        params.setMargins(AndroidHelper.dpToPx(this.context, 1.0F), AndroidHelper
                .dpToPx(this.context, 2.0F), AndroidHelper.dpToPx(this.context, 1.0F),
                AndroidHelper.dpToPx(this.context, 2.0F));
        params.gravity = Gravity.CENTER_VERTICAL;
        // Position counter for indexByCode; being a short, it would wrap to a negative value past
        // 32767 items.
        short index = 0;

        for (Short itemIndex : indexs) {
            // Switching on a Short unboxes it, so a null element throws NullPointerException.
            // Known codes are 2, 4 and 11 to 20, mapped to ids 1002 to 1013; 17 yields 1011 and 18
            // yields 1010.
            switch (itemIndex) {
            case 2:
                buttonId = 1002;
                menuImage = this.context.getResources().getDrawable(
                        R.drawable.menu_icon1002);
                menuName = this.context.getResources().getText(
                        R.string.menuLabel1002).toString();
                SessionManager.getInstance();
                if (!SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")) {
                    buttonId = 1002;
                }
                break;
            case 4:
                buttonId = 1003;
                menuImage = this.context.getResources().getDrawable(
                        R.drawable.menu_icon1003);
                menuName = this.context.getResources().getText(
                        R.string.menuLabel1003).toString();
                SessionManager.getInstance();
                if (!SessionManager.getInstance().getPermissions().contains("MT_STOCK_WATCH")) {
                    buttonId = 1003;
                }
                break;
            case 11:
                buttonId = 1004;
                menuImage = this.context.getResources().getDrawable(
                        R.drawable.menu_icon1004);
                menuName = this.context.getResources().getText(
                        R.string.menuLabel1004).toString();
                SessionManager.getInstance();
                if (!SessionManager.getInstance().getPermissions().contains("MT_NEWS_BUTTON")) {
                    buttonId = 1004;
                }
                break;
            case 12:
                buttonId = 1005;
                menuImage = this.context.getResources().getDrawable(
                        R.drawable.menu_icon1005);
                menuName = this.context.getResources().getText(
                        R.string.menuLabel1005).toString();
                break;
            case 13:
                buttonId = 1006;
                menuImage = this.context.getResources().getDrawable(
                        R.drawable.menu_icon1006);
                menuName = this.context.getResources().getText(
                        R.string.menuLabel1006).toString();
                SessionManager.getInstance();
                if (!SessionManager.getInstance().getPermissions().contains("MT_COMPANY_PROFILE")) {
                    buttonId = 1006;
                }
                break;
            case 14:
                buttonId = 1007;
                menuImage = this.context.getResources().getDrawable(
                        R.drawable.menu_icon1007);
                menuName = this.context.getResources().getText(
                        R.string.menuLabel1007).toString();
                SessionManager.getInstance();
                if (!SessionManager.getInstance().getPermissions().contains("MT_FX")) {
                    buttonId = 1007;
                }
                break;
            case 15:
                buttonId = 1008;
                menuImage = this.context.getResources().getDrawable(
                        R.drawable.menu_icon1008);
                menuName = this.context.getResources().getText(
                        R.string.menuLabel1008).toString();
                break;
            case 16:
                buttonId = 1009;
                menuImage = this.context.getResources().getDrawable(
                        R.drawable.menu_icon1009);
                menuName = this.context.getResources().getText(
                        R.string.menuLabel1009).toString();
                break;
            case 17:
                buttonId = 1011;
                menuImage = this.context.getResources().getDrawable(
                        R.drawable.menu_icon1011);
                menuName = this.context.getResources().getText(
                        R.string.menuLabel1011).toString();
                break;
            case 18:
                buttonId = 1010;
                menuImage = this.context.getResources().getDrawable(
                        R.drawable.menu_icon1010);
                menuName = this.context.getResources().getText(
                        R.string.menuLabel1010).toString();
                break;
            case 19:
                buttonId = 1012;
                menuImage = this.context.getResources().getDrawable(
                        R.drawable.menu_icon1012);
                menuName = this.context.getResources().getText(
                        R.string.menuLabel1012).toString();
                break;
            case 20:
                buttonId = 1013;
                menuImage = this.context.getResources().getDrawable(
                        R.drawable.menu_icon1009);
                menuName = this.context.getResources().getText(
                        R.string.menuLabel1013).toString();
                break;
            // Any other code, such as 3 or 21, gets the id, icon and label that code 18 gets, so
            // several buttons can end up with id 1010.
            default:
                buttonId = 1010;
                menuImage = this.context.getResources().getDrawable(
                        R.drawable.menu_icon1010);
                menuName = this.context.getResources().getText(
                        R.string.menuLabel1010).toString();
            }

            // Inflating with a null parent drops the layout root's layout attributes, which is why
            // the shared params are applied right after.
            radioButton = (RadioButton) this.inflater.inflate(
                    R.layout.menu_radio_button, null);
            radioButton.setLayoutParams(params);
            // The id is the fixed value picked by the switch, so the same code gets the same id on
            // every populate call, e.g. code 12 gets 1005.
            radioButton.setId(buttonId);
            // setCompoundDrawables draws with the drawable's current bounds, so they are set
            // first. Width is the whole width (this.itemWidth, not the slot) divided by 5, less 5
            // dp; height is 40 dp.
            menuImage.setBounds(
                    0,
                    0,
                    (int) (this.itemWidth / 5 - AndroidHelper.dpToPx(this.context,
                            5.0F)),
                    AndroidHelper.dpToPx(this.context, 40.0F));
            // Only the top position is filled, which puts the icon above the label text.
            radioButton.setCompoundDrawables(null, menuImage, null, null);

            radioButton.setText(menuName);
            // With both calls the button cannot take focus in either keyboard or touch mode.
            radioButton.setFocusable(false);
            radioButton.setFocusableInTouchMode(false);

            // Add to radio group
            this.radioGroup.addView(radioButton);

            // Put in indices
            this.indexByCode.put(itemIndex, index);
            index++;
        }

        // The returned group is the one given to the constructor, now holding one button per code
        // in the list.
        return radioGroup;
    }

}
