package com.pelbeto.entity;

/**
 * A device saved for the active user.
 */
public class LocalDevice {
    public String contactId;//设备id

    /**
     * FList builds one of these per contact the active user saved.
     */
    public LocalDevice(String contactId) {
        this.contactId = contactId;
    }
}
