/*
 * Bundles the cmaps path, font paths and activity path for InitEnvironment.
 */
package com.gardanex.parser.pdf;

public class InitInfo {
    String cmapsPath;
    String[] fontPath;
    String activityPath;

    void TestContentAdd(){

   }
}
