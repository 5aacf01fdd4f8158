/*
 * A SAX handler that builds an ItemGroup tree from nested Root, SourceList, Source, GroupList and
 * Group elements. Start tags raise "inside" flags and create the container being built. characters
 * appends text to the buffer of the open leaf tag (ID, Desp, ChiDesp, CnDesp or jpDesp), and the
 * matching end tag trims that text and stores it on the open Group, or else on the open Source.
 * Closing a container hands it to its parent: a Group to the group list, the list to the Source,
 * the Source to the source list, and that list to the root. Tags are matched by localName, which
 * SAX leaves empty unless namespace processing is on.
 */
package com.evvevik.gui.xml;

import com.evvevik.gui.model.TabInfo;
import com.evvevik.gui.model.ItemGroup;
import com.evvevik.gui.model.NewsItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class SourceListParser extends DefaultHandler {

    /**
     * Leaf flags decide where characters sends text; inGroup and inSource decide which object an
     * end tag writes to.
     */
    private boolean inRoot = false;
    private boolean inSourceList = false;
    private boolean inSource = false;
    private boolean inGroupList = false;
    private boolean inGroup = false;
    private boolean inId = false;
    private boolean inDesp = false;
    private boolean inChiDesp = false;
    private boolean inCnDesp = false;
    private boolean inJpDesp = false;
    
    /**
     * Objects under construction, each created on its start tag only when null and set back to
     * null once its end tag attaches it; root is never reset, so it survives for getRoot.
     */
    private ItemGroup root = null;
    private NewsItem source = null;
    private ArrayList<NewsItem> sources = null;
    private TabInfo group = null;
    private ArrayList<TabInfo> groups = null;

    /**
     * Text buffers for the leaf tags, built up in characters and emptied after the matching end
     * tag.
     */
    private String idText = "";
    private String chiDesp = "";
    private String cnDesp = "";
    private String desp = "";
    private String jpDesp = "";
    
    @Override
    public final void startDocument() throws SAXException {
    }

    
    @Override
    public final void endDocument() throws SAXException {
    }

    
    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    	if("ID".equalsIgnoreCase(localName)) {
    		inId = true;
    	} else if("Desp".equalsIgnoreCase(localName)) {
    		inDesp = true;
    	} else if("ChiDesp".equalsIgnoreCase(localName)) {
    		inChiDesp = true;
    	} else if("CnDesp".equalsIgnoreCase(localName)) {
    		inCnDesp = true;
    	} else if("jpDesp".equalsIgnoreCase(localName)) {
    		inJpDesp = true;
    	} else if("Group".equalsIgnoreCase(localName)) {
    		inGroup = true;
    		// Since the Group end tag sets group to null, each Group normally starts with a fresh
    		// TabInfo.
    		if(group == null) {
				group = new TabInfo();
    		}
    	} else if("GroupList".equalsIgnoreCase(localName)) {
    		inGroupList = true;
    		if(groups == null) {
    			groups = new ArrayList<TabInfo>();
    		}
    	} else if("Source".equalsIgnoreCase(localName)) {
    		inSource = true;
    		if(source == null) {
    			source = new NewsItem();
    		}
    	} else if("SourceList".equalsIgnoreCase(localName)) {
    		inSourceList = true;
    		if(sources == null) {
    			sources = new ArrayList<NewsItem>();
    		}
    	} else if("Root".equalsIgnoreCase(localName)) {
    		inRoot = true;
    		if(root == null) {
    			root = new ItemGroup();
    		}
    	}
    }

    
    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
    	// All five buffers are trimmed at every end tag; for example, "  AB \n" collected for ID
    	// becomes "AB" before it is stored.
    	idText = idText.trim();
    	desp = desp.trim();
    	chiDesp = chiDesp.trim();
    	cnDesp = cnDesp.trim();
    	jpDesp = jpDesp.trim();
    	if("ID".equalsIgnoreCase(localName)) {
    		// Group is tested before Source, so an ID inside a Group nested in a Source sets the
    		// group's label, not the source's code.
    		if(inGroup) {
    			if(group != null) {
    				// An element with no text stores an empty string rather than keeping an
    				// earlier value.
    				if(!"".equalsIgnoreCase(idText)) {
    					group.setLabel(idText);
    				} else {
    					group.setLabel("");
    				}
    			}
    		} else if(inSource) {
    			if(source != null) {
    				if(!"".equalsIgnoreCase(idText)) {
        				source.setCode(idText);
    				} else {
    					source.setCode("");
    				}
    			}
    		}
			idText = "";
    		inId = false;
    	} else if("Desp".equalsIgnoreCase(localName)) {
    		if(inGroup) {
    			if(group != null) {
    				if(!"".equalsIgnoreCase(desp)) {
    					group.setValue(desp);
    				} else {
    					group.setValue("");
    				}
    			}
    		} else if(inSource) {
    			if(source != null) {
    				if(!"".equalsIgnoreCase(desp)) {
        				source.setDescription(desp);
    				} else {
    					source.setDescription("");
    				}
    			}
    		}
			desp = "";
    		inDesp = false;
    	} else if("ChiDesp".equalsIgnoreCase(localName)) {
    		// Fields map differently by target: ChiDesp is a group's hint but a source's name,
    		// CnDesp a key or cnDescription, jpDesp an extra or status.
    		if(inGroup) {
    			if(group != null) {
    				if(!"".equalsIgnoreCase(chiDesp)) {
    					group.setHint(chiDesp);
    				} else {
    					group.setHint("");
    				}
    			}
    		} else if(inSource) {
    			if(source != null) {
    				if(!"".equalsIgnoreCase(chiDesp)) {
        				source.setName(chiDesp);
    				} else {
    					source.setName("");
    				}
    			}
    		}
			chiDesp = "";
    		inChiDesp = false;
    	} else if("CnDesp".equalsIgnoreCase(localName)) {
    		if(inGroup) {
    			if(group != null) {
    				if(!"".equalsIgnoreCase(cnDesp)) {
    					group.setKey(cnDesp);
    				} else {
    					group.setKey("");
    				}
    			}
    		} else if(inSource) {
    			if(source != null) {
    				if(!"".equalsIgnoreCase(cnDesp)) {
        				source.setCnDescription(cnDesp);
    				} else {
    					source.setCnDescription("");
    				}
    			}
    		}
			cnDesp = "";
    		inCnDesp = false;
    	} else if("jpDesp".equalsIgnoreCase(localName)) {
    		if(inGroup) {
    			if(group != null) {
    				if(!"".equalsIgnoreCase(jpDesp)) {
    					group.setExtra(jpDesp);
    				} else {
    					group.setExtra("");
    				}
    			}
    		} else if(inSource) {
    			if(source != null) {
    				if(!"".equalsIgnoreCase(jpDesp)) {
        				source.setStatus(jpDesp);
    				} else {
    					source.setStatus("");
    				}
    			}
    		}
			jpDesp = "";
    		inJpDesp = false;
    	} else if("Group".equalsIgnoreCase(localName)) {
    		// add group to grouplist and set group object to null
    		if(groups != null && groups != null) {
				groups.add(group);
    		}
    		// Cleared so that the next Group builds a new TabInfo instead of writing into the one
    		// just added.
    		group = null;
    		inGroup = false;
    	} else if("GroupList".equalsIgnoreCase(localName)) {
    		// Without an open Source, the collected groups are dropped.
    		if(source != null && groups != null) {
    			source.setEntries(groups);
    		}
    		groups = null;
    		inGroupList = false;
    	} else if("Source".equalsIgnoreCase(localName)) {
    		if(sources != null && source != null) {
    			sources.add(source);
    		}
    		source = null;
    		inSource = false;
    	} else if("SourceList".equalsIgnoreCase(localName)) {
    		if(root != null && sources != null) {
    			// A second SourceList would build a new list and pass it to setItems again.
    			root.setItems(sources);
    		}
    		sources = null;
    		inSourceList = false;
    	} else if("Root".equalsIgnoreCase(localName)) {
    		inRoot = false;
    	}
    }

    
    @Override
    public final void characters(char[] chars, int start, int length) {
    	// Text can be split across several calls, so pieces are appended. Pieces are kept whole
    	// and the joined text is trimmed in endElement.
    	String value = new String(chars, start, length);
    	// Text goes to the first raised flag in this order; text between container tags, such as
    	// whitespace inside GroupList, matches no flag and is ignored.
    	if(inId) {
    		idText += value;
    	} else if(inDesp) {
    		desp += value;
    	} else if(inChiDesp) {
    		chiDesp += value;
    	} else if(inCnDesp) {
    		cnDesp += value;
    	} else if(inJpDesp) {
    		jpDesp += value;
    	}
    }

    
    /**
     * Returns null if no Root element was seen; a later parse with this handler keeps adding to
     * the same ItemGroup.
     */
    public final ItemGroup getRoot() {
        return root;
    }
}
