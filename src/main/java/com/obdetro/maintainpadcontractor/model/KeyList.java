package com.obdetro.maintainpadcontractor.model;

import java.util.List;

/**
 * Server reply to GetKeysListing: {"data": [Key, ...]}.
 */
public class KeyList {
    private List<Key> data;

    public List<Key> getData() {
        return data;
    }
}
