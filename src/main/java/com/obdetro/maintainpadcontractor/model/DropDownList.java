/*
 * Gson fills the three lists by field name from the reply, and Java serialization writes the same
 * object, with its SpinnerData entries, to storage.
 */
package com.obdetro.maintainpadcontractor.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Server reply to GetDropdowns, also kept in internal storage under "dropDown".
 */
public class DropDownList implements Serializable {
    /**
     * Fixed so that a stored copy can still be read after compatible field changes; a list that is
     * absent reads back as null.
     */
    private static final long serialVersionUID = 1L;

    private ArrayList<SpinnerData> properties;
    private ArrayList<SpinnerData> boards;
    private ArrayList<SpinnerData> colors;

    public ArrayList<SpinnerData> getProperties() {
        return properties;
    }

    public ArrayList<SpinnerData> getBoards() {
        return boards;
    }

    public ArrayList<SpinnerData> getColors() {
        return colors;
    }
}
