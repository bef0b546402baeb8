package unnamed;

import java.io.Serializable;

/**
 * CPU and memory use of one process as SystemStatsMonitor reads it from top: pid, CPU percent,
 * resident size in KB and the process name (describe). Travels as the "cpu_map_flag" extra.
 */
public class AppTrafficRecord implements Serializable {

    private Integer pid;
    private int cpuPercent;
    private Integer memSize;
    private String describe;

    public Integer getPid() {
        return pid;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public int getCpuPercent() {
        return cpuPercent;
    }

    public void setCpuPercent(int cpuPercent) {
        this.cpuPercent = cpuPercent;
    }

    public Integer getMemSize() {
        return memSize;
    }

    public void setMemSize(Integer memSize) {
        this.memSize = memSize;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
