/*
 * Stand-in for Umeng's feedback SDK (com.umeng.fb.NotificationType), which no package registry serves:
 * how a new feedback reply would be announced.
 */
package com.umeng.fb;

public enum NotificationType {
    AlertDialog, Notification
}
