package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * A running app with all its processes, as the process list shows it. type is 0 for a user app,
 * 1 for a system app (ApplicationInfo.FLAG_SYSTEM) and 3 for a process that matched no app.
 * memorySize is in KB (PSS). Groups sort by CPU, then memory, highest first.
 */
public class AppProcessGroup implements Comparable<AppProcessGroup> {

    private String pName;
    private String appName;
    private String version;
    private long installTime;
    private int type;
    private int percentCPU;
    private int memorySize;
    private long cpuTime;
    private final Set<Integer> pid = new HashSet<Integer>();
    /** Size of the installed package in bytes, 0 until it was measured. */
    public long packageSize;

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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSystemProcess() {
        return type == 1;
    }

    public int getPercentCPU() {
        return percentCPU;
    }

    public void setPercentCPU(int percentCPU) {
        this.percentCPU = percentCPU;
    }

    public int getMemorySize() {
        return memorySize;
    }

    public void setMemorySize(int memorySize) {
        this.memorySize = memorySize;
    }

    public long getCpuTime() {
        return cpuTime;
    }

    public void setCpuTime(long cpuTime) {
        this.cpuTime = cpuTime;
    }

    public Set<Integer> getPid() {
        return pid;
    }

    @Override
    public int compareTo(AppProcessGroup other) {
        if (percentCPU != other.percentCPU) {
            return other.percentCPU - percentCPU;
        }
        return other.memorySize - memorySize;
    }
}
