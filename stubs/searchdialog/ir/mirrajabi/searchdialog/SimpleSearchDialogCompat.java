/*
 * Small stand-in for the search-dialog library (ir.mirrajabi:searchdialog), which isn't served
 * here: only what KeyDetail uses.
 */
package ir.mirrajabi.searchdialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the items' titles; typing keeps those whose title contains the text, ignoring case.
 * Tapping one calls the listener with the item and its index in the given list.
 */
public class SimpleSearchDialogCompat<T extends Searchable> extends BaseSearchDialogCompat {
    private final ArrayList<T> items;
    private final SearchResultListener<T> listener;
    private final ArrayList<Integer> shownPositions = new ArrayList<>();
    private final ArrayAdapter<String> adapter;

    /**
     * filter is unused (callers pass null).
     */
    public SimpleSearchDialogCompat(Context context, String title, String searchHint, Object filter,
                                    ArrayList<T> items, SearchResultListener<T> listener) {
        super(context, title, searchHint);
        this.items = items;
        this.listener = listener;
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener((parent, view, position, id) -> {
            int original = shownPositions.get(position);
            listener.onSelected(this, items.get(original), original);
        });
        getSearchBox().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        filter("");
    }

    private void filter(String text) {
        String query = text.toLowerCase(Locale.ROOT);
        shownPositions.clear();
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            String title = items.get(i).getTitle();
            if (title.toLowerCase(Locale.ROOT).contains(query)) {
                shownPositions.add(i);
                titles.add(title);
            }
        }
        adapter.clear();
        adapter.addAll(titles);
    }
}
