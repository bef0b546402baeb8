/*
 * An ArrayList subclass with an empty body, so it behaves as ArrayList<T>.
 */
package unnamed;

import java.util.ArrayList;

public class TypedArrayList<T> extends ArrayList<T> {

}
