// Stand-in for the Play Core Task, under the shrunk names that app/client/PlayGamesAuth.java
// calls: b = addOnCompleteListener, p = isSuccessful, l = getResult. Every task here is already
// complete and successful, so a listener runs at once.
package i2;

public class i_2 {

    private final Object result;

    public i_2(Object result) {
        this.result = result;
    }

    public i_2 b(d_2 listener) {
        listener.a(this);
        return this;
    }

    public boolean p() {
        return true;
    }

    public Object l() {
        return result;
    }
}
