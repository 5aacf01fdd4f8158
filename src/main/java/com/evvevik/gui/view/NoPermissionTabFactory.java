/*
 * Supplies the content of a tab that shows a no-permission message in a WebView. createTabContent
 * inflates the tab layout and stores the WebView found in it in a field. loadNoPermissionPage
 * later fills that same WebView with one of four inline HTML pages, chosen by the language
 * argument and by the broker id read from the SessionManager singleton at call time. The two
 * methods share only that field, so createTabContent has to run first, and a load made before it
 * does nothing. If the factory builds content for several tabs, only the WebView from the latest
 * call is kept and loaded.
 */
package com.evvevik.gui.view;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;

import com.evvevik.session.SessionManager;
import com.evvevik.gui.activity.MTActivity;

/**
 * The class is final, as are both of its methods, so the page choice cannot be changed in a
 * subclass.
 */
public final class NoPermissionTabFactory implements TabHost.TabContentFactory {
	
	/**
	 * Taken once from the activity in the constructor and reused for every createTabContent call.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Stays null until createTabContent runs and is replaced on each later call;
	 * loadNoPermissionPage reads it and does nothing while it is null.
	 */
	private WebView webView = null;
	
	public NoPermissionTabFactory(MTActivity activity) {
		// getSystemService returns Object, so the cast to LayoutInflater is needed here.
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public final View createTabContent(String tag) {
		// A null root inflates the layout detached, leaving TabHost to attach the returned view to
		// its content area. The tag is ignored, so every tab built here gets the same layout.
		View retView = inflater.inflate(R.layout.no_permission_tab, null);
		
		// If the layout has no view with this id, findViewById returns null and later loads are
		// skipped by the null check.
		webView = (WebView) retView.findViewById(R.id.no_permission_web_view);
		
		// The returned view becomes the tab's content, and the WebView inside it stays empty until
		// loadNoPermissionPage is called.
		return retView;
	}

	// Language 1 shows the Chinese pages, anything else the English ones; broker id 100 gets the b2c pages.
	public final void loadNoPermissionPage(int language) {
		// A call before createTabContent, or after a layout without that WebView, returns quietly
		// without loading anything.
		if(webView != null) {
			// The outer test picks the language and the inner one the broker, with the broker id
			// read separately in each branch. For example, language 2 with broker id 7 takes the
			// second English page, which only tells the user to contact customer service. Language
			// 1 with broker id 100 takes the first Chinese page, which carries an email link and a
			// phone number. Each page is a complete HTML document, and its relative links have no
			// base to resolve against.
			String data = (language != 1 ? 
					(SessionManager.getInstance().getBrokerId() == 100 ?
						"<html xmlns:v=\"urn:schemas-microsoft-com:vml\" xmlns:o=\"urn:schemas-microsoft-com:office:office\" xmlns:w=\"urn:schemas-microsoft-com:office:word\" xmlns:m=\"http://schemas.microsoft.com/office/2004/12/omml\" xmlns=\"http://www.w3.org/TR/REC-html40\"><head><meta http-equiv=Content-Type content=\"text/html; charset=utf-8\"><meta name=ProgId content=Word.Document><meta name=Generator content=\"Microsoft Word 14\"><meta name=Originator content=\"Microsoft Word 14\"><link rel=File-List href=\"no_permission_b2c.files/filelist.xml\"><link rel=themeData href=\"no_permission_b2c.files/themedata.thmx\"><link rel=colorSchemeMapping href=\"no_permission_b2c.files/colorschememapping.xml\"><style></style></head><body lang=ZH-TW link=blue vlink=purple style='tab-interval:24.0pt;text-justify-trim:punctuation'><div class=WordSection1 style='layout-grid:18.0pt'><p class=MsoNormal align=center style='text-align:center'><b><span lang=EN-US style='font-size:14.0pt'>No Permission<o:p></o:p></span></b></p><p class=MsoNormal align=center style='text-align:center'><b><span lang=EN-US style='font-size:14.0pt'></span></b></p><p class=MsoNormal align=center style='text-align:center'><span lang=EN-US style='font-size:14.0pt'>You don’t have access right<o:p></o:p></span></p><p class=MsoNormal align=center style='text-align:center'><span class=GramE><span lang=EN-US style='font-size:14.0pt'>to</span></span><span lang=EN-US style='font-size:14.0pt'> obtain service<o:p></o:p></span></p><p class=MsoNormal align=center style='text-align:center'><span lang=EN-US style='font-size:14.0pt'></span></p><p class=MsoNormal align=center style='text-align:center'><span lang=EN-US style='font-size:14.0pt'>For inquiry, please email </span><span lang=EN-US><a href=\"mailto:support@helpdesk.example\"><span style='font-size:14.0pt'>support@helpdesk.example</span></a></span><span lang=EN-US style='font-size:14.0pt'><o:p></o:p></span></p><p class=MsoNormal align=center style='text-align:center'><span class=GramE><span lang=EN-US style='font-size:14.0pt'>or</span></span><span lang=EN-US style='font-size:14.0pt'> call (000) 0000-0000<o:p></o:p></span></p><p class=MsoNormal><span lang=EN-US></span></p></div></body></html>" :
						"<html xmlns:v=\"urn:schemas-microsoft-com:vml\" xmlns:o=\"urn:schemas-microsoft-com:office:office\" xmlns:w=\"urn:schemas-microsoft-com:office:word\" xmlns:m=\"http://schemas.microsoft.com/office/2004/12/omml\" xmlns=\"http://www.w3.org/TR/REC-html40\"><head><meta http-equiv=Content-Type content=\"text/html; charset=utf-8\"><meta name=ProgId content=Word.Document><meta name=Generator content=\"Microsoft Word 14\"><meta name=Originator content=\"Microsoft Word 14\"><link rel=File-List href=\"no_permission_b2b.files/filelist.xml\"><link rel=themeData href=\"no_permission_b2b.files/themedata.thmx\"><link rel=colorSchemeMapping href=\"no_permission_b2b.files/colorschememapping.xml\"><style></style></head><body lang=ZH-TW style='tab-interval:24.0pt;text-justify-trim:punctuation'><div class=WordSection1 style='layout-grid:18.0pt'><p class=MsoNormal align=center style='text-align:center'><b><span lang=EN-US style='font-size:14.0pt'>No Permission<o:p></o:p></span></b></p><p class=MsoNormal align=center style='text-align:center'><b><span lang=EN-US style='font-size:14.0pt'></span></b></p><p class=MsoNormal align=center style='text-align:center'><span lang=EN-US style='font-size:14.0pt'>You don’t have access right<o:p></o:p></span></p><p class=MsoNormal align=center style='text-align:center'><span class=GramE><span lang=EN-US style='font-size:14.0pt'>to</span></span><span lang=EN-US style='font-size:14.0pt'> obtain service<o:p></o:p></span></p><p class=MsoNormal align=center style='text-align:center'><span lang=EN-US style='font-size:14.0pt'></span></p><p class=MsoNormal align=center style='text-align:center'><span lang=EN-US style='font-size:14.0pt'>Please contact<o:p></o:p></span></p><p class=MsoNormal align=center style='text-align:center'><span lang=EN-US style='font-size:14.0pt'>Customer Service Department<o:p></o:p></span></p><p class=MsoNormal align=center style='text-align:center'><span class=GramE><span lang=EN-US style='font-size:14.0pt'>for</span></span><span lang=EN-US style='font-size:14.0pt'> inquiry</span></p></div></body></html>"
						) :
					(SessionManager.getInstance().getBrokerId() == 100 ?
						"<html xmlns:v=\"urn:schemas-microsoft-com:vml\" xmlns:o=\"urn:schemas-microsoft-com:office:office\" xmlns:w=\"urn:schemas-microsoft-com:office:word\" xmlns:m=\"http://schemas.microsoft.com/office/2004/12/omml\" xmlns=\"http://www.w3.org/TR/REC-html40\"><head><meta http-equiv=Content-Type content=\"text/html; charset=utf-8\"><meta name=ProgId content=Word.Document><meta name=Generator content=\"Microsoft Word 14\"><meta name=Originator content=\"Microsoft Word 14\"><link rel=File-List href=\"沒有權限_b2c.files/filelist.xml\"><link rel=themeData href=\"沒有權限_b2c.files/themedata.thmx\"><link rel=colorSchemeMapping href=\"沒有權限_b2c.files/colorschememapping.xml\"><style></style></head><body lang=ZH-TW link=blue vlink=purple style='tab-interval:24.0pt;text-justify-trim:punctuation'><div class=WordSection1 style='layout-grid:18.0pt'><p class=MsoNormal align=center style='text-align:center'><span style='font-size:14.0pt;font-family:\"微軟正黑體\",\"sans-serif\"'>沒有權限<span lang=EN-US><o:p></o:p></span></span></p><p class=MsoNormal align=center style='text-align:center'><span lang=EN-US style='font-size:14.0pt;font-family:\"微軟正黑體\",\"sans-serif\"'></span></p><p class=MsoNormal align=center style='text-align:center'><span style='font-size:14.0pt;font-family:\"微軟正黑體\",\"sans-serif\"'>閣下沒有權限享用此服務<span lang=EN-US><o:p></o:p></span></span></p><p class=MsoNormal align=center style='text-align:center'><span style='font-size:14.0pt;font-family:\"微軟正黑體\",\"sans-serif\"'>如有查詢，敬請<span class=GramE>電郵至</span></span><span lang=EN-US><a href=\"mailto:support@helpdesk.example\"><span style='font-size:14.0pt'>support@helpdesk.example</span></a></span><span lang=EN-US style='font-size:14.0pt'><o:p></o:p></span></p><p class=MsoNormal align=center style='text-align:center'><span style='font-size:14.0pt;font-family:\"微軟正黑體\",\"sans-serif\"'>或致電</span><span lang=EN-US style='font-size:14.0pt'>(000) 0000-0000</span></p></div></body></html>" : 
						"<html xmlns:v=\"urn:schemas-microsoft-com:vml\" xmlns:o=\"urn:schemas-microsoft-com:office:office\" xmlns:w=\"urn:schemas-microsoft-com:office:word\" xmlns:m=\"http://schemas.microsoft.com/office/2004/12/omml\" xmlns=\"http://www.w3.org/TR/REC-html40\"><head><meta http-equiv=Content-Type content=\"text/html; charset=utf-8\"><meta name=ProgId content=Word.Document><meta name=Generator content=\"Microsoft Word 14\"><meta name=Originator content=\"Microsoft Word 14\"><link rel=File-List href=\"沒有權限_b2b.files/filelist.xml\"><link rel=themeData href=\"沒有權限_b2b.files/themedata.thmx\"><link rel=colorSchemeMapping href=\"沒有權限_b2b.files/colorschememapping.xml\"><style></style></head><body lang=ZH-TW style='tab-interval:24.0pt;text-justify-trim:punctuation'><div class=WordSection1 style='layout-grid:18.0pt'><p class=MsoNormal align=center style='text-align:center'><span style='font-size:14.0pt;font-family:\"微軟正黑體\",\"sans-serif\"'>沒有權限<span lang=EN-US><o:p></o:p></span></span></p><p class=MsoNormal align=center style='text-align:center'><span lang=EN-US style='font-size:14.0pt;font-family:\"微軟正黑體\",\"sans-serif\"'></span></p><p class=MsoNormal align=center style='text-align:center'><span style='font-size:14.0pt;font-family:\"微軟正黑體\",\"sans-serif\"'>閣下沒有權限享用此服務<span lang=EN-US><o:p></o:p></span></span></p><p class=MsoNormal align=center style='text-align:center'><span style='font-size:14.0pt;font-family:\"微軟正黑體\",\"sans-serif\"'>如有查詢，<span lang=EN-US><o:p></o:p></span></span></p><p class=MsoNormal align=center style='text-align:center'><span style='font-size:14.0pt;font-family:\"微軟正黑體\",\"sans-serif\"'>敬請聯絡客戶服務部</span></p></div></body></html>") 
					);
			// A null base URL makes the WebView use about:blank as the base, and a null history
			// URL records nothing specific for back navigation. The utf-8 encoding matches the
			// charset declared in each page's head and lets the Chinese text in two of the pages
			// render correctly.
			webView.loadDataWithBaseURL(null, 
					data, 
					"text/html", 
					"utf-8", 
					null);
		}
	}
}
