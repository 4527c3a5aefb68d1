/*
 * Immutable item for the search dialog: the constructor fixes all three values, and getTitle hands
 * the name to the library's Searchable contract.
 */
package com.obdetro.maintainpadcontractor.model;

import ir.mirrajabi.searchdialog.core.Searchable;

/**
 * An item of the search dialogs. The search list shows the name.
 */
public class DropDown implements Searchable {
    private final String name;
    private final String id;
    /**
     * Kept as text and returned unchanged; nothing in this class sorts by it.
     */
    private final String order;

    public DropDown(String name, String id, String order) {
        this.name = name;
        this.id = id;
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getOrder() {
        return order;
    }

    @Override
    public String getTitle() {
        return name;
    }
}
