/*
 * Small stand-in for the search-dialog library (ir.mirrajabi:searchdialog), which isn't served
 * here: only what KeyDetail uses.
 */
package ir.mirrajabi.searchdialog.core;

/**
 * Called when an item is tapped. position is the item's index in the list given to the dialog,
 * whatever the search shows. The dialog stays open: the listener dismisses it.
 */
public interface SearchResultListener<T> {
    void onSelected(BaseSearchDialogCompat dialog, T item, int position);
}
