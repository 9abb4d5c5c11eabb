/*
 * Contract through which book classes ask the model's reader to fill pages.
 */
package com.gardanex.hpad.ireader.bookmodel;

public interface FormatedBookReader {
    boolean fillPage(BookPage page, int nIdx, int width, int height, boolean isRFPage);
}
