package unnamed;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;

/**
 * A posted notification as the lock screen and the notification filter show it.
 */
public class NotificationItem {

    private int id;
    private String tag;
    private String key;
    private String packageName;
    private String notificationTitle;
    private String notificationContent;
    private Bitmap notificationIcon;
    private boolean isClearable;
    private PendingIntent pendingIntent;
    private StatusBarNotification notification;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationContent() {
        return notificationContent;
    }

    public void setNotificationContent(String notificationContent) {
        this.notificationContent = notificationContent;
    }

    public Bitmap getNotificationIcon() {
        return notificationIcon;
    }

    public void setNotificationIcon(Bitmap notificationIcon) {
        this.notificationIcon = notificationIcon;
    }

    public boolean isClearable() {
        return isClearable;
    }

    public void setIsClearable(boolean isClearable) {
        this.isClearable = isClearable;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public StatusBarNotification getNotification() {
        return notification;
    }

    public void setNotification(StatusBarNotification notification) {
        this.notification = notification;
    }
}
