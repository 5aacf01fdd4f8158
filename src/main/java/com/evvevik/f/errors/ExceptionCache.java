package com.evvevik.f.errors;

/**
 * Container for a shared, lazily created exception.
 */
public final class ExceptionCache
{
	/** Singleton instance */
	private static ExceptionCache instance = null;
	
	/** Cached error */
	private IllegalArgumentException error = null;
	
	/**
	 * Gets an instance of the exception cache.
	 * 
	 * @return ExceptionCache instance
	 */
	public static ExceptionCache getInstance()
	{
		if (instance == null) {
			instance = new ExceptionCache();
		}
		
		return instance;
	}
	
	/**
	 * Synchronized so that concurrent first calls create a single exception. Every later call
	 * returns that same instance.
	 */
	public final synchronized IllegalArgumentException getError()
	{
		if (error == null) {
			error = new IllegalArgumentException();
		}
		
		return error;
	}}
