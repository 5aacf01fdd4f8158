/*
 * Parses an XML list of news sources, each of which may hold a list of groups, into NewsSource
 * objects with nested NewsGroup objects, then hands the whole list to ListenerRegistry's symbols
 * update. Parsing runs inside the constructor, so the list is complete before handleResult is
 * called. onStartTag creates the object for each SOURCE or GROUP, and appendText gathers the text
 * of recognised tags into the inherited textBuffer. onEndTag then stores that text on the current
 * group while inGroup is set, and on the current source otherwise.
 */
package com.evvevik.f.e.parse;

import com.evvevik.core.protocol.XmlResponseHandler;
import com.evvevik.f.manager.ListenerRegistry;
import com.evvevik.news.NewsGroup;
import com.evvevik.news.NewsSource;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class GroupListHandler extends XmlResponseHandler {

	private ArrayList<NewsSource> items = null;
	private ArrayList<NewsGroup> groups = null;
	private NewsSource currentItem = null;
	private NewsGroup currentGroup = null;
	// true while inside a GROUP element, so ID and descriptions belong to the group
	private boolean inGroup = false;

	public GroupListHandler(InputSource inputSource) {
		super(inputSource);
		items = new ArrayList<NewsSource>();
		// items is created before runParse because the callbacks add to it while parsing.
		runParse();
	}

	@Override
	public final void handleResult() {
		ListenerRegistry.getInstance().dispatchSymbolsUpdate(items);
	}

	@Override
	protected final void onStartTag() throws SAXException {
		switch (currentTag) {
		case SOURCE:
			// inGroup is cleared only here, so text tags that follow a closed GROUP inside the
			// same SOURCE still go to the last group.
			inGroup = false;
			currentItem = new NewsSource();
			break;
		case GROUP_LIST:
			// Each GROUP_LIST gets a fresh list, which its end tag attaches to the source that is
			// open at that point.
			groups = new ArrayList<NewsGroup>();
			break;
		case GROUP:
			inGroup = true;
			currentGroup = new NewsGroup();
			break;
		}
	}

	@Override
	protected final void appendText(char[] ch, int start, int length) throws UnsupportedEncodingException {
		String str = new String(ch, start, length);
		switch (currentTag) {
		case ID:
		case DESP:
		case SHOW_EN:
		case SHOW_CHI:
		case SHOW_CN:
		case SHOW_JP:
			textBuffer.append(str);
			break;
		case CHI_DESP:
		case CN_DESP:
		case JP_DESP:
			// Encoding to UTF-8 bytes and decoding them again gives back the same text for
			// well-formed strings.
			String utf = new String(str.getBytes("UTF-8"), "UTF-8");
			textBuffer.append(utf);
			break;
		}
	}

	@Override
	protected final void onEndTag() throws SAXException {
		switch (currentTag) {
		case ID:
			if (inGroup) {
				// Text that is not a plain integer, empty text included, makes Integer.valueOf
				// throw NumberFormatException out of the parse.
				currentGroup.setGroupId(Integer.valueOf(textBuffer.toString()));
			} else {
				currentItem.setSourceId(Integer.valueOf(textBuffer.toString()));
			}
			break;
		case DESP:
			if (inGroup) {
				currentGroup.setEngDesp(textBuffer.toString());
			} else {
				currentItem.setEngDesp(textBuffer.toString());
			}
			break;
		case CHI_DESP:
			if (inGroup) {
				currentGroup.setTradChiDesp(textBuffer.toString());
			} else {
				currentItem.setTradChiDesp(textBuffer.toString());
			}
			break;
		case CN_DESP:
			if (inGroup) {
				currentGroup.setSimpChiDesp(textBuffer.toString());
			} else {
				currentItem.setSimpChiDesp(textBuffer.toString());
			}
			break;
		case JP_DESP:
			if (inGroup) {
				currentGroup.setJpDesp(textBuffer.toString());
			} else {
				currentItem.setJpDesp(textBuffer.toString());
			}
			break;
		case GROUP_LIST:
			// add groups into current item
			currentItem.setNewsGroups(groups);
			break;
		case GROUP:
			// add the current group
			groups.add(currentGroup);
			break;
		case SHOW_EN:
			if (inGroup) {
				// Every value except exactly "0" counts as shown, so "1" and "" both give true.
				// SHOW tags outside a group are ignored.
				currentGroup.setShowEn("0".equals(textBuffer.toString()) ? false : true);
			}
			break;
		case SHOW_CHI:
			if (inGroup) {
				currentGroup.setShowChi("0".equals(textBuffer.toString()) ? false : true);
			}
			break;
		case SHOW_CN:
			if (inGroup) {
				currentGroup.setShowCn("0".equals(textBuffer.toString()) ? false : true);
			}
			break;
		case SHOW_JP:
			if (inGroup) {
				currentGroup.setShowJp("0".equals(textBuffer.toString()) ? false : true);
			}
			break;
		case SOURCE:
			// A source is added only on its end tag, so a source whose tag never closes is left
			// out of the list.
			items.add(currentItem);
			break;
		}
	}
}
