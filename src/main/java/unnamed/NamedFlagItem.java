/*
 * Plain holder of a name, a string value and an enabled flag.
 */
package unnamed;

public class NamedFlagItem {
    public String name;
    public String value;
    public boolean enabled;
}
