/*
 * Plain holder for a topic's id, name and image URL, with getters and setters and no checks.
 */
package com.gardanex.hbookstore;

public class Topic {
	private int topicId;
	private String topicName;
	private String imageUrl;

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
