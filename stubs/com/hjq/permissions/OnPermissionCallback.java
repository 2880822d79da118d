// Stand-in for the XXPermissions library (not served by any registry): hears a request's outcome.
// onGranted comes first when any permission was granted, then onDenied when any was denied.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean allGranted);

    void onDenied(List<String> permissions, boolean doNotAskAgain);
}
