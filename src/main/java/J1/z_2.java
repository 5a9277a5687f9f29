/*
 * Abstract holder for a 25-byte value that subclasses supply through x2, with its hash fixed once
 * from the constructor's bytes. d and hashCode both return that cached hash. equals first matches
 * it against another M_2's d as a cheap filter, and only then compares x2 with the bytes unwrapped
 * from the other's f result.
 */
package J1;

import M1.M_2;
import M1.n_2;
import M1.q0_2;

import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

abstract class z_2 extends q0_2 {
    private final int a;

    protected z_2(byte[] bytes) {
        n_2.a(bytes.length == 25);
        this.a = Arrays.hashCode(bytes);
    }

    /**
     * ISO-8859-1 maps each char from 0 to 255 to one byte, and every Java platform must support
     * it, so this exception should not occur and is rethrown as an AssertionError.
     */
    protected static byte[] R0(String str) {
        try {
            return str.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    abstract byte[] x2();

    @Override
    public final int d() {
        return this.a;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != null && (obj instanceof M_2)) {
            try {
                M_2 other = (M_2) obj;
                if (other.d() == this.a) {
                    T1.a_2 wrapped = other.f();
                    if (wrapped == null) {
                        return false;
                    }
                    // Reached only when the hashes match; a RemoteException from the other
                    // object's calls is logged and gives false.
                    return Arrays.equals(x2(), (byte[]) T1.b_2.R0(wrapped));
                }
            } catch (RemoteException e) {
                Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
            }
        }
        return false;
    }

    @Override
    public final T1.a_2 f() {
        return T1.b_2.x2(x2());
    }

    @Override
    public final int hashCode() {
        return this.a;
    }
}
