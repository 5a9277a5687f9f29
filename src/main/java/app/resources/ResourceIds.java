/*
 * Holds eighteen resource ids as public static ints. Because the fields are not final, they are
 * not compile-time constants: they cannot serve as switch case labels, and any code can reassign
 * them at run time.
 */
package app.resources;

/** Android resource ids. */
public final class ResourceIds {
    public static int resourceIdA = 2131624028;
    public static int resourceIdB = 2131624029;
    public static int resourceIdC = 2131624030;
    public static int resourceIdD = 2131624031;
    public static int resourceIdE = 2131624032;
    public static int resourceIdF = 2131624033;
    public static int resourceIdG = 2131624034;
    public static int resourceIdH = 2131624035;
    public static int resourceIdI = 2131624036;
    public static int resourceIdJ = 2131624037;
    public static int resourceIdK = 2131624039;
    public static int resourceIdL = 2131624040;
    public static int resourceIdM = 2131624041;
    public static int resourceIdN = 2131624042;
    public static int resourceIdO = 2131624043;
    public static int resourceIdP = 2131624044;
    public static int resourceIdQ = 2131624045;
    public static int resourceIdR = 2131624048;
}
