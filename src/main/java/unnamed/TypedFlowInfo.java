package unnamed;

/**
 * A data plan notice posted by TrafficMonitor. type 1: no plan set, downBytes is today's usage;
 * type 2: plan nearly used up, upBytes is what is left and flag the used percentage.
 */
public class TypedFlowInfo {
    public int type;
    public long downBytes;
    public long upBytes;
    public int flag;

    public void setType(int type) {
        this.type = type;
    }
}
