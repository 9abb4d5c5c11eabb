/*
 * Contract for text kept in indexed char blocks, plus a freeze step and an exit flag.
 */
package com.gardanex.hpad.zlibrary.text.model;

public interface CharStorage {
    void clear();

    char[] createNewBlock(int length);

    void freezeLastBlock();

    char[] block(int index);

    int size();

    boolean getIsExit();

    void setIsExit(boolean isExit);
}
