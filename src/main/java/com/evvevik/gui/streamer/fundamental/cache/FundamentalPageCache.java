/*
 * Keeps one process-wide instance holding a user's default portfolio id from preferences and a
 * list of page flags from a watchlist record. getInstance keeps the context of its first call for
 * every later call. hasSavedPortfolio must run before getSavedPortfolio can return anything but
 * -1, and loadPages rebuilds the flags and counters on each call.
 */
package com.evvevik.gui.streamer.fundamental.cache;

import com.evvevik.util.common.PreferenceStore;
import android.content.Context;

import com.evvevik.session.SessionManager;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.watchlist.WatchlistRecord;

import java.util.ArrayList;
import java.util.TreeMap;

public final class FundamentalPageCache
{
	private static FundamentalPageCache instance = null;
	private Context context = null;
	
	private int savedPortfolio;
	private int currentPage;
	private int firstEmptyIndex;
	private int filledCount;
	
	private FundamentalPageCache(Context context)
	{
		this.context = context;
		
		this.savedPortfolio = -1;
		this.currentPage = 0;
		this.firstEmptyIndex = -1;
		this.filledCount = 0;
	}
	
	public static FundamentalPageCache getInstance(Context context) 
	{
		if(instance == null) 
		{
			instance = new FundamentalPageCache(context);
		}
		return instance;
	}

	
	// This method has to retrieve from persistent storage.
	public boolean hasSavedPortfolio()
	{
		// The key includes the quote user id, so each user has a separate stored portfolio.
		savedPortfolio = PreferenceStore.getInt(context, SessionToken.token, SessionManager.getInstance().getQuoteUserId() + "|DEFAULT_PORTFOLIO", -1); 
		return savedPortfolio != -1 ? true : false;
	}
	
	public boolean loadPages(WatchlistRecord record)
	{
		filledCount = 0;
		firstEmptyIndex = -1;
		
		if(pageFlags == null)
		{
			pageFlags = new ArrayList<Integer>();
		}
		else
		{
			pageFlags.clear();
		}
		
		TreeMap<Integer, Integer> map;
		int flag;
		boolean hasMore = false; 
		
		if(record != null)
		{
			map = record.getIntValues();
			if(map != null && !map.isEmpty() && map.size() > 0)
			{
				int i = 0;
				// TreeMap keys run in ascending order, so i counts positions in key order; values
				// 1,0,2,0 give firstEmptyIndex 1 and filledCount 2.
				for(Object key : map.keySet())
				{
					flag = map.get(key);
					if(flag == 0)
					{
						if(firstEmptyIndex == -1)
						{
							firstEmptyIndex = i;
						}
					}
					else
					{
						filledCount++;
					}
					pageFlags.add(flag);
					i++;
				}			
			}
			else
			{
				// A null map returns true at once; an empty map also ends true, since filledCount
				// stays 0.
				if(map == null) return true;
			}
			
			// True while fewer than 20 flags are non-zero; a null record gives false.
			if(filledCount < 20)
			{
				hasMore = true;
			}
		}

		return hasMore;
	}
	
	private ArrayList<Integer> pageFlags = null;
	
	public boolean containsPage(int index)
	{
		boolean retVal = false;
		if(pageFlags != null && !pageFlags.isEmpty())
		{
			retVal = pageFlags.contains(index);
		}
		return retVal;
	}
	
	public int getSavedPortfolio()
	{
		return savedPortfolio;
	}
	
	public int getFirstEmptyIndex()
	{
		return firstEmptyIndex;
	}
	
	public int getFilledCount()
	{
		return filledCount;
	}
		
	public void setCurrentPage(int page)
	{
		this.currentPage = page;
	}
	
	public int getCurrentPage()
	{
		return currentPage;
	}
}
