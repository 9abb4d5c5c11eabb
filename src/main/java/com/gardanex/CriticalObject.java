package com.gardanex;

/**
 * Every enter must be matched by a leave on the same thread; unlocking from a thread that does not
 * hold the lock throws IllegalMonitorStateException.
 */
public class CriticalObject
{
	/**
	 * Object to declare and init mutex
	 */
	public java.util.concurrent.locks.ReentrantLock mLock = new java.util.concurrent.locks.ReentrantLock();
	
	/**
	 * Object Constructor
	 */
	protected CriticalObject()
	{
	}
	
	/**
	 * Enter mutex
	 */
	public boolean enter()
	{
		boolean isSuccess = false;
		// mLock is public and not final; if it is null, enter and leave return false without
		// locking.
		if (mLock != null)
		{
			mLock.lock();
			isSuccess = true;
		}
		
		return isSuccess;
	}
	
	/**
	 * Leave mutex
	 */
	public boolean leave()
	{
		boolean isSuccess = false;
		if (mLock != null)
		{
			mLock.unlock();
			isSuccess = true;
		}
		
		return isSuccess;
	}
}
