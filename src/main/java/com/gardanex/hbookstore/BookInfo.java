/*
 * Holds one book's data as plain fields with getters and setters and no checks. The only derived
 * values are the two cover accessors: the cover URL is the small logo, and the cover's local path
 * is built from the shared images directory and bookId. Because of that, the same bookId always
 * maps to the same file name that Utils.getImageFromPath reads.
 */
package com.gardanex.hbookstore;

import java.io.File;
import java.util.List;

/*
 * 图书信息：书城列表、详情及本地书库共用
 */
public class BookInfo {
	/**
	 * bookId, not id, names the cached cover file in getImagePath.
	 */
	private int bookId;
	private int id;
	private int bookType;
	private int bookPart;
	private int downloadState;
	private int readposition;
	private String bookName;
	private String smallLogo;
	private String authorName;
	private String recommend;
	private String mark;
	private String publisher;
	private String updateDate;
	private String downloadPath;
	private String filePath;
	/**
	 * Prices are doubles, so fractional amounts keep binary rounding rather than exact decimals.
	 */
	private double price;
	private double pricePaper;
	/**
	 * Sizes are longs, so byte counts past the int range are held without overflow.
	 */
	private long fileSize;
	private long downloadSize;
	private int originType;
	private int wordNum;
	private String bookSize;
	private String docType;
	private String largeLogo;
	private String copyright;
	private String catalogName;
	private String publishDate;
	/**
	 * Kept as a string; nothing here turns it into a yes or no.
	 */
	private String alreadyBuy;
	private List<BookInfo> bookInfoBrothers; // 相关书籍

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public int getBookPart() {
		return bookPart;
	}

	public void setBookPart(int bookPart) {
		this.bookPart = bookPart;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public int getReadposition() {
		return readposition;
	}

	public void setReadposition(int readposition) {
		this.readposition = readposition;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getSmallLogo() {
		return smallLogo;
	}

	public void setSmallLogo(String smallLogo) {
		this.smallLogo = smallLogo;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPricePaper() {
		return pricePaper;
	}

	public void setPricePaper(double pricePaper) {
		this.pricePaper = pricePaper;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public void setOriginType(int originType) {
		this.originType = originType;
	}

	public void setWordNum(int wordNum) {
		this.wordNum = wordNum;
	}

	public void setBookSize(String bookSize) {
		this.bookSize = bookSize;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public void setLargeLogo(String largeLogo) {
		this.largeLogo = largeLogo;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getAlreadyBuy() {
		return alreadyBuy;
	}

	// 封面地址即列表中的小图地址
	public String getImageUrl() {
		// Returns the same field as getSmallLogo, so setSmallLogo also changes the image URL.
		return smallLogo;
	}

	// 封面缓存在 <images>/<bookId>.jpg
	public String getImagePath() {
		// Example: with bookId 42 this gives the images directory, a separator, then "42.jpg".
		// HBookStoreApplication.images is read at each call, and the file's existence is not
		// checked here.
		return HBookStoreApplication.images + File.separator + bookId + ".jpg";
	}

	public List<BookInfo> getBookInfoBrothers() {
		return bookInfoBrothers;
	}

	/**
	 * Stores the list reference as given, so later changes to the caller's list show through
	 * getBookInfoBrothers.
	 */
	public void setBookInfoBrother(List<BookInfo> bookInfoBrothers) {
		this.bookInfoBrothers = bookInfoBrothers;
	}
}
