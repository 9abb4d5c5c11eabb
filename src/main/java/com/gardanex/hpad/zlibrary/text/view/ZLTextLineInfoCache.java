/*
 * Remembers laid-out lines per start cursor and index without keeping them alive. Values are weak
 * references, so get returns null when nothing was stored or when the line has since been
 * collected. Keys match only when the very same cursor object is passed, not an equal one. clear
 * drops every entry.
 */
package com.gardanex.hpad.zlibrary.text.view;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class ZLTextLineInfoCache {
	
    private final HashMap<Key, WeakReference<ZLTextLineInfo>> ourMap = new HashMap<Key, WeakReference<ZLTextLineInfo>>();

    void put( ZLTextWordCursor start, int index, ZLTextLineInfo lineInfo ) {
        ourMap.put( new Key(start, index), new WeakReference<ZLTextLineInfo>( lineInfo ) );
    }

    ZLTextLineInfo get( ZLTextWordCursor start, int index ) {
    	// A fresh key built from the arguments still finds the entry, because Key compares the
    	// cursor by identity together with the index.
    	final WeakReference<ZLTextLineInfo> ref = ourMap.get( new Key(start, index) );
    	return ref != null ? ref.get() : null;
    }

    void clear() {
        ourMap.clear();
    }
    void reset() {
        if ( null != ourMap ) {
			final Collection<WeakReference<ZLTextLineInfo>> values = ourMap.values();
			if ( null != values ) {
				for ( final Iterator<WeakReference<ZLTextLineInfo>> it = values.iterator(); it.hasNext(); ) {
					final WeakReference<ZLTextLineInfo> value = it.next();
					if ( null != value ) {
						final ZLTextLineInfo info = value.get();
					}
				}
			}

		}
    }

    private final class Key {
        private final ZLTextWordCursor myStart;
        private final int myindex;

        public Key( ZLTextWordCursor start, int index ) {
            myStart = start;
            myindex = index;
        }

        @Override
        public boolean equals( Object o ) {
            boolean isEqual = false;
            if ( o instanceof Key ) {
                Key k = ( Key )o;
                if ( myStart == k.myStart && myindex == k.myindex )  isEqual = true;
                else
                    isEqual = false;
            }
            return isEqual;
        }

        @Override
        public int hashCode() {
            // Hashes by the cursor alone, so keys for the same cursor with different indexes share
            // a bucket and are told apart by equals.
            return myStart.hashCode();
        }

    }

}
