/*
 * Callback pair: names the permission to check and receives the grant.
 */
package com.valvirel.watasiha.normalmemo.checkPermission;

public interface CheckPermissionInterface {
    void onPermissionAllowed();

    String getPermission();
}
