/*
 * Shows one tab page that lists the children of a menu node as table rows, each row built in code
 * with an icon, a label and a ">" arrow. Clicks on a row go out through the TextCallback with the
 * row placed in the SessionStore, and come back through onRowClick. There, a row with child nodes
 * redraws the same table one level deeper, and a leaf row opens a video, a web page or a phone
 * dialler, according to the strings carried in its view tags. The inflated root view is created
 * once in the constructor and is shared by every tab that asks for content.
 */
package com.evvevik.bs.freeapp.pages;

import com.evvevik.util.common.SessionStore;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.evvevik.util.helper.AndroidHelper;

import java.util.ArrayList;
import java.util.Iterator;

public final class SubMenuListPage implements View.OnClickListener, TabHost.TabContentFactory
{
	
	private Button backButton = null;
	private TableLayout menuTable = null;
	private Marker navigator = null;
	private TextCallback actionHandler = null;
	private View rootView = null; 
	private Activity activity = null;
	private LayoutInflater inflater = null;
	/**
	 * Kept by setLevel; no other shown code reads it.
	 */
	private short level;
	/**
	 * Top padding in dp for the page layout; it is set to 0 in the constructor, so the padding
	 * computed there comes out as 0.
	 */
	private int textSize = 0;
	
	public SubMenuListPage( Activity activity, Marker navigator, TextCallback actionHandler )
	{
		this.activity = activity;
		this.textSize = 0;
		this.navigator = navigator;
		this.actionHandler = actionHandler;
		
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated once here; createTabContent returns this same instance, and the back button,
		// title and table are all looked up inside it.
		this.rootView = this.inflater.inflate(R.layout.free_app_sub_list_page_layout, null);
		
		((RelativeLayout) this.rootView.findViewById(R.id.free_app_sub_menu_list_page_relative_layout)).setPadding(0, this.textSize > 0 ? AndroidHelper.dpToPx(this.activity, this.textSize) : 0, 0, 0);
		
		this.backButton = (Button) this.rootView.findViewById(R.id.sub_menu_list_page_back_button);
		this.backButton.setOnClickListener(this);
		
		this.menuTable = (TableLayout) this.rootView.findViewById(R.id.sub_menu_list_table);
	}
	
	/**
	 * Besides storing the level, this resets the back button text to the shared module back label.
	 */
	public final void setLevel( short level ){ 
		this.level = level;
		this.backButton.setText(R.string.header_module_back_button_label);
	}

