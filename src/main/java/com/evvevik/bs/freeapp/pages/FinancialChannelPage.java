/*
 * Builds a page of tappable menu rows from a tree of NodeInfo nodes and acts on taps. fetchMenu
 * works out a language from the stored preference and the device locale, then starts a
 * ParsedContentLoader thread with this page's handler and a per-language menu URL. showPromotions
 * takes a root node and renders the children of each child whose icon URL is "FinTV" into
 * financeTable through buildRows. Each row carries its node data as view tags, which onClick reads
 * back to open a sub menu, start VideoActivity, open a web page or dial a number. The home and
 * back buttons swap visibility as the page moves between the top level and a sub menu.
 */
package com.evvevik.bs.freeapp.pages;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.bs.freeapp.activity.VideoActivity;
import com.evvevik.bs.freeapp.callback.Marker;
import com.evvevik.bs.freeapp.callback.TextCallback;
import com.evvevik.bs.freeapp.model.NodeInfo;
import com.evvevik.bs.freeapp.network.ParsedContentLoader;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.util.helper.AndroidHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * The financial channel page listing the menu items loaded from the server
 *
 */
public final class FinancialChannelPage implements View.OnClickListener, TabHost.TabContentFactory {

    /**
     * Handler receiving the loaded menu
     */
    private Handler handler = new MessageHandler(this);
    /**
     * A reference to the button which takes users back to the home page.
     */
    private Button homeButton = null;
    /**
     * A reference to the button which takes users back to the previous page.
     */
    private Button backButton = null;
    /**
     * A reference to the list of items in the finance channel page
     */
    private TableLayout financeTable = null;
    /**
     * The listener passed in by the holder of this page
     */
    private Marker listener = null;
    /**
     * Callback used to switch to other pages
     */
    private TextCallback navigator = null;
    /**
     * A reference to the view representing this page
     */
    private View pageView = null;
    /**
     * A reference to the activity that holds this page
     */
    private Activity activity = null;
    /**
     * A reference to the inflater
     */
    private LayoutInflater inflater = null;
    /**
     * The page's top padding
     */
    private int topPadding = 0;
    /**
     * The current language
     */
    private short language;

    /**
     * Returns a new instance of the FinancialChannelPage
     *
     * @param activity A reference to the activity that holds this page
     * @param listener The listener passed in by the holder of this page
     * @param navigator Callback used to switch to other pages
     */
    public FinancialChannelPage(Activity activity, Marker listener, TextCallback navigator) {
        this.activity = activity;
        this.topPadding = 0;
        this.listener = listener;
        this.navigator = navigator;

        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated view is kept for the page's whole life and is the one view handed out by
        // createTabContent.
        pageView = inflater.inflate(R.layout.free_app_financial_channel_page_layout, null);

        RelativeLayout topLayout = (RelativeLayout) pageView.findViewById(R.id.finance_channel_page_relative_layout);

        // topPadding was just set to 0, so the ternary gives a top padding of 0; a positive value
        // would first be converted from dp to pixels.
        topLayout.setPadding(0, this.topPadding > 0 ? AndroidHelper.dpToPx(this.activity, this.topPadding) : 0, 0, 0);

        financeTable = (TableLayout) pageView.findViewById(R.id.promotions_table);

        homeButton = (Button) pageView.findViewById(R.id.finance_channel_page_go_back_home_page_button);
        homeButton.setOnClickListener(this);

        backButton = (Button) pageView.findViewById(R.id.finance_channel_page_go_back_prev_page_button);
        backButton.setOnClickListener(this);
        // The page opens on the top-level menu, so back starts hidden; onClick shows it on
        // entering a sub menu and hides it again on back, and refreshTitle also hides it.
        backButton.setVisibility(View.GONE);

        // This lookup replaces the one above, so rows are built into financial_channel_table and
        // onClick compares row parents against this table.
        financeTable = (TableLayout) pageView.findViewById(R.id.financial_channel_table);
    }

