/*
 * The two directions a sort can run in.
 */
package app.client;

public enum SortOrder
{
    DESCENDING,
    ASCENDING,
}
