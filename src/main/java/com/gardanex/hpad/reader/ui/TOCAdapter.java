/*
 * Shows a table-of-contents tree in a list and moves the reader to the chosen entry. A selected
 * item goes through runTreeItem, which hands it to a registered listener or to openBookText.
 * openBookText jumps by paragraph index in either a PDF view or the text view, then closes
 * whichever contents view is open.
 */
package com.gardanex.hpad.reader.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.bookmodel.TOCTree;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.zlibrary.core.tree.ZLTree;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidPdfTocView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidPdfView;

public class TOCAdapter extends ZLTreeAdapter implements AdapterView.OnItemClickListener, View.OnCreateContextMenuListener {
    private final TOCTree myRoot;
   public boolean clickflag = false;
    ListView listView;
    public ZLTree<?> tree;
    
    /**
     * Registers itself as the list's adapter, item-click listener and context-menu listener, so
     * clicks reach the base class's handling.
     */
    public TOCAdapter(ListView tocListView, TOCTree root) {
        super(tocListView, root);
        myRoot = root;
        listView = tocListView;
        tocListView.setAdapter(this);
        tocListView.setOnItemClickListener(this);
        tocListView.setOnCreateContextMenuListener(this);
    }

    /**
     * Keeps the item in tree. Only when the base class returns false is a target picked: the
     * listener from setOnClickListener if one is set, otherwise openBookText. The result is true
     * in every case.
     */
    @Override
    public boolean runTreeItem(ZLTree<?> tree) {
    	this.tree = tree;
        if (!super.runTreeItem(tree)) {
        	if(mClickListener!=null)
        	{
        		mClickListener.onClick((TOCTree) tree);
        	}
        	else
            openBookText((TOCTree)tree);
        }
        return true;
    }
    private OnTocTreeClickListener mClickListener = null;
    public void setOnClickListener(OnTocTreeClickListener listener)
    {
    	mClickListener = listener;
    }
    /**
     * A null reference skips the jump, but the contents view is still closed below.
     */
    void openBookText(TOCTree tocElement) {
        TOCTree.Reference reference = tocElement.getReference();
        if (reference != null) {      	
            // The static PDF flag picks the route. On the PDF route the view's status is reset and
            // the paragraph index is mapped to a page; a negative page index means no match, so
            // there is no jump.
            if(ZLAndroidPdfTocView.ispdf)
            {
            	ZLAndroidPdfView mView = null;
            	ReaderActivity.getInstance().resetStatus();
            	mView = (ZLAndroidPdfView)ReaderActivity.getInstance().mPdfView;
    			if(mView != null)
    			{
    				int pageIdx = mView.getPageIdxByContent(reference.ParagraphIndex);
    			    if(pageIdx >= 0)
    			    {
    			    	mView.gotoPage(pageIdx);
    			    }
    			}
            }
            else
            {
    		((IReader)IReader.getInstance()).BookTextView.gotoPage(reference.ParagraphIndex, 0, 0);
            ((IReader)IReader.getInstance()).showBookTextView();
            }
        }
        // Closing prefers the stream contents view when both the stream view and its contents view
        // exist. Otherwise, if a PDF view and its loaded contents view exist, the PDF view is
        // shown and the contents view hidden.
        if(ReaderActivity.getInstance().mStreamView != null && ReaderActivity.getInstance().myStreamTocView != null)
       {
                 ReaderActivity.getInstance().myStreamTocView.onReturnBook();
       }
       else if(ReaderActivity.getInstance().mPdfView != null)
        {
         if(ReaderActivity.getInstance().myPdfTocView != null)
          {                 
        		 if(ReaderActivity.getInstance().myPdfTocView.myView != null){
        			 ReaderActivity.getInstance().mPdfView.setVisibility(View.VISIBLE);
            	 ReaderActivity.getInstance().myPdfTocView.myView.setVisibility(View.GONE);
        		 }
        	 }
         }
    }

    private ZLTree<?> mySelectedItem;

    /**
     * Reuses convertView when one is given. The row matching mySelectedItem gets an opaque gray
     * background and every other row a transparent one, which also clears the colour left on a
     * recycled row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.toc_tree_item, parent, false);
        }
        final TOCTree tree = (TOCTree)getItem(position);
        
        final TextView textView = (TextView)view.findViewById(R.id.toc_tree_item_text);
        view.setBackgroundColor(tree == mySelectedItem ? 0xff808080 : 0x00000000);
        setIcon((ImageView)view.findViewById(R.id.toc_tree_item_icon), tree);
        
        textView.setText(tree.getText());

        return view;
    }
}
