package com.obdetro.maintainpadcontractor.model;

import java.io.Serializable;

/**
 * One dropdown entry. A property has id, name and address_1; a board has id, name and colour; a
 * tag colour has id, name and code.
 */
public class SpinnerData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String colour;
    private String code;
    private String address_1;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColour() {
        return colour;
    }

    public String getCode() {
        return code;
    }

    public String getAddress_1() {
        return address_1;
    }
}
