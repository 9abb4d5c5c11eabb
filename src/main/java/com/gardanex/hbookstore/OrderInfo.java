/*
 * Plain holder for one order's fields, with getters and setters and no validation or conversion.
 */
package com.gardanex.hbookstore;

/*
 * 订单信息，state: 100 未支付，200 已支付
 */
public class OrderInfo {
	private long id;
	private String name;
	/**
	 * Price and balance stay as strings, so nothing here parses or rounds them.
	 */
	private String price;
	private String balance;
	private String sn;
	private String sign;
	private String info;
	/**
	 * Boxed Integer: it stays null until setState is called, and unboxing a null getState() to int
	 * throws NullPointerException.
	 */
	private Integer state;
	private int bookId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public Integer getState() {
		return state;
	}

	/**
	 * Takes an int, so once set, state cannot be put back to null through this class.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
}
