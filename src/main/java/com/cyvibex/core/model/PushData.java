/*
 * Plain holder for the message, content id and incidence number that PushStore saves and reads
 * back as one push.
 */
package com.cyvibex.core.model;

public class PushData {
    public String message;
    public String contentId;
    public String incidenceNumber;

    public PushData(String message, String contentId, String incidenceNumber) {
        this.message = message;
        this.contentId = contentId;
        this.incidenceNumber = incidenceNumber;
    }
}
