// Stand-in for google-api-client-android's GoogleAccountCredential, which gets its OAuth token
// from Play services (not had here). It adds nothing to the requests; the local Drive replacement
// (stubs/localdrive/DriveServer) needs no token.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    public void setSelectedAccount(Account account) {
    }

    @Override
    public void initialize(HttpRequest request) {
    }
}
