package com.obdetro.maintainpadcontractor.model;

import java.util.List;

/**
 * Server reply to GetContacts: {"data": [Contact, ...]}.
 */
public class Contacts {
    private List<Contact> data;

    public List<Contact> getData() {
        return data;
    }
}
