/*
 * Keeps one process-wide map from string ids to ZLTextPageLayout objects and saves the whole map
 * with Java serialization to a file in a hidden .layout folder beside the book. initFromFile and
 * saveToFile first check the book's extension, then build the cache file path, with or without a
 * size tag, and pass the File to readLayoutFile or saveLayoutFile. A read replaces the static
 * instance with the deserialized cache, so callers must call getInstance again after initFromFile
 * to see the loaded layouts.
 */
package com.gardanex.hpad.zlibrary.text.view;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class ZLTextPageLayoutCache implements Serializable {
    private static final long serialVersionUID = 1L;  
	/**
	 * Set by the private constructor and overwritten by readLayoutFile; getInstance returns
	 * whatever it holds at that moment.
	 */
	private static ZLTextPageLayoutCache mInstanceCache = null;
	private final HashMap<String, ZLTextPageLayout> mLayoutsMap = new HashMap<String, ZLTextPageLayout>();
	/**
	 * The only class names readLayoutFile will resolve; any other class in the stream ends the
	 * read with an InvalidClassException, which the IOException handler catches, so the current
	 * instance stays in place.
	 */
	private static final List<String> LAYOUT_CLASSES = Arrays.asList(ZLTextPageLayoutCache.class.getName(),
			HashMap.class.getName(), ZLTextPageLayout.class.getName(), ArrayList.class.getName(),
			ZLTextPosition.class.getName(), ZLTextFixedPosition.class.getName());
	
	private ZLTextPageLayoutCache() {
		mInstanceCache = this;
	}
	
	/**
	 * The constructor stores itself in mInstanceCache, which is why the new object is not assigned
	 * here.
	 */
	public static ZLTextPageLayoutCache getInstance() {
		if (mInstanceCache == null)
			new ZLTextPageLayoutCache();
		return mInstanceCache;
	}
	
	public  void put(String id, ZLTextPageLayout layout) {
		mLayoutsMap.put(id, layout);
	}
	
	public  ZLTextPageLayout get(String id) {
		ZLTextPageLayout ref = mLayoutsMap.get(id);
		return ref;
	}
	
	public void clear() {
		mLayoutsMap.clear();
	}
	
    //判断文件是否是需要保存的版面缓存文档格式
    private boolean isNotFormatBook(String fullName) {
        // Despite the method's name, this returns true only for htxt, txt, hpub, epub and html,
        // taken after the last dot and lowercased, so Book.EPUB gives true; a name with no dot
        // gives an empty extension and false.
        final int dotIndex = fullName.lastIndexOf('.');
        String extension = "";
        if (dotIndex != -1) {
            extension = fullName.substring(dotIndex + 1).toLowerCase().intern();
        }

        return "htxt".equals(extension)
                || "txt".equals(extension)
                || "hpub".equals(extension)
                || "epub".equals(extension)
                || "html".equals(extension);
    }
    
    /**
     * Maps /books/a.txt to /books/.layout/a.txt. A path with no slash uses a .layout folder
     * relative to the working directory. Returns null for a null path or when the folder cannot be
     * made.
     */
    private String getLayoutFilePath(String bookPath) {
    	if (bookPath == null)
    		return null;
    	String tmpFolder = "";
        int index = bookPath.lastIndexOf('/');
        if (index != -1) {
        	tmpFolder = bookPath.substring(0, index + 1);
        }
        
        tmpFolder += ".layout/";
        
        File folder = new File(tmpFolder);
        boolean b = folder.exists();
        if (!b) {
        	try {
        		// mkdir creates one level only, so the book's own folder must already exist.
        		b = folder.mkdir();
            	if (!b)
            		return null;
			} catch (Exception e) {
            	e.printStackTrace();
            	return null;
			}
        }
        
        tmpFolder += bookPath.substring(index + 1);
        
    	return tmpFolder;
    }
    
    private void readLayoutFile(File file) {
        if (file.exists()) {
        	try {
				FileInputStream fis = new FileInputStream(file);
				try {
					// Only the classes that saveLayoutFile writes may be read back.
					ObjectInputStream ois = new ObjectInputStream(fis) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
							if (!LAYOUT_CLASSES.contains(desc.getName()))
								throw new InvalidClassException(desc.getName(), "not part of a page layout cache");
							return super.resolveClass(desc);
						}
					};
					try {
						// Only the static reference changes; the map of the object this method
						// runs on keeps its old entries.
						mInstanceCache = (ZLTextPageLayoutCache) ois.readObject();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					ois.close();
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
        }
    }
    
    private void saveLayoutFile(File file) throws NoSuchAlgorithmException {
        if (file.exists()) {
            // The old file is removed before the empty check, so saving an empty map leaves no
            // cache file at all.
            file.delete();//删除原有的版面缓存文件
        }
        
        if (mLayoutsMap.size() == 0) {
        	return;
        }
        
        try {
			file.createNewFile();//创建新的版面缓存文件
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
	        FileOutputStream fos = new FileOutputStream(file);
	        try {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(ZLTextPageLayoutCache.this);
				oos.close();
			} catch (IOException e) {
				e.printStackTrace();
				// Drops a partly written file so a later read does not meet a cut-off stream.
				file.delete();
			} finally {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    }
    
    public void initFromFile(String bookPath,long size) {

        if (!isNotFormatBook(bookPath)) {
            return;
        }
        
        bookPath = getLayoutFilePath(bookPath);
        
        if (bookPath == null) {
        	return;
        }
        
        // With size 1234, /books/a.txt reads /books/.layout/a.txt.1234.layout, so each size value
        // gets its own file.
        bookPath += "." + size + ".layout";
        
        File file = new File(bookPath);
        readLayoutFile(file);
    }
    
    public void initFromFile(String bookPath) {

        if (!isNotFormatBook(bookPath)) {
            return;
        }
        
        bookPath = getLayoutFilePath(bookPath);
        
        if (bookPath == null) {
        	return;
        }
        
        bookPath += ".layout";
        
        File file = new File(bookPath);
        readLayoutFile(file);
    }
    
    public void saveToFile(String bookPath,long size) {
    		// A size of -1 selects the untagged name, the same file that initFromFile(String)
    		// reads.
    		if(size == -1){
    			saveToFile(bookPath);
    		}
    		else{
	    	    //判断文件有效性
	    	    if (!isNotFormatBook(bookPath)) {
	    	        return;
	    	    }
	    	    
	    	    bookPath = getLayoutFilePath(bookPath);
	    	    
	    	    if (bookPath == null) {
	    	    	return;
	    	    }
	    	    bookPath += "." + size + ".layout";
	    	    File file = new File(bookPath);   
	    	    try {
					saveLayoutFile(file);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
    		}	    	    
    }
    public void saveToFile(String bookPath) {

	    //判断文件有效性
	    if (!isNotFormatBook(bookPath)) {
	        return;
	    }
	    
	    bookPath = getLayoutFilePath(bookPath);
	    
	    if (bookPath == null) {
	    	return;
	    }
	    bookPath += ".layout";
	    File file = new File(bookPath);
	    
	    try {
			saveLayoutFile(file);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}	    	    
    }
}
