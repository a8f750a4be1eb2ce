package unnamed;

/**
 * Fixed-point numbers held in an int with 10 fraction bits (22.10), so 1.0 is 1024. The integer
 * part reaches about two million: a squared pixel distance across a map (Mover.distance takes
 * the root of x * x + y * y) still fits, as long as the distance stays under 1448 pixels.
 * Products and quotients go through long, so they do not overflow on the way.
 */
public final class FixedMath {
	private static final int FRACTION_BITS = 10;
	private static final int ONE = 1 << FRACTION_BITS;
	private static final int HALF = ONE >> 1;

	/** Pi; degrees times angleScale divided by 180 gives radians. */
	public static final int angleScale = 3217;

	/**
	 * HALF_PI is angleScale / 2 rounded down; TWO_PI is twice angleScale.
	 */
	private static final int HALF_PI = 1608;
	private static final int TWO_PI = 6434;

	private FixedMath() {
	}

	public static int fromInt(int value) {
		return value << FRACTION_BITS;
	}

	/**
	 * Rounds to the nearest int, halves away from zero, so 9.96 gives 10 and -2.5 gives -3.
	 */
	public static int toInt(int value) {
		if (value < 0) {
			// A negative value is rounded as its mirror. A plain shift would round toward minus
			// infinity: -2.5 is -2560, and -((2560 + 512) >> 10) gives -3.
			return -((-value + HALF) >> FRACTION_BITS);
		}
		return (value + HALF) >> FRACTION_BITS;
	}

	public static int multiply(int a, int b) {
		// Example: 1.5 * 2.0 is 1536 * 2048 >> 10 = 3072, which is 3.0. A product outside the int
		// range is cut when cast back.
		return (int) (((long) a * b) >> FRACTION_BITS);
	}

	public static int divide(int a, int b) {
		// Example: 1.0 / 4.0 is (1024 << 10) / 4096 = 256, which is 0.25. A zero b throws
		// ArithmeticException.
		return (int) (((long) a << FRACTION_BITS) / b);
	}

	/**
	 * Reads a decimal such as "0.2", "-1.5" or "3", rounding the fraction to the nearest step.
	 */
	public static int parse(String text) {
		text = text.trim();
		boolean negative = text.startsWith("-");
		if (negative || text.startsWith("+")) {
			text = text.substring(1);
		}
		int dot = text.indexOf('.');
		String whole = dot < 0 ? text : text.substring(0, dot);
		String fraction = dot < 0 ? "" : text.substring(dot + 1);
		// A lone sign or ".5" leaves whole empty, which reads as 0. Non-digits throw
		// NumberFormatException.
		long value = whole.length() == 0 ? 0 : ((long) Integer.parseInt(whole)) << FRACTION_BITS;
		// Digits past the ninth are below the precision and are ignored.
		if (fraction.length() > 9) {
			// Nine digits also keep Integer.parseInt within int range.
			fraction = fraction.substring(0, 9);
		}
		if (fraction.length() > 0) {
			long scale = 1;
			for (int i = 0; i < fraction.length(); i++) {
				scale *= 10;
			}
			// Example: "0.2" gives (2 * 1024 + 5) / 10 = 205.
			value += ((long) Integer.parseInt(fraction) * ONE + (scale >> 1)) / scale;
		}
		// The sign is applied after the fraction is added, so "-1.5" gives -1536.
		return (int) (negative ? -value : value);
	}

	/**
	 * Square root of a non-negative value; negative values give 0.
	 */
	public static int sqrt(int value) {
		if (value <= 0) {
			return 0;
		}
		// sqrt(v / ONE) * ONE = sqrt(v * ONE), an integer root taken bit by bit.
		long n = (long) value << FRACTION_BITS;
		long root = 0;
		// Starts from the largest power of four not above n.
		long bit = 1L << 62;
		while (bit > n) {
			bit >>= 2;
		}
		while (bit != 0) {
			if (n >= root + bit) {
				n -= root + bit;
				root = (root >> 1) + bit;
			} else {
				root >>= 1;
			}
			bit >>= 2;
		}
		// Example: 4.0 (4096) gives n = 4194304 and root 2048, which is 2.0.
		return (int) root;
	}

	/**
	 * Sine of an angle in radians.
	 */
	public static int sin(int angle) {
		// Bring the angle into -pi..pi, then fold it into -pi/2..pi/2 where the series is close.
		angle %= TWO_PI;
		// Java's % keeps the sign, so the angle is within -TWO_PI..TWO_PI before this step.
		if (angle > angleScale) {
			angle -= TWO_PI;
		} else if (angle < -angleScale) {
			angle += TWO_PI;
		}
		if (angle > HALF_PI) {
			// sin(pi - x) = sin(x), which folds the angle into the range where the series is
			// accurate.
			angle = angleScale - angle;
		} else if (angle < -HALF_PI) {
			angle = -angleScale - angle;
		}
		// Taylor series x - x^3/3! + x^5/5! - x^7/7!
		long x = angle;
		// Each term is the previous one times x² / (2k(2k + 1)): 6 = 2·3, 20 = 4·5, 42 = 6·7.
		long x2 = (x * x) >> FRACTION_BITS;
		long term = x;
		long sum = x;
		term = -((term * x2) >> FRACTION_BITS) / 6;
		sum += term;
		term = -((term * x2) >> FRACTION_BITS) / 20;
		sum += term;
		term = -((term * x2) >> FRACTION_BITS) / 42;
		sum += term;
		return (int) sum;
	}

	/**
	 * Cosine of an angle in radians.
	 */
	public static int cos(int angle) {
		// cos(x) = sin(x + pi/2).
		return sin(angle + HALF_PI);
	}
}
