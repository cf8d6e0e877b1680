/*
 * Stand-in for com.tencent.android.tpush.NotificationAction (Tencent push TPNS SDK, not served: it is a push cloud).
 * What the user did with a shown notification: clicked it, or dismissed (deleted) it.
 */
package com.tencent.android.tpush;

public enum NotificationAction {
    clicked(0), delete(2);

    private final int type;

    NotificationAction(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