	public final void onRowClick( TableRow row ){
		
		// Returns quietly for a null row. A non-null tag is the list of child nodes that
		// populateRows stored on the row, so it marks a branch row. A null tag means a leaf, which
		// is read from its child views instead.
		if(row != null){
			if(row.getTag() != null){
				//reload the page
				ArrayList<NodeInfo> children = (ArrayList<NodeInfo>) row.getTag();
				TextView labelView = (TextView) row.findViewById(1004);
				
				// The clicked label becomes both the page title and the parent of the rows that
				// are drawn next. An empty children list still changes the title, but populateRows
				// keeps the old rows in that case.
				NodeInfo node = new NodeInfo();
				node.setActionText(labelView.getText().toString());
				node.setChildren(children);
				
				((TextView) this.rootView.findViewById(R.id.sub_menu_list_page_title_label)).setText(node.getActionText());
				
				this.populateRows(this.menuTable, node);
			}else if( row.getChildCount() > 0 ){
				String labelStr = "";
				String valueStr = "";
				String typeStr = "";
				
				// The ids 1001, 1002 and 1004 are the ones populateRows gives to the container,
				// the icon and the label. The icon tag holds the node's action URL, read here as
				// the action type, and the label tag holds the node's tag, read here as the action
				// value.
				RelativeLayout container = (RelativeLayout) row.findViewById(1001);
				ImageView iconView = (ImageView) row.findViewById(1002);
				TextView labelView = (TextView) row.findViewById(1004);
				
				labelStr = (container.getTag() != null && !"".equalsIgnoreCase((String) container.getTag())) ? (String) container.getTag() : "";//Not Used
				typeStr = (iconView.getTag() != null && !"".equalsIgnoreCase((String) iconView.getTag())) ? (String) iconView.getTag() : "";
				valueStr = (labelView.getTag() != null && !"".equalsIgnoreCase((String) labelView.getTag())) ? (String) labelView.getTag() : "";
				
				if( typeStr != null && !"".equalsIgnoreCase(typeStr) ){
					if("video".equalsIgnoreCase(typeStr)){
						
							// Nothing is started when the value is empty; VideoActivity reads the
							// URL from the session store, as the financial channel leaves it.
							if(valueStr != null && !"".equals(valueStr)){
								SessionStore.getInstance().put("VIDEO_URL", valueStr);
								Intent intent = new Intent(this.activity, VideoActivity.class);
								this.activity.startActivity(intent);
							}
					}else if( "page".equalsIgnoreCase(typeStr)){
						String pageTitle = labelView.getText().toString();
						// Values that contain this fixed mobile-app web path open outside the app
						// through ACTION_VIEW. All other pages are handed to the callback, with
						// their title, URL and return destination stored for the page that shows
						// them.
						if(valueStr.contains("://www.broker.example/web/mobile_app/")){
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(valueStr));
							this.activity.startActivity(intent);
						}else{
							SessionStore.getInstance().put( "WEB_PAGE_TITLE" , pageTitle );
							SessionStore.getInstance().put( "WEB_PAGE_URL" , valueStr );
							SessionStore.getInstance().put( "WEB_PAGE_BACK_DESTINATION" , "PROMOTION_MAIN_MENU" );

							this.actionHandler.onText("WEB_PAGE");
						}
					}else if("phone".equalsIgnoreCase(typeStr)){
						
						AndroidHelper.dialPhone(this.activity, valueStr);
						
					}
				}
			}
		}
	}
	
	/**
	 * Clears and rebuilds the target table from the node's children. It is synchronized on this
	 * page, so two rebuilds cannot interleave their removeAllViews and addView calls. A null node,
	 * null or empty children, or a null table leaves the current rows untouched.
	 */
	private final synchronized void populateRows( TableLayout target, NodeInfo data ){
		
		
		if(data != null ){ 
			ArrayList<NodeInfo> rowDatas = data.getChildren();
			
			if(rowDatas != null && !rowDatas.isEmpty() && target != null ){
				target.removeAllViews();
				target.setStretchAllColumns(true);
	
				NodeInfo rowData = null;
				String bgColorStr = "";
				String fgColorStr = "";
				int fontSize = -1;
				int i = 0;
				
				for(Iterator<NodeInfo> iter = rowDatas.iterator(); iter.hasNext(); ){
					rowData = iter.next();
					
					// Children without action text get no row, but i still counts them. So the
					// styling below is read only when the very first child has a label; otherwise
					// the colours fall back through the parse failures to white and black.
					if(rowData.getActionText() != null && !"".equalsIgnoreCase(rowData.getActionText())){
						
						// the first row's colours and font size apply to all rows
						if(i == 0){
							// The colour fields carry hex digits without '#', so for example
							// "FF0000" becomes "#FF0000". The fallback
							// Integer.toString(Color.WHITE) is "-1", and "#-1" fails to parse, so
							// the catch below sets white anyway. The black fallback "-16777216"
							// ends the same way in the label's catch.
							bgColorStr = (rowData.getImageUrl() != null && !"".equalsIgnoreCase(rowData.getImageUrl()) ) ? rowData.getImageUrl() : Integer.toString(android.graphics.Color.WHITE);
							fgColorStr = (rowData.getLinkUrl() != null && !"".equalsIgnoreCase(rowData.getLinkUrl()) ) ? rowData.getLinkUrl() : Integer.toString(android.graphics.Color.BLACK);
							fontSize = (rowData.getThumbUrl() != null && !"".equalsIgnoreCase(rowData.getThumbUrl()) ) ? Integer.valueOf(rowData.getThumbUrl()) : 18;
						}
						
						// The icon is a drawable named "bs_" plus the node label. getIdentifier
						// returns 0 for an unknown name, and setBackgroundResource(0) leaves the
						// icon without a background rather than throwing.
						String bgName = (rowData.getLabel() != null && !"".equalsIgnoreCase(rowData.getLabel()) ) ? "bs_"+rowData.getLabel() : "bs_default";
						
						TableRow row = new TableRow(this.activity);
						
						row.setOnClickListener(this);
						row.setMinimumHeight(AndroidHelper.dpToPx(this.activity, 40.0F));
						// The child list stored here is what onRowClick uses to tell branch rows
						// from leaf rows. A node whose getChildren is null is treated as a leaf.
						row.setTag(rowData.getChildren());
	
						//ROW content
						TableRow.LayoutParams lp = new TableRow.LayoutParams( TableRow.LayoutParams.FILL_PARENT, AndroidHelper.dpToPx(this.activity, 38.0F)  );
						lp.gravity = Gravity.FILL;
						lp.column = 0;
	
						RelativeLayout container = new RelativeLayout(this.activity);
						container.setId(1001);
						container.setLayoutParams(lp);
						try{
							container.setBackgroundColor(android.graphics.Color.parseColor("#"+bgColorStr));
						}catch(NullPointerException NPE){
							container.setBackgroundColor(android.graphics.Color.WHITE);
						}catch(Exception e){
							container.setBackgroundColor(android.graphics.Color.WHITE);
						}
						container.setTag(rowData.getIconUrl());
						
						RelativeLayout.LayoutParams imgViewLayoutParam = new RelativeLayout.LayoutParams(AndroidHelper.dpToPx(this.activity, 30.0F), AndroidHelper.dpToPx(this.activity, 30.0F));
						imgViewLayoutParam.setMargins(AndroidHelper.dpToPx(this.activity, 5.0F), AndroidHelper.dpToPx(this.activity, 5.0F), AndroidHelper.dpToPx(this.activity, 5.0F), AndroidHelper.dpToPx(this.activity, 5.0F));
						// For ALIGN_PARENT_* and CENTER_VERTICAL, any non-zero subject counts as
						// true. The view ids passed here are non-zero, so these rules simply
						// switch on.
						imgViewLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, container.getId());
						imgViewLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL, container.getId());
						
						ImageView imgView = new ImageView(this.activity);
						imgView.setId(1002);
						imgView.setLayoutParams(imgViewLayoutParam);
						try{
							imgView.setBackgroundResource(((Context)this.activity).getResources().getIdentifier(bgName, "drawable", ((Context)this.activity).getPackageName()));
						}catch(NullPointerException NPE){
							
							imgView.setBackgroundResource(((Context)this.activity).getResources().getIdentifier("bs_default", "drawable", ((Context)this.activity).getPackageName()));
						}catch(Exception e){
							imgView.setBackgroundResource(((Context)this.activity).getResources().getIdentifier("bs_default", "drawable", ((Context)this.activity).getPackageName()));
						}
	
						imgView.setTag(rowData.getActionUrl());
						
						RelativeLayout.LayoutParams rightArrowLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
						rightArrowLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, imgView.getId());
						rightArrowLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL, imgView.getId());
						rightArrowLayoutParam.rightMargin = AndroidHelper.dpToPx(this.activity, 5.0F);
						
						TextView rightArrowView = new TextView(this.activity);
						rightArrowView.setId(1005);
						rightArrowView.setLayoutParams(rightArrowLayoutParam);
						rightArrowView.setGravity(Gravity.CENTER_VERTICAL);
						rightArrowView.setText(">");
						rightArrowView.setTextColor(android.graphics.Color.parseColor("#999999"));
						rightArrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						rightArrowView.setTypeface(Typeface.DEFAULT_BOLD);
						
						RelativeLayout.LayoutParams labelContainerLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
						// Placing the label between the icon and the arrow relies on the ids 1002
						// and 1005 being set before these rules are added. Combined with
						// single-line ellipsizing, long labels are cut with "…" before the arrow.
						labelContainerLayoutParam.addRule(RelativeLayout.LEFT_OF, rightArrowView.getId());
						labelContainerLayoutParam.addRule(RelativeLayout.RIGHT_OF, imgView.getId());
						
						RelativeLayout labelContainer = new RelativeLayout(this.activity);
						labelContainer.setId(1003);
						labelContainer.setLayoutParams(labelContainerLayoutParam);
						labelContainer.setGravity(Gravity.FILL);
						
						RelativeLayout.LayoutParams labelLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
						labelLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, labelContainer.getId());
						labelLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL, labelContainer.getId());
						
						TextView label = new TextView(this.activity);
						label.setId(1004);
						label.setGravity(Gravity.LEFT);
						label.setText(rowData.getActionText());
						label.setTypeface(Typeface.DEFAULT_BOLD);
						label.setPadding(0, AndroidHelper.dpToPx(this.activity, 5.0F), 0, AndroidHelper.dpToPx(this.activity, 5.0F));
						label.setSingleLine(true);
						label.setEllipsize(TextUtils.TruncateAt.END);
						try{
							label.setTextColor(android.graphics.Color.parseColor("#"+fgColorStr));
						}catch(Exception e){
							label.setTextColor(android.graphics.Color.BLACK);
						}
						
						try{
							// fontSize is in scaled pixels, the unit TextView.setTextSize uses by
							// default. It stays -1 when the first child produced no row.
							label.setTextSize(fontSize);
						}catch(Exception e){
							label.setTextSize(18);
						}
	
						// The node tag becomes the action value that onRowClick reads for video
						// URLs, page URLs and phone numbers.
						label.setTag(rowData.getTag());
	
	
						labelContainer.addView(label);
						container.addView(imgView);
						container.addView(labelContainer);
						container.addView(rightArrowView);
	
						row.addView(container);
						target.addView(row);
					}
					i++;
				}
			}
		}
	}
	
	@Override
	public final View createTabContent( String tag ){
		// The same root view is returned for any tag, so this page can back only one tab at a
		// time.
		View view = this.rootView;

		return view;
	}

	@Override
	public final void onClick(View v) {
		// Table rows, which are the direct children of menuTable, are matched first. The row
		// itself goes to the session store for the handler, which hands it to onRowClick.
		if( v.getParent().equals( menuTable ) ){
			SessionStore.getInstance().put ("PROMOTION_SUB_MENU", v );
			this.actionHandler.onText( "PROMOTION_SUB_MENU" ) ;
		}else if( v.equals( backButton )  ){
			
			// The back button always reports the main menu, whatever level is stored.
			this.actionHandler.onText( "PROMOTION_MAIN_MENU" );
		}
		
	}
}
