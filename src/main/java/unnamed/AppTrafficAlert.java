package unnamed;

import java.io.Serializable;

/**
 * What a push or the boost screen shows of one app: its TCP connections, its traffic in bytes
 * and its CPU percent. Travels in an Intent, hence Serializable.
 */
public class AppTrafficAlert implements Serializable {
    private static final long serialVersionUID = 1L;

    public int tcpCount;
    public long traffic;
    public int cpuPercent;
}