    /**
     * Renders the title for the page
     */
    public final void refreshTitle() {
        // Restores the top-level state the back branch of onClick also sets: the fixed title, the
        // home button shown and the back button hidden.
        TextView titleLabel = (TextView) pageView.findViewById(R.id.finance_channel_page_title_label);

        titleLabel.setText(R.string.financial_channel_page_title_label);

        if (this.homeButton!=null) {
            this.homeButton.setVisibility(View.VISIBLE);
        }

        if (this.backButton!=null) {
            this.backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the promotion
     */
    public final void showPromotions(final NodeInfo nodeInfo) {
        // Only the direct children of nodeInfo are checked; a null node, a null child list or an
        // empty list renders nothing and leaves the table as it was.
        NodeInfo promotionParentNode = nodeInfo;
        if (promotionParentNode != null && promotionParentNode.getChildren() != null && !promotionParentNode.getChildren().isEmpty()) {

            final int size = promotionParentNode.getChildren().size();
            for (int i = 0; i < size; i++) {
                final NodeInfo promotionNode = (NodeInfo) promotionParentNode.getChildren().get(i);
                // A child is chosen by its icon URL equalling "FinTV" in any case, and its own
                // children become the rows. If several children match, each buildRows call with a
                // non-empty child list clears the table first, so the last such match is what
                // stays shown.
                if ("FinTV".equalsIgnoreCase(promotionNode.getIconUrl())) {
                    buildRows(financeTable, promotionNode);
                }
            }
        }
    }

    /**
     * The stored "LANG" preference wins whenever present; the locale only picks the default.
     * Locale.equals compares language, country and variant exactly, so a zh_HK device matches none
     * of the five constants and defaults to 0 (English).
     */
    public final void fetchMenu() {
        // read the stored language, defaulting according to the system locale
        if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE) || Locale.getDefault().equals(Locale.CHINESE) || Locale.getDefault().equals(Locale.TAIWAN)) {
            language = (short) PreferenceStore.getInt(activity, SessionToken.token, "LANG", 1);
        } else if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE) || Locale.getDefault().equals(Locale.CHINA)) {
            language = (short) PreferenceStore.getInt(activity, SessionToken.token, "LANG", 2);
        } else {
            language = (short) PreferenceStore.getInt(activity, SessionToken.token, "LANG", 0);
        }

        // English is the fallback: a stored value outside 0 to 2 matches no case below and keeps
        // this URL. Example: LANG 1 selects the menu_tc URL.
        String menuApi = "https://www.menu-service.example/xml/android/menu_en.aspx?vendor=sample";
        switch (language) {
            case 0: // English
                menuApi = "https://www.menu-service.example/xml/android/menu_en.aspx?vendor=sample";
                break;
            case 1: // Traditional Chinese
                menuApi = "https://www.menu-service.example/xml/android/menu_tc.aspx?vendor=sample";
                break;
            case 2: // Simplified Chinese
                menuApi = "https://www.menu-service.example/xml/android/menu_sc.aspx?vendor=sample";
                break;
        }

        // The loader gets this page's handler and the URL and runs on a new thread, so fetchMenu
        // returns at once without waiting for or checking any result.
        Runnable parsedContentLoader = new ParsedContentLoader(this.handler, menuApi);
        new Thread(parsedContentLoader).start();
    }

    /**
     * Clears targetTable and adds one TableRow per child of promotionTabNode that has non-empty
     * action text. Nothing changes when the node, its child list or the table is null or the list
     * is empty, so the old rows stay on screen. It is synchronized on this page, so two calls on
     * the same page never interleave their edits of the table.
     */
    private synchronized void buildRows(TableLayout targetTable, NodeInfo promotionTabNode) {
        if (promotionTabNode != null) {
            final ArrayList<NodeInfo> rows = promotionTabNode.getChildren();
            if (rows != null && !rows.isEmpty()) {
                if (targetTable != null) {
                    targetTable.removeAllViews();
                    targetTable.setStretchAllColumns(true);

                    // create table rows based on the list of menu items
                    final Iterator<NodeInfo> it = rows.iterator();
                    NodeInfo row;
                    TableRow tableRow;
                    RelativeLayout.LayoutParams iconImageLayoutParams;
                    ImageView iconImage;
                    TextView labelText;
                    TextView arrowText;
                    RelativeLayout.LayoutParams labelTextLayoutParams;
                    RelativeLayout.LayoutParams rightArrowParams;
                    String cell1Content = "";
                    TableRow.LayoutParams layoutParams;
                    RelativeLayout labelLayout;
                    String cellColour = "";
                    String textColour = "";
                    int type = -1;
                    // index counts every child, skipped ones included, so the styling block below
                    // runs for the first child only and its values carry over to all later rows.
                    int index = 0;
                    while (it.hasNext()) {
                        // get each menu node and its attributes
                        row = it.next();

                        // Children without action text get no row but still advance index. If the
                        // first child is one of them, the colour strings stay empty, "#" fails to
                        // parse and the catch blocks give white cells and black text.
                        if (!(row.getActionText() == null || "".equalsIgnoreCase(row.getActionText()))) {
                            // Cell colour, text colour and font size come from the first child's
                            // image URL, link URL and thumb URL. Example: image URL "FFFFFF" is
                            // later parsed as "#FFFFFF"; an empty one leaves
                            // Integer.toString(Color.WHITE), "-1", which Color.parseColor rejects,
                            // so the catch below sets white, and the same holds for Color.BLACK
                            // and the text.
                            if (index == 0) {
                                // cell colour
                                cellColour = row.getImageUrl() != null && !"".equalsIgnoreCase(row.getImageUrl()) ? row.getImageUrl() : Integer.toString(Color.WHITE);
                                // text colour
                                textColour = row.getLinkUrl() != null && !"".equalsIgnoreCase(row.getLinkUrl()) ? row.getLinkUrl() : Integer.toString(Color.BLACK);
                                // text font size
                                type = row.getThumbUrl() != null && !"".equalsIgnoreCase(row.getThumbUrl()) ? Integer.valueOf(row.getThumbUrl()) : 18; // default font size
                            }
                            // drawable name of the row icon
                            cell1Content = "bs_default";

                            // A non-empty label names the row's icon drawable, for example label
                            // "news" gives "bs_news"; otherwise "bs_default" stays.
                            if (!(row.getLabel() == null || "".equalsIgnoreCase(row.getLabel()))) {
                                cell1Content = "bs_" + row.getLabel();
                            }

                            // create table rows
                            tableRow = new TableRow(this.activity);
                            // Rows share this page as click listener with the two buttons; onClick
                            // tells them apart by whether the clicked view's parent is
                            // financeTable.
                            tableRow.setOnClickListener(this);
                            tableRow.setMinimumHeight(AndroidHelper.dpToPx(this.activity, 40f));

                            // the child nodes, if any, open a sub menu when the row is clicked
                            tableRow.setTag(row.getChildren());

                            /*
                             * BEGIN CELL 1: Thumbnail Image + Label
                             */
                            layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, AndroidHelper.dpToPx(this.activity, 38f));
                            layoutParams.gravity = Gravity.FILL;
                            layoutParams.column = 0;
                            // container for cell 1
                            labelLayout = new RelativeLayout(this.activity);
                            // The fixed ids 1001 to 1005 repeat in every row. onClick finds the
                            // parts of a clicked row with findViewById on that row, which searches
                            // only its subtree, so the repeats do not clash; an id changed here
                            // must be changed there too.
                            labelLayout.setId(1001);
                            labelLayout.setLayoutParams(layoutParams);
                            try {
                                // cellColour is stored without a leading '#'; any value parseColor
                                // rejects falls back to white.
                                labelLayout.setBackgroundColor(Color.parseColor("#" + cellColour));
                            } catch (NullPointerException nullPointerException) {
                                labelLayout.setBackgroundColor(Color.WHITE);
                            } catch (Exception exception) {
                                labelLayout.setBackgroundColor(Color.WHITE);
                            }
                            // Tags carry the row's data to onClick: this one the icon URL, read
                            // back as colorCode1; the icon's tag the action URL, used as the node
                            // type; and the label's tag the link URL.
                            labelLayout.setTag(row.getIconUrl());

                            // icon of the cell
                            iconImageLayoutParams = new RelativeLayout.LayoutParams(AndroidHelper.dpToPx(this.activity, 30f), AndroidHelper.dpToPx(this.activity, 30f));
                            iconImageLayoutParams.setMargins(AndroidHelper.dpToPx(this.activity, 5f), AndroidHelper.dpToPx(this.activity, 5f), AndroidHelper.dpToPx(this.activity, 5f), AndroidHelper.dpToPx(this.activity, 5f));
                            iconImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, labelLayout.getId());
                            iconImageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, labelLayout.getId());

                            iconImage = new ImageView(this.activity);
                            iconImage.setId(1002);
                            iconImage.setLayoutParams(iconImageLayoutParams);
                            try {
                                // getIdentifier looks the name up at run time among this package's
                                // drawables and returns 0 for an unknown name, which
                                // setBackgroundResource takes as no background.
                                iconImage.setBackgroundResource(this.activity.getResources().getIdentifier(cell1Content, "drawable", this.activity.getPackageName()));
                            } catch (NullPointerException nullPointerException) {
                                iconImage.setBackgroundResource(this.activity.getResources().getIdentifier("bs_default", "drawable", this.activity.getPackageName()));
                            } catch (Exception exception) {
                                iconImage.setBackgroundResource(this.activity.getResources().getIdentifier("bs_default", "drawable", this.activity.getPackageName()));
                            }
                            iconImage.setTag(row.getActionUrl());

                            // Arrow Text of the cell
                            rightArrowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                            rightArrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, iconImage.getId());
                            rightArrowParams.addRule(RelativeLayout.CENTER_VERTICAL, iconImage.getId());
                            rightArrowParams.rightMargin = AndroidHelper.dpToPx(this.activity, 5f);

                            arrowText = new TextView(this.activity);
                            arrowText.setId(1005);
                            arrowText.setLayoutParams(rightArrowParams);
                            arrowText.setGravity(Gravity.CENTER);
                            arrowText.setText(">");
                            arrowText.setTextColor(Color.parseColor("#999999"));
                            arrowText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                            arrowText.setTypeface(Typeface.DEFAULT_BOLD);

                            // label of the cell
                            labelTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                            // The label container sits between the icon and the arrow, so both are
                            // created before this point for their ids to be read.
                            labelTextLayoutParams.addRule(RelativeLayout.LEFT_OF, arrowText.getId());
                            labelTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconImage.getId());

                            RelativeLayout textLabelLayout = new RelativeLayout(this.activity);
                            textLabelLayout.setId(1003);
                            textLabelLayout.setLayoutParams(labelTextLayoutParams);
                            textLabelLayout.setGravity(119);

                            RelativeLayout.LayoutParams labelParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                            labelParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, textLabelLayout.getId());
                            labelParam.addRule(RelativeLayout.CENTER_VERTICAL, textLabelLayout.getId());

                            labelText = new TextView(this.activity);
                            labelText.setId(1004);
                            labelText.setGravity(Gravity.LEFT);
                            labelText.setText(row.getActionText());
                            labelText.setTypeface(Typeface.DEFAULT_BOLD);
                            labelText.setPadding(0, AndroidHelper.dpToPx(this.activity, 5f), 0, AndroidHelper.dpToPx(this.activity, 5f));

                            labelText.setSingleLine(true);
                            labelText.setEllipsize(TextUtils.TruncateAt.END);
                            // A text colour that parseColor rejects falls back to black.
                            try {
                                labelText.setTextColor(Color.parseColor("#" + textColour));
                            } catch (Exception e) {
                                labelText.setTextColor(Color.BLACK); // default text colour
                            }
                            try {
                                // setTextSize(float) takes scaled pixels, so a thumb URL of "16"
                                // gives 16sp and the default gives 18sp.
                                labelText.setTextSize(type); // set text size
                            } catch (Exception e) {
                                labelText.setTextSize(18); // set text size as default 18 point
                            }

                            // This tag is the link URL that onClick uses for video, page and phone
                            // rows.
                            labelText.setTag(row.getTag());
                            textLabelLayout.addView(labelText);

                            // add all the information into the cell 1
                            labelLayout.addView(iconImage);
                            labelLayout.addView(textLabelLayout);
                            labelLayout.addView(arrowText);
                            tableRow.addView(labelLayout);
                            // finished cell 1

                            // add the rows into this table layout
                            targetTable.addView(tableRow);
                        }

                        index++;
                    }
                }
            }
        }
    }

    /**
     * Creates a new tab
     */
    @Override
    public final View createTabContent(final String tag) {
        // Any tab tag gets the same view built in the constructor.
        return this.pageView;
    }

    /**
     * Handles clicks on the menu rows and the navigation buttons
     */
    @Override
    public final void onClick(final View view) {
        // Rows added by buildRows have financeTable as parent; any other view falls through to the
        // button checks below.
        if (view.getParent().equals(this.financeTable)) {
            // store the sub-menu view that has been clicked
            SessionStore.getInstance().put("PROMOTION_SUB_MENU", view);

            // the view tag holds the child nodes of the row
            final TableRow subMenuTable = (TableRow) view;
            // The view is a TableRow built by buildRows, whose tag is the row node's child list. A
            // non-null tag opens a sub menu; a null tag makes the row a leaf whose action is read
            // from its cell tags.
            if (subMenuTable != null) {
                if (subMenuTable.getTag() != null) {
                    // show the child nodes as a sub menu
                    final ArrayList<NodeInfo> children = (ArrayList<NodeInfo>) subMenuTable.getTag();
                    // The sub menu title is taken from the row label, id 1004.
                    final TextView labelText = (TextView) subMenuTable.findViewById(1004);
                    final NodeInfo targetNode = new NodeInfo();
                    targetNode.setActionText(labelText.getText().toString());
                    targetNode.setChildren(children);

                    final TextView titleLabel = (TextView) this.pageView.findViewById(R.id.finance_channel_page_title_label);
                    titleLabel.setText(targetNode.getActionText());
                    // Rebuilding in place replaces the current rows and keeps no history, so the
                    // back branch below returns by fetching the whole menu again.
                    buildRows(financeTable, targetNode);

                    // In a sub menu only back is offered; refreshTitle and the back branch restore
                    // the top-level buttons.
                    this.homeButton.setVisibility(View.GONE);
                    this.backButton.setVisibility(View.VISIBLE);
                } else if (subMenuTable.getChildCount() > 0) {
                    // Information for row 1
                    String colorCode1 = "";
                    String nodeType = "";
                    String linkUrl = "";
                    // Cells are found by the fixed ids set in buildRows: 1001 container, 1002
                    // icon, 1004 label.
                    final RelativeLayout labelLayout = (RelativeLayout) subMenuTable.findViewById(1001);
                    if (labelLayout.getTag() != null && !"".equalsIgnoreCase((String) labelLayout.getTag())) {
                        colorCode1 = (String) labelLayout.getTag();
                    }
                    final ImageView iconImage = (ImageView) subMenuTable.findViewById(1002); // icon
                    if (iconImage.getTag() != null && !"".equalsIgnoreCase((String) iconImage.getTag())) {
                        nodeType = (String) iconImage.getTag();
                    }
                    final TextView labelText = (TextView) subMenuTable.findViewById(1004); // label
                    if (labelText.getTag() != null && !"".equalsIgnoreCase((String) labelText.getTag())) {
                        linkUrl = (String) labelText.getTag();
                    }

                    // nodeType is the row's action URL, compared ignoring case; any value other
                    // than video, page or phone does nothing.
                    if (!(nodeType == null || "".equalsIgnoreCase(nodeType))) {
                        if ("video".equalsIgnoreCase(nodeType)) {
                            // A video row needs a non-empty link. The URL is handed over through
                            // SessionStore under VIDEO_URL, not as an Intent extra, before
                            // VideoActivity starts.
                            if (!(linkUrl == null || "".equals(linkUrl))) {
                                SessionStore.getInstance().put("VIDEO_URL", linkUrl); // put the url into the session store

                                // go to Video Page
                                final Intent intent = new Intent(this.activity, VideoActivity.class);
                                this.activity.startActivity(intent);
                            }
                        } else if ("page".equalsIgnoreCase(nodeType)) {
                            // get the name of the sub menu page
                            final String promoName = labelText.getText().toString();
                            // put the title & url of the web page into the session store
                            SessionStore.getInstance().put("WEB_PAGE_TITLE", promoName);
                            // Title and URL are stored in SessionStore first, then the navigator
                            // switches to WEB_PAGE.
                            SessionStore.getInstance().put("WEB_PAGE_URL", linkUrl);

                            navigator.onText("WEB_PAGE");
                        } else if ("phone".equalsIgnoreCase(nodeType)) {
                            // For phone rows the link is the number: link "12345" builds
                            // tel:12345, and ACTION_DIAL opens a dialer with it filled in without
                            // placing the call.
                            final Uri number = Uri.parse("tel:" + linkUrl);
                            final Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(number);

                            // resolveActivity returns null when no installed app handles the
                            // intent, and then nothing starts; startActivity would otherwise throw
                            // ActivityNotFoundException.
                            if (callIntent.resolveActivity(this.activity.getPackageManager()) != null) {
                                activity.startActivity(callIntent);
                            }
                        }
                    }
                }
            }
        } else if (view.equals(this.homeButton)) {
            this.navigator.onText("HOME");
        } else if (view.equals(this.backButton)) {
            this.homeButton.setVisibility(View.VISIBLE);
            this.backButton.setVisibility(View.GONE);

            // Back always returns to the top-level menu, however deep the sub menu, by fetching
            // the menu again in the stored language.
            this.fetchMenu();
        }
    }

    /**
     * Stores the code and reloads the title and the back-button label from resources in the
     * current locale; fetchMenu recomputes language from the stored preference before choosing a
     * URL.
     */
    public final void setLanguage(final short code) {
        this.language = code;

        TextView titleLabel = (TextView) pageView.findViewById(R.id.finance_channel_page_title_label);
        titleLabel.setText(R.string.financial_channel_page_title_label);

        backButton.setText(R.string.back_button_label);
    }
}
