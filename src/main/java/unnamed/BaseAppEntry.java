/*
 * Abstract base giving every entry a primary and a secondary text, both empty by default.
 */
package unnamed;

public abstract class BaseAppEntry {
    public String primaryText = "";
    public String secondaryText = "";
}
