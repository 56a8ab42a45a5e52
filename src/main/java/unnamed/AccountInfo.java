/*
 * Holds an Android account's name and type, plus a display name and icon; each instance starts
 * visible.
 */
package unnamed;

import android.accounts.Account;

public final class AccountInfo
{
    public CharSequence displayName;
    public String accountName;
    public String accountType;
    int iconRes;
    public boolean visible = true;

    public AccountInfo(Account account)
    {
        accountName = account.name;
        accountType = account.type;
    }
}
