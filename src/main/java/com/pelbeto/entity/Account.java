package com.pelbeto.entity;

/**
 * The signed-in account, kept in preferences by AccountPersist.
 */
public class Account {
    /**
     * AccountPersist treats an empty string as no account.
     */
    public String three_number;//用户id

    public Account() {
    }
}
