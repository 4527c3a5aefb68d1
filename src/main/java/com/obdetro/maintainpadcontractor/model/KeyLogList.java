package com.obdetro.maintainpadcontractor.model;

import java.util.List;

/**
 * Server reply to GetKeysHistory: {"data": [KeyLog, ...]}.
 */
public class KeyLogList {
    private List<KeyLog> data;

    public List<KeyLog> getData() {
        return data;
    }
}
