/*
 * Callback pair for a permission request: onGranted, or onDenied with strings.
 */
package com.altefen.Interface;

import java.util.List;

public interface OnRequestPermissionsListener {
    public void onGranted();
    public void onDenied(List<String> permissions);
}
