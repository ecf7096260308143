/*
 * Arithmetic over a binary finite field with size elements, reduced by the polynomial primitive
 * and computed through exponent and logarithm lookup tables. The constructor fills expTable with
 * successive powers of 2, then inverts it into logTable, so multiply adds logarithms and inverse
 * negates one. Several shared fields are prebuilt, and DEFAULT_FIELD and DEFAULT_64_FIELD point at
 * two of them.
 */
package app.galois;

import com.google.zxing.common.reedsolomon.GenericGFPoly;

public final class GaloisField {
    public static final GaloisField FIELD_4201_4096 = new GaloisField(4201, 4096, 1);

    public static final GaloisField FIELD_1033_1024 = new GaloisField(1033, 1024, 1);

    public static final GaloisField FIELD_67_64 = new GaloisField(67, 64, 1);

    public static final GaloisField FIELD_19_16 = new GaloisField(19, 16, 1);

    public static final GaloisField FIELD_285_256 = new GaloisField(285, 256, 0);

    public static final GaloisField FIELD_301_256 = new GaloisField(301, 256, 1);

    public final int primitive;
    public final int size;
    public final GenericGFPoly zero;
    public final GenericGFPoly one;
    public final int[] expTable;
    public final int[] logTable;
    public final int generatorBase;

    public static final GaloisField DEFAULT_FIELD = FIELD_301_256;

    public static final GaloisField DEFAULT_64_FIELD = FIELD_67_64;

    public GaloisField(int primitive, int size, int b) {
        this.primitive = primitive;
        this.size = size;
        this.generatorBase = b;
        this.expTable = new int[size];
        this.logTable = new int[size];
        int x = 1;
        // Trace for FIELD_19_16: 1, 2, 4, 8, then 16 reaches size, so 16^19=3, which gives 3, 6,
        // 12, then 24^19=11.
        for (int i = 0; i < size; i++) {
            this.expTable[i] = x;
            x *= 2;
            if (x >= size) {
                x ^= primitive;
                // The mask keeps x below size after the reduction.
                x &= size - 1;
            }
        }
        // The last power is left out because a field of size elements has only size-1 distinct
        // nonzero powers, and logTable[0] is never read since 0 is handled separately.
        for (int i = 0; i < size - 1; i++) {
            this.logTable[this.expTable[i]] = i;
        }

        zero = new GenericGFPoly(this, new int[]{0});
        one = new GenericGFPoly(this, new int[]{1});
    }

    public int inverse(int a) {
        if (a == 0) {
            // Zero has no multiplicative inverse.
            throw new ArithmeticException();
        } else {
            // The inverse is 2 raised to (size-1-log a); in GF(16), a=3 has log 4, so the result
            // is expTable[11]=14.
            int i = this.logTable[a], i2 = this.size - i - 1;
            return this.expTable[i2];
        }
    }

    public int multiply(int q, int p) {
        if (q != 0 && p != 0) {
            int[] iArr = this.logTable;
            // Logarithms are added modulo size-1; in GF(16), 3*14 gives (4+11)%15=0, so the
            // product is expTable[0]=1.
            return this.expTable[(iArr[p] + iArr[q]) % (this.size - 1)];
        }
        // Any product with a zero factor is 0, which also keeps logTable[0] out of use.
        return 0;
    }

    public String toString() {
        // For example, FIELD_19_16 prints as "GF(0x13,16)".
        StringBuilder builder = new StringBuilder("GF(0x");
        builder.append(Integer.toHexString(this.primitive));
        builder.append(',');
        builder.append(this.size);
        builder.append(')');
        return builder.toString();
    }
}
