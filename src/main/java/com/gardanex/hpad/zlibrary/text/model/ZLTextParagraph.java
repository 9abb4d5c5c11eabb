package com.gardanex.hpad.zlibrary.text.model;

import java.util.ArrayList;

/**
 * One paragraph of a model: its kind (0 text, 4 end of section) and its entries in order. A text
 * entry points into a char block of the model's storage.
 */
public final class ZLTextParagraph {
	public interface Entry {
		byte TEXT = 1;
		byte IMAGE = 2;
		byte CONTROL = 3;
		byte FIXED_HSPACE = 5;
	}

	private static final class Item {
		byte Type;
		char[] Data;
		int Offset;
		int Length;
		byte Kind;
		boolean IsStart;
		byte HyperlinkType;
		String Id;
		ZLImageEntry Image;
	}

	/**
	 * Walks the entries: next() steps to an entry, the getters read the current one.
	 */
	public final class EntryIterator {
		private int myIndex = -1;
		private Item myItem;

		public boolean hasNext() {
			return myIndex + 1 < myItems.size();
		}

		public void next() {
			myItem = myItems.get(++myIndex);
		}

		public byte getType() {
			return myItem.Type;
		}

		public char[] getTextData() {
			return myItem.Data;
		}

		public int getTextOffset() {
			return myItem.Offset;
		}

		public int getTextLength() {
			return myItem.Length;
		}

		public ZLImageEntry getImageEntry() {
			return myItem.Image;
		}

		public byte getControlKind() {
			return myItem.Kind;
		}

		public boolean getControlIsStart() {
			return myItem.IsStart;
		}

		/**
		 * 0 for a plain control, else the FBHyperlinkType of a link start.
		 */
		public byte getHyperlinkType() {
			return myItem.HyperlinkType;
		}

		public String getHyperlinkId() {
			return myItem.Id;
		}

		public short getFixedHSpaceLength() {
			return (short) myItem.Length;
		}
	}

	private final byte myKind;
	private final ArrayList<Item> myItems = new ArrayList<Item>(2);
	private int myTextLength;

	ZLTextParagraph(byte kind) {
		myKind = kind;
	}

	public byte getKind() {
		return myKind;
	}

	public EntryIterator iterator() {
		return new EntryIterator();
	}

	/**
	 * Chars of text in the paragraph.
	 */
	int getTextLength() {
		return myTextLength;
	}

	private Item add(byte type) {
		final Item item = new Item();
		item.Type = type;
		myItems.add(item);
		return item;
	}

	void addText(char[] block, int offset, int length) {
		final Item item = add(Entry.TEXT);
		item.Data = block;
		item.Offset = offset;
		item.Length = length;
		myTextLength += length;
	}

	void addImage(ZLImageEntry image) {
		add(Entry.IMAGE).Image = image;
	}

	void addControl(byte kind, boolean isStart, byte hyperlinkType, String id) {
		final Item item = add(Entry.CONTROL);
		item.Kind = kind;
		item.IsStart = isStart;
		item.HyperlinkType = hyperlinkType;
		item.Id = id;
	}

	void addFixedHSpace(short length) {
		add(Entry.FIXED_HSPACE).Length = length;
	}
}
