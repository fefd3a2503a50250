// Stand-in for the camera vendor's account (sign-in) service: registers accounts in memory;
// an unknown account gets a new user id (digits), one already registered is refused.
package com.p2p.core.account;

import java.util.HashMap;
import java.util.Map;

public class AccountService {
    private static AccountService instance;

    private final Map<String, String> userIds = new HashMap<String, String>();
    private long nextUserId = 10000001L;

    private AccountService() {
    }

    public static synchronized AccountService getInstance() {
        if (instance == null) {
            instance = new AccountService();
        }
        return instance;
    }

    /** @return the new user id, or null when the account is already registered */
    public synchronized String register(String account, String password) {
        if (userIds.containsKey(account)) {
            return null;
        }
        String userId = String.valueOf(nextUserId++);
        userIds.put(account, userId);
        return userId;
    }
}
