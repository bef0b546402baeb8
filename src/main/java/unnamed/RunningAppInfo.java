/*
 * Mutable bean for one running app: package, label, version, first install time, a type code, its
 * uid and the set of its process ids.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class RunningAppInfo {
    private String packageName, appName, versionName;
    private int type;
    private long firstInstallTime;
    /**
     * Has no setter: getPid returns this same set, so callers add process ids to it directly and
     * repeated ids are dropped.
     */
    private Set<Integer> pids = new HashSet<>();
    private int uid;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Set<Integer> getPid() {
        return pids;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
