/*
 * An empty class with no fields or methods.
 */
package com.gardanex.hbookstore;

public class CatalogListView {
}
