/*
 * Holds one catalog node: its id, name, parent id and an optional description, which is set only
 * through its setter. The Category accessors read and write the catalog fields.
 */
package com.gardanex.hbookstore;

public class Catalog {

	private int catalogId;
	private String catalogName;
	private int parentId;
	private String desc;
	
	public Catalog(int id, String name, int pId){
		catalogId = id;
		catalogName = name;
		parentId = pId;
	}
	
	public Catalog() {
	}

	public void setCategoryId(int id) {
		catalogId = id;
	}

	public int getCategoryId() {
		return catalogId;
	}

	public void setCategoryName(String name) {
		catalogName = name;
	}

	public String getCategoryName() {
		return catalogName;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getParentId() {
		return parentId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
