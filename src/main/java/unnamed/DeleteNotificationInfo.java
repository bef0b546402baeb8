package unnamed;

import java.io.Serializable;

/**
 * Which notification to clear: sent as extra "delete_notification" with
 * ACTION_DELETE_NOTIFICATION to NotificationMonitorService. key is set from Lollipop on.
 */
public class DeleteNotificationInfo implements Serializable {
    public String packageName;
    public String tag;
    public int id;
    public String key;

    public DeleteNotificationInfo(String packageName, String tag, int id) {
        this.packageName = packageName;
        this.tag = tag;
        this.id = id;
    }
}
