package com.pelbeto.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelbeto.entity.Account;

/**
 * Keeps the active account in preferences.
 */
public class AccountPersist {
    public static final String SP_FILE_NAME = "pelbeto_account";
    private static final String KEY_THREE_NUMBER = "three_number";

    private static AccountPersist persist;

    private AccountPersist() {
    }

    public static synchronized AccountPersist getInstance() {
        if (persist == null) {
            persist = new AccountPersist();
        }
        return persist;
    }

    /**
     * The active account, or null when none is stored.
     */
    public Account getActiveAccountInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        String threeNumber = sp.getString(KEY_THREE_NUMBER, "");
        // A missing key and a stored empty string both read as no account.
        if (threeNumber.equals("")) {
            return null;
        }
        Account account = new Account();
        account.three_number = threeNumber;
        return account;
    }

    /**
     * Stores the account as the active one; its user id also becomes NpcCommon.mThreeNum.
     */
    public void setActiveAccount(Context context, Account account) {
        // A null account throws here; commit() writes synchronously.
        context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_THREE_NUMBER, account.three_number)
                .commit();
        // Keeps the in-memory id in step with the stored one without a restart; MyApp reads the
        // stored one at start.
        NpcCommon.mThreeNum = account.three_number;
    }
}
