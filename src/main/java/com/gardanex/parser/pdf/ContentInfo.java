/*
 * Holds one table-of-contents entry: title, page, and nested child entries.
 */
package com.gardanex.parser.pdf;

public class ContentInfo {
    String strTitle;
    int nPage;
    ContentInfo[] subContents;

    int TestContentAdd(int a, int b){
        return a + b;
    }

}
