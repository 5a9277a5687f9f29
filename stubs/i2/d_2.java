// Stand-in for the Play Core OnCompleteListener.
package i2;

public interface d_2 {

    void a(i_2 task);
}
