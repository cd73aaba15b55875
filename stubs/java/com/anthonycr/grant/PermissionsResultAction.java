package com.anthonycr.grant;

/**
 * Stand-in for the Grant library's PermissionsResultAction (com.anthonycr.grant:permissions, not
 * served): the result of one permission request.
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
