/*
 * Keeps one shared in-memory list of bookmarks, loaded from and saved to SQLiteBookData, with
 * every public list operation synchronized on the cache. load(bookid) records the current book id,
 * which the later per-book flush reuses. That flush works in three steps: it reloads the stored
 * bookmarks into ChangedMarks, copies the in-memory ones into toAddMarks, and removes entries that
 * appear in both lists before passing the two lists and the book id to the store.
 */
package com.gardanex.hpad.ireader.library;

import com.gardanex.hpad.ireader.ireader.BookDataCache;
import com.gardanex.hpad.reader.ui.SQLiteBookData;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BookmarkCache extends BookDataCache {
	private static BookmarkCache mInstance = null;
    protected final List<Bookmark> mMarks = new LinkedList<Bookmark>();
    private long mbookid = 0;
    private List<Bookmark> ChangedMarks = new LinkedList<Bookmark>();
    private List<Bookmark> toAddMarks = new LinkedList<Bookmark>();

    protected BookmarkCache(){
    	// Setting the instance here means that constructing a subclass also replaces the instance
    	// that getInstance returns.
    	mInstance = this;
    }
    
    public static BookmarkCache getInstance() {
        if(null  == mInstance){
        	mInstance = new BookmarkCache();
        }
        return mInstance;

    }

    /**
     * Returns the internal list itself, so changes a caller makes to it change the cache.
     */
    public synchronized List<Bookmark> getMarks() {
        return mMarks;
    }

    public synchronized List<Bookmark> getMarks(int bookID) {
    	List<Bookmark> marks = new LinkedList<Bookmark>();
    	Iterator<Bookmark> itMarkIterator = mMarks.iterator();
    	while(itMarkIterator.hasNext()){
    		Bookmark mark = itMarkIterator.next();
    		if(mark != null && mark.getBookID() == bookID){
    			marks.add(mark);
    		}
    	}
        return marks;
    }

    public synchronized boolean load() {
    	mMarks.clear();
        return SQLiteBookData.getInstance().loadBookmarks(mMarks);
    }
    public synchronized void save() {
    	flush();
    }
    public synchronized void flush(){
    	SQLiteBookData.getInstance().saveBookmarks(mMarks);
    }
    public synchronized void add(Bookmark mark){
    	mMarks.add(mark);
    }
    public synchronized void delete(Bookmark mark){
    	mMarks.remove(mark);
    }
    public synchronized void clear() {
    	mMarks.clear();
    	mbookid = 0;
    	ChangedMarks.clear();    	
    }
    public synchronized void clear(int bookID) {
    	// Entries that are null are dropped as well, whatever the book id.
    	Iterator<Bookmark> itMarkIterator = mMarks.iterator();
    	while(itMarkIterator.hasNext()){
    		Bookmark mark = itMarkIterator.next();
    		if(mark != null){
    			if(mark.getBookID() == bookID){
    				itMarkIterator.remove();
    			}
    		}else {
				itMarkIterator.remove();
			}
    		
    	}
    }
    public synchronized Bookmark find(Bookmark testMark) {
        Bookmark targetMark = null;
        Iterator<Bookmark> itMarkIterator = mMarks.iterator();
        while(itMarkIterator.hasNext()){
        	Bookmark mark = itMarkIterator.next();
            // Returns the first entry equal to testMark by Bookmark.equals, or null when none
            // matches.
            if(mark != null && mark.equals(testMark)) {
                targetMark = mark;
                break;
            }
        }
        return targetMark;
    }

    public synchronized boolean load(long bookid) {
        mMarks.clear();
        ChangedMarks.clear();
        // Stored so that loadChanMarks and flushNewMarksAndChangedBookmarksById work on this same
        // book.
        mbookid = bookid;
        return SQLiteBookData.getInstance().loadBookmarks(mMarks,mbookid);
    }

    /**
     * The two lists are trimmed only when both are non-empty. Every mark in toAddMarks that
     * ChangedMarks also contains is removed from both. For example, toAdd {A,B} and changed {B,C}
     * become {A} and {C}. The method returns true whenever both lists are non-null, whether or not
     * anything was removed.
     */
    public synchronized boolean getChangedMarksAndNewMarks() {
        boolean isGetted = false;
        List<Bookmark> tmpList = new LinkedList<Bookmark>();
        boolean isNullOrEmpty = (toAddMarks != null) & (ChangedMarks != null);
        if (isNullOrEmpty) {
            if (ChangedMarks.isEmpty()){
                ;				// do nothing
            }else if (ChangedMarks.isEmpty() || toAddMarks.isEmpty()){
                ;					// do nothing
            }else{
                //generate mark which is changed
                Iterator<Bookmark> mMarIterator = toAddMarks.iterator();
                while(mMarIterator.hasNext()){
                    Bookmark mark = mMarIterator.next();
                    if (ChangedMarks.contains(mark)) {
                        tmpList.add(mark);
                    }
                }
                //generate mark which is to be added
                toAddMarks.removeAll(tmpList);
                ChangedMarks.removeAll(tmpList);
            }
            isGetted = true;
        }
        return  isGetted;
    }

    public synchronized void flushNewMarksAndChangedBookmarksById() {
        // The order matters here: the stored marks and the copies of the in-memory marks must both
        // exist before the shared ones can be removed.
        loadChanMarks();
        genenerateToAddmarks();
        getChangedMarksAndNewMarks();
        SQLiteBookData.getInstance().saveBookmaks(ChangedMarks,toAddMarks,mbookid);
    }
    public void show() {
        if (!mMarks.isEmpty()) {
            if (!ChangedMarks.isEmpty()) {
                mMarks.get(0).getText();
                ChangedMarks.get(0).getText();
            }
        }
    }
    public synchronized void genenerateToAddmarks(){
        toAddMarks.clear();
        if (!mMarks.isEmpty()){
            Iterator<Bookmark> mMarksIterator = mMarks.iterator();
            while(mMarksIterator.hasNext()){
                Bookmark mark = mMarksIterator.next();
                // Each entry is a new Bookmark built from the fields of the original, so later
                // matching with contains depends on Bookmark.equals rather than on object
                // identity.
                toAddMarks.add(new Bookmark(mark.getBookID(), mark.getText(),
                        mark.getTime(), mark.getModelId(),
                        mark.getParagraphIndex(), mark.getElementIndex(), mark.getCharIndex()));
            }
        }else{
            ;					// do nothing
        }
    }

    public synchronized void  loadChanMarks(){
        ChangedMarks.clear();
        // Uses mbookid, so this step assumes that load(bookid) has set it first.
        SQLiteBookData.getInstance().loadBookmarks(ChangedMarks, mbookid);
    }
}
