// Stand-in for Play services' ClientSettings, because Play services is not served.
package com.google.android.gms.common.internal;

import android.accounts.Account;

public final class ClientSettings {
    private final Account account;

    public ClientSettings(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}
