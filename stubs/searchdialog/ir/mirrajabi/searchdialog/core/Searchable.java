/*
 * Small stand-in for the search-dialog library (ir.mirrajabi:searchdialog), which isn't served
 * here: only what KeyDetail uses.
 */
package ir.mirrajabi.searchdialog.core;

/**
 * An item of a search dialog; getTitle() is what the list shows and what the search matches.
 */
public interface Searchable {
    String getTitle();
}
