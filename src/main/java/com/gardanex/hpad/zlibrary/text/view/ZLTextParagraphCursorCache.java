/*
 * Caches ZLTextParagraphCursor objects by text model and paragraph index through weak references,
 * so the cache alone never keeps a cursor alive. put and get work on a package-private singleton.
 * The other methods walk every cursor that is still reachable, to drop its style, reset it, or
 * give it the text marks of its own book.
 */
package com.gardanex.hpad.zlibrary.text.view;

import com.gardanex.Trace;
import com.gardanex.hpad.zlibrary.text.model.ZLTextMark;
import com.gardanex.hpad.zlibrary.text.model.ZLTextModel;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class ZLTextParagraphCursorCache {
    private static ZLTextParagraphCursorCache mInstanceCache = null;
    
    /**
     * Entries whose cursors were collected stay in the map until clear, and get returns null for
     * them.
     */
    private final HashMap<Key, WeakReference<ZLTextParagraphCursor>> ourMap =
        new HashMap<Key, WeakReference<ZLTextParagraphCursor>>();

    private ZLTextParagraphCursorCache() {
    	mInstanceCache = this;
    }
    
    void put(ZLTextModel model, int index, ZLTextParagraphCursor cursor) {
        ourMap.put(new Key(model, index), new WeakReference<ZLTextParagraphCursor>(cursor));
    }

    ZLTextParagraphCursor get(ZLTextModel model, int index) {
        final WeakReference<ZLTextParagraphCursor> ref =
            ourMap.get(new Key(model, index));
        return (ref != null) ? ref.get() : null;
    }

    private final class Key {
        private final ZLTextModel myModel;
        private final int myIndex;

        public Key(ZLTextModel model, int index) {
            myModel = model;
            myIndex = index;
        }

        public boolean equals(Object o) {
            if (o instanceof Key) {
                final Key k = (Key)o;
                // Models are compared by identity, so equal but distinct model objects never share
                // entries; hashCode agrees because equal keys hold the same model object.
                return myModel == k.myModel && myIndex == k.myIndex;
            }
            return false;
        }

        public int hashCode() {
            return myModel.hashCode() + myIndex;
        }
    }
    
    static ZLTextParagraphCursorCache getInstance() {
    	if (mInstanceCache == null)
    		new ZLTextParagraphCursorCache();
    	return mInstanceCache;
    }
    
    void clear() {
    	ourMap.clear();
    }

	void resetStyle() {
		
		if (ourMap == null)
			return;
		Collection<WeakReference<ZLTextParagraphCursor>> values = ourMap.values();
		if (values == null)
			return;
		Iterator<WeakReference<ZLTextParagraphCursor>> it = values.iterator();
		WeakReference<ZLTextParagraphCursor> value = null;
		ZLTextParagraphCursor cur = null;
		while (it.hasNext()) {
			value = it.next();
			if (value == null)
				continue;
			cur = value.get();
			if (cur == null)
				continue;
			// Only the cached style field is cleared; collected cursors are skipped.
			cur.mTextStyle = null;
		}	
	}
	
	void reset() {
		
		if (ourMap == null)
			return;
		Collection<WeakReference<ZLTextParagraphCursor>> values = ourMap.values();
		if (values == null)
			return;
		Iterator<WeakReference<ZLTextParagraphCursor>> it = values.iterator();
		WeakReference<ZLTextParagraphCursor> value = null;
		ZLTextParagraphCursor cur = null;
		while (it.hasNext()) {
			value = it.next();
			if (value == null)
				continue;
			cur = value.get();
			if (cur == null)
				continue;
			cur.reset();
		}
	}
	
	public boolean updateTextMarks(List<ZLTextMark> marks) {
		try {
			// Null or empty marks return true without touching any cursor, so marks already on
			// cursors stay as they were.
			if (marks == null || marks.size() == 0) {
				return true;
			}
			if (ourMap == null) {
				return true;
			}
				
			// -1 marks the first pass; a model whose book id is -1 also forces a rebuild for each
			// of its cursors.
			int nBookId = -1;
			List<ZLTextMark> botrMarks = new LinkedList<ZLTextMark>();
			Collection<WeakReference<ZLTextParagraphCursor>> values = ourMap.values();
			if (values == null)
				return true;
			Iterator<WeakReference<ZLTextParagraphCursor>> it = values.iterator();
			WeakReference<ZLTextParagraphCursor> value = null;
			ZLTextParagraphCursor cur = null;
		
			while (it.hasNext()) {
				value = it.next();
				if (value == null)
					continue;
				
				cur = value.get();
				if (cur == null)
					continue;
				
				// Rebuild the filtered mark list whenever the book changes
				if (nBookId == -1 || nBookId != cur.Model.getBookID())
				{
					// One list object is cleared and refilled per book and passed to each cursor.
					// HashMap order does not group cursors by book, so books 7, 9, 7 rebuild it
					// three times, while 7, 7, 9 rebuild it twice.
					botrMarks.clear();
					for (ZLTextMark mark : marks) {
						if(mark==null)continue;					
						if (mark.getBookID() == cur.Model.getBookID()) {
							botrMarks.add(mark);
						}
					}
					nBookId = cur.Model.getBookID();
				}
				cur.updateTextMark(botrMarks);
			}			
		} catch (Exception e) {
			// Any exception, including one thrown from a cursor midway, stops the walk and returns
			// false; cursors already visited keep their new marks.
			Trace.DBGMSG(4, e.toString());
			return false;
		}		
		return true;
	}
}
