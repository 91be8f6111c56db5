// Stand-in for Google Sign-In: the account that the sign-in result carries stays signed in until
// signOut. A result without an account fails with an ApiException.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** The result extra that holds the signed-in account's name. */
    public static final String EXTRA_ACCOUNT_NAME = AccountManager.KEY_ACCOUNT_NAME;
    /** SIGN_IN_FAILED of the real status codes. */
    private static final int SIGN_IN_FAILED = 12500;
    static GoogleSignInAccount signedIn;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_NAME);
        if (name == null) {
            return new Task<>(null, new ApiException(SIGN_IN_FAILED));
        }
        signedIn = new GoogleSignInAccount(new Account(name, "com.google"));
        return new Task<>(signedIn, null);
    }
}
