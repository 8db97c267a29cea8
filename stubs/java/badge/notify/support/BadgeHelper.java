/* Stand-in for the launcher badge helper (not served here): no launcher badge; the last count is kept. */
package badge.notify.support;

import android.app.Notification;
import android.content.Context;

public class BadgeHelper {
    private static int count;

    public static void applyNotification(Context context, Notification notification, int badgeCount) {
        count = badgeCount;
    }

    public static int getCount() {
        return count;
    }
}
