package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * One row of the app network-use list: a package with its pids, CPU percent and memory (KB).
 * type 1 is the "system" row. Rows sort by CPU, then memory, highest first.
 */
public class AppProcessInfo implements Comparable<AppProcessInfo> {

    private String pName;
    private String appName;
    private int type;
    private int percentCPU;
    private long memorySize;
    private boolean check = true;
    private final Set<Integer> pid = new HashSet<Integer>();

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPercentCPU() {
        return percentCPU;
    }

    public void setPercentCPU(int percentCPU) {
        this.percentCPU = percentCPU;
    }

    public long getMemorySize() {
        return memorySize;
    }

    public void setMemorySize(long memorySize) {
        this.memorySize = memorySize;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public Set<Integer> getPid() {
        return pid;
    }

    @Override
    public int compareTo(AppProcessInfo other) {
        if (percentCPU != other.percentCPU) {
            return other.percentCPU - percentCPU;
        }
        return Long.compare(other.memorySize, memorySize);
    }
}
