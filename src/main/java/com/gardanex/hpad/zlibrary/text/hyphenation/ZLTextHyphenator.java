/*
 * Computes where a word may be hyphenated. A lazily created shared hyphenator turns the word into
 * a lowercased pattern padded with spaces, and the subclass's hyphenate marks break points in the
 * mask. Breaks that lack two letters on each side are then cleared.
 */
package com.gardanex.hpad.zlibrary.text.hyphenation;

import com.gardanex.hpad.zlibrary.core.util.ZLCharacterUtil;
import com.gardanex.hpad.zlibrary.text.view.ZLTextWord;

public abstract class ZLTextHyphenator {
  protected static ZLTextHyphenator ourInstance;

  /**
   * Creates the TeX-based subclass on first use; after deleteInstance unloads it, the next call
   * creates a fresh one.
   */
  public static ZLTextHyphenator Instance() {
    if (ourInstance == null) {
      ourInstance = new ZLTextTeXHyphenator();
    }
    return ourInstance;
  }

  public static void deleteInstance() {
    if (ourInstance != null) {
      ourInstance.unload();
      ourInstance = null;
    }
  }

  protected ZLTextHyphenator() {}

  public abstract void load(String patternFileName);

  protected abstract void hyphenate(char[] word, boolean[] mask, int length);
  public abstract void unload();


  public ZLTextHyphenationInfo getInfo(ZLTextWord word) {
    int len = word.Length;
    boolean isLetter[] = new boolean[len];

    char pattern[] = new char[len + 2];
    char data[] = word.Data;

    pattern[0] = ' ';

    for (int i = 0, j = word.Offset; i < len; ++i, ++j) {
      final char symbol = data[j];
      if (ZLCharacterUtil.isLetter(symbol)) {
        isLetter[i] = true;
        pattern[i + 1] = Character.toLowerCase(symbol);
      } else {
        pattern[i + 1] = ' ';
      }
    }
    pattern[len + 1] = ' ';

    ZLTextHyphenationInfo info = new ZLTextHyphenationInfo(len + 2);
    final boolean[] mask = info.Mask;
    hyphenate(pattern, mask, len + 2);

    // mask[i] allows a break before character i, and j indexes character i-1. Example "co-op":
    // only i=2 and i=3 are tested, and i=3 follows '-' with letters at 0, 1, 3 and 4, so that
    // break stays.
    for (int i = 0, j = word.Offset - 1; i <= len; ++i, ++j) {
      if ((i < 2) || (i > len - 2)) {
        mask[i] = false;
      } else if (data[j] == '-') {
        mask[i] = (i >= 3) && isLetter[i - 3] && isLetter[i - 2] && isLetter[i] && isLetter[i + 1];
      } else {
        mask[i] = mask[i] && isLetter[i - 2] && isLetter[i - 1] && isLetter[i] && isLetter[i + 1];
      }
    }

    return info;
  }
}
