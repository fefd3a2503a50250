package com.pelbeto.global;

import com.pelbeto.data.Contact;
import com.pelbeto.data.DataManager;
import com.pelbeto.entity.LocalDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The active user's saved devices (contacts), read from and written to DataManager.
 */
public class FList {
    private static FList manager;

    private FList() {
    }

    public static synchronized FList getInstance() {
        if (manager == null) {
            manager = new FList();
        }
        return manager;
    }

    /**
     * The active user's saved contact with that id, or null.
     */
    public Contact isContact(String contactId) {
        // Queries DataManager on every call, with nothing cached. A null contactId never matches.
        List<Contact> lists = DataManager.findContactByActiveUser(MyApp.app, NpcCommon.mThreeNum);
        for (Contact contact : lists) {
            if (contact.contactId != null && contact.contactId.equals(contactId)) {
                return contact;
            }
        }
        return null;
    }

    /**
     * Saves the contact for the active user.
     */
    public void insert(Contact contact) {
        // Overwrites any activeUser already on the contact; this is null while no account is
        // active.
        contact.activeUser = NpcCommon.mThreeNum;
        DataManager.insertContact(MyApp.app, contact);
    }

    /**
     * The active user's saved devices.
     */
    public List<LocalDevice> getLocalDevices() {
        List<LocalDevice> devices = new ArrayList<LocalDevice>();
        // One LocalDevice per stored contact, in DataManager's order; duplicates are kept.
        List<Contact> lists = DataManager.findContactByActiveUser(MyApp.app, NpcCommon.mThreeNum);
        for (Contact contact : lists) {
            devices.add(new LocalDevice(contact.contactId));
        }
        return devices;
    }
}
