package com.obdetro.maintainpadcontractor.model;

/**
 * Server reply to the add/update requests: {"status": "...", "message": "..."}.
 */
public class Response {
    private String status;
    private String message;
}
