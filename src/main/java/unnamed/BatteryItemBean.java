package unnamed;

/**
 * Battery use of one package (or, with uid -1, of the whole device), as BatteryItemDao reads it.
 */
public class BatteryItemBean {
    public String packageName;
    public int uid;
    public long consumption;
}
