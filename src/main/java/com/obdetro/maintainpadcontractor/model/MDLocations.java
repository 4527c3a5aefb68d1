/*
 * Gson fills data from the reply, and each entry's name also serves as its Searchable title.
 */
package com.obdetro.maintainpadcontractor.model;

import java.util.ArrayList;

import ir.mirrajabi.searchdialog.core.Searchable;

/**
 * Server reply to GetGridReferences: {"data": [{"name": "A1"}, ...]}.
 */
public class MDLocations {
    private ArrayList<MDLocation> data;

    public ArrayList<MDLocation> getData() {
        return data;
    }

    /**
     * Static so that Gson can create entries without an outer instance. name has no setter, so
     * only Gson sets it.
     */
    public static class MDLocation implements Searchable {
        private String name;

        public String getName() {
            return name;
        }

        @Override
        public String getTitle() {
            return name;
        }
    }
}
