/*
 * Fields a list can be ordered by, including NONE.
 */
package app.client;

public enum SortField
{
    NONE,
    NAME,
    LEVEL,
    VOCATION,
    SERVER,
    PRICE,
    END_DATE,
}
