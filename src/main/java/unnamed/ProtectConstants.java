/*
 * Constant tables of two-number id pairs for the protect-on, protect-off and function cases, plus
 * two null strings.
 */
package unnamed;

public interface ProtectConstants {
    public static final int[][] protectOnIds = {{7, 23}};

    public static final int[][] protectOffIds = {{7, 21}};

    public static final int[][] functionIds = {{7, 22}};

    public static final String emptyTag = null;

    public static final String emptyLabel = null;


}
