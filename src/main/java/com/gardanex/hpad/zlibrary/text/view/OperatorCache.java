/*
 * Holds operators in a last-in, first-out stack, shared through an instance that getInstance
 * creates on first use. push ignores null, and pop returns null on an empty stack, so callers must
 * check its result. Both are synchronized on the cache. The persistence hooks do nothing, load
 * reports success, and clear drops every stored operator.
 */
package com.gardanex.hpad.zlibrary.text.view;

import com.gardanex.hpad.ireader.ireader.BookDataCache;

import java.util.Stack;

public class OperatorCache extends BookDataCache {

	protected final Stack<Operator> mOperators = new Stack<Operator>();
	private static OperatorCache mInstance = null;
	public static OperatorCache getInstance() {
		if (mInstance == null) {
			mInstance = new OperatorCache();
		}
		return mInstance;
	}
	public OperatorCache() {
		
	}
    public synchronized void push( Operator operator )
    {
        if ( operator != null )
            mOperators.add( operator );
    }
    
    public synchronized Operator pop( )
    {
    	Operator operator = null;
    	if (!mOperators.isEmpty()) {
    		operator = mOperators.pop();
    	}
    	return operator;
    }
    @Override
	public synchronized boolean load() {
		return true;
	}

	@Override
	public synchronized void save() {
	}

	@Override
	public synchronized void flush() {
	}
	@Override
	public synchronized void clear() {
		mOperators.clear();
	}
	public synchronized boolean load(long bookID) {
		return true;
	}

}
