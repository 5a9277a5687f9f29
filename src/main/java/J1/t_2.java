/*
 * Maps index 0, 1 or 2 to 1, 2 or 3, and any other index to 1.
 */
package J1;

public final class t_2 {
    static int a(int index) {
        for (int value : new int[]{1, 2, 3}) {
            if (value == 0) {
                throw null;
            }
            if (value - 1 == index) {
                return value;
            }
        }
        return 1;
    }
}
