/*
 * Provides modulo-929 field arithmetic for ModulusPoly, using exp and log tables of the powers of
 * 3 that the constructor builds once; INSTANCE is shared.
 */
package app.math;

import com.google.zxing.pdf417.decoder.ec.ModulusPoly;

public final class GaloisField {
    public static final GaloisField INSTANCE = new GaloisField();
    public final int[] exp;
    public final int[] log;
    public final ModulusPoly one;
    public final ModulusPoly zero;

    public GaloisField() {
        int[] exp = new int[929];
        this.exp = exp;
        this.log = new int[929];

        int value = 1;
        for (int i = 0; i < 929; i++) {
            this.exp[i] = value;
            value = (value * 3) % 929;
        }
        for (int i = 0; i < 928; i++) {
            // log[0] is never written and stays 0, so multiply and inverse check for zero before
            // any lookup.
            this.log[this.exp[i]] = i;
        }
        this.zero = new ModulusPoly(this, new int[]{0});
        this.one = new ModulusPoly(this, new int[]{1});
    }

    public final int add(int x, int y) {
        return (x + y) % 929;
    }

    public final int inverse(int x) {
        if (x == 0) throw new ArithmeticException();
        return this.exp[928 - this.log[x]];
    }

    public final int multiply(int x, int y) {
        if (x == 0 || y == 0) {
            return 0;
        }
        int[] logTable = this.log;
        // Example: 3 = exp[1] and 9 = exp[2], so multiply(3, 9) returns exp[3] = 27.
        return this.exp[(logTable[x] + logTable[y]) % 928];
    }
}
