/*
 * Signed fixed-point arithmetic on ints with 12 fraction bits, so 4096 represents 1.0. divide and
 * multiply record the result's sign, work on magnitudes, and shrink both operands and the working
 * fraction width together until neither reaches 1 << (31 - bits). They then shift the result back
 * to 12 fraction bits. The static initializer sets the shared format fields that both methods
 * read.
 */
package app.draw;

public abstract class FixedPoint {
    private static int one;
    private static int[] constants;
    private static int fractionBits;
    private static int fractionMask;
    private static int tableSeed;

    public static int divide(int a, int b) {
        boolean negative = false;
        int one = FixedPoint.one;
        int fractionBits = FixedPoint.fractionBits;
        if (b == one) {
            return a;
        }
        // A whole-number b has no fraction bits, so integer division by its integer part keeps a's
        // scale; e.g. a=8192 (2.0), b=8192 gives 8192/2=4096 (1.0).
        if ((b & fractionMask) == 0) {
            return a / (b >> fractionBits);
        }
        if (((a < 0) && (b > 0))
            || ((a > 0) && (b < 0))
        ) {
            negative = true;
        }
        if (a < 0) {
            a = -a;
        }
        if (b < 0) {
            b = -b;
        }
        // Each pass halves both operands and drops one fraction bit so that a << fractionBits
        // cannot overflow; the final shift restores the scale at lower precision.
        while (max(a, b) >= (1 << (31 - fractionBits))) {
            a >>= 1;
            b >>= 1;
            fractionBits--;
        }
        final int result = ((((a << fractionBits) / b)) << (FixedPoint.fractionBits - fractionBits));
        if (negative) {
            return -(result);
        }
        return result;
    }

    private static int max(int a, int b) {
        if (a >= b) {
            return a;
        } else {
            return b;
        }
    }

    public static int multiply(int a, int b) {
        boolean negative = false;
        int fractionBits = FixedPoint.fractionBits;
        int maskFraction = FixedPoint.fractionMask;
        // An integral a multiplies b by its integer part directly, skipping the split product.
        if ((a & fractionMask) == 0) {
            return ((a >> fractionBits) * (b));
        }
        if ((b & fractionMask) == 0) {
            return ((a) * (b >> fractionBits));
        }
        if (((a < 0) && (b > 0))
            || ((a > 0) && (b < 0))
            ) {
            negative = true;
        }
        if (a < 0) {
            a = -a;
        }
        if (b < 0) {
            b = -b;
        }
        while (max(a, b) >= (1 << (31 - fractionBits))) {
            a >>= 1;
            b >>= 1;
            fractionBits--;
            maskFraction >>= 1;
        }
        final int resultHi;
        final int resultLo;
        // Adds the four products of integer and fraction parts, each rescaled to the working
        // fraction width, then shifts up by the bits dropped in the loop.
        final int result = (((((resultHi = ((a >> fractionBits) * (b >> fractionBits))) << fractionBits) + (resultLo = (((a & maskFraction) * (b & maskFraction)) >> fractionBits)) + (((a & (~maskFraction)) * (b & maskFraction)) >> fractionBits) + (((a & maskFraction) * (b & (~maskFraction))) >> fractionBits)) << (FixedPoint.fractionBits - fractionBits)));
        // A negative sum means the magnitude wrapped past int range.
        if (result < 0) {
            throw new ArithmeticException("Overflow");
        }
        if (negative) {
            return -(result);
        }
        return result;
    }

    static {
        // one is 4096, matching fractionBits 12; fractionMask becomes 4095, selecting the fraction
        // bits.
        one = (int) Math.pow(2.0D, 12.0D);
        tableSeed = 12868;
        constants = new int[]{one, 11134, 30266, 82270, 223636};
        fractionBits = 12;
        fractionMask = (int) (Math.pow(2.0D, fractionBits) - 1.0D);
    }
}
