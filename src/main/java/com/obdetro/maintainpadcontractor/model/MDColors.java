package com.obdetro.maintainpadcontractor.model;

/**
 * A tag colour shown in the colour dialog: its name and its code such as "#FF0000".
 */
public class MDColors {
    private final String name;
    private final String code;

    public MDColors(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
