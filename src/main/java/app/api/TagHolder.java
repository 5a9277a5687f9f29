/*
 * Plain holder exposing one public, untyped, mutable tags set.
 */
package app.api;

import java.util.Set;

public final class TagHolder {

    public Set tags;

}
