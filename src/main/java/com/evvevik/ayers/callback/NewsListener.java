/*
 * Callback that receives a LoginResponse; ListenerRegistry.dispatchLogin calls its onNews.
 */
package com.evvevik.ayers.callback;

import com.evvevik.ayers.response.LoginResponse;

public abstract interface NewsListener {

	public abstract void onNews(LoginResponse msg);
	
}
