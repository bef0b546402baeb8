package unnamed;

/**
 * A key with a text to show for it, e.g. ("system_cache", "Clean system cache").
 */
public class KeyValuePair {
    public String key;
    public String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
