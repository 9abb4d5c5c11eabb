/*
 * Twenty-two integer constants, numbered in sequence from 0x01 to 0x16 with no gaps or repeats, so
 * code that reads one can tell them apart with a switch or equality test. As interface fields they
 * are implicitly static and final, and any class implementing the interface can use the names
 * without qualification. A new code should take the next free value, 0x17, so that no two names
 * share a number.
 */
package com.gardanex.hpad.ireader.ireader;

public interface MessageUtil {
    public static final int MSG_BOOKOPENED = 0x00000001;
    public static final int MSG_SUBBOOKOPENED = 0x00000002;
    public static final int MSG_PAGELOADED = 0x00000003;    
    public static final int MSG_SIZECHANGE = 0x00000004;
    public static final int MSG_RELAYOUT_END = 0x00000005;
    public static final int MSG_INVALIDATEPAGE = 0x00000006;
    public static final int MSG_UPDATEUI = 0x00000007;
    public static final int MSG_PAGEUP = 0x00000008;
    public static final int MSG_PAGEDOWN = 0x00000009;
    public static final int MSG_ANIMATESTART = 0x0000000a;
    public static final int MSG_ANIMATEEND = 0x0000000b;
    public static final int MSG_SEARCH = 0x0000000c;
    public static final int MSG_GOTO = 0x0000000d;
    public static final int MSG_SEARCHFOUND = 0x0000000e;
    public static final int MSG_TURNTOPAGEOPTION = 0x0000000f;
    public static final int MSG_SDCARD_ERROR = 0x00000010;
    public static final int MSG_MEMORY_ERROR = 0x00000011;
    public static final int MSG_UPDATE_LAYOUT_END = 0x00000012;
    public static final int MSG_BOOK_STOP = 0x00000013;
    public static final int MSG_PAGE_REFRESH = 0x00000014;
    public static final int MSG_PDF_RESET = 0x00000015;    
    public static final int MSG_STREAM_RESET = 0x00000016;
}
