// Stand-in for the Play in-app review library's ReviewInfo.
package j2;

public class b_2 {
}
