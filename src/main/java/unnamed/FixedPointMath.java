/*
 * Implements 12-bit fixed-point arithmetic on plain ints, where 4096 is the value 1.0. multiply
 * and divide widen to long so the intermediate value has room, and wrapAngle, sqrt, sin and cos
 * are built on those two. sin and cos reduce the angle to one turn with wrapAngle, fold it into
 * the first quarter turn while tracking the sign, then evaluate a short polynomial in fixed point.
 */
package unnamed;

public abstract class FixedPointMath
{
    /**
     * Number of fractional bits; FIXED_RADIX is therefore 1 << 12 = 4096, the fixed-point value of
     * 1.
     */
    private static final int FIX_BITS = 12;
    private static final int FIXED_RADIX = 1 << FIX_BITS;
    private static final int[] COSINES = new int[] {-4091, -4092, -4088, -4083, -4081, -4073, -4069, -4058, -4051, -4038, -4028, -4014, -4001, -3983, -3968, -3949, -3930, -3909, -3887, -3865, -3840, -3816, -3789, -3763, -3733, -3704, -3673, -3641, -3609, -3574, -3539, -3502, -3466, -3427, -3387, -3347, -3305, -3264, -3220, -3175, -3129, -3083, -3035, -2987, -2938, -2889, -2838, -2786, -2733, -2680, -2625, -2570, -2514, -2458, -2400, -2342, -2283, -2225, -2164, -2103, -2042, -1980, -1917, -1854, -1790, -1726, -1660, -1595, -1529, -1463, -1396, -1329, -1262, -1194, -1125, -1056, -988, -919, -848, -779, -709, -639, -568, -497, -427, -356, -284, -213, -142, -71, 0
            , 70, 141, 212, 284, 355, 426, 496, 568, 638, 708, 778, 848, 918, 987, 1055, 1125, 1193, 1261, 1328, 1396, 1462, 1529, 1594, 1660, 1725, 1789, 1853, 1917, 1979, 2041, 2102, 2164, 2224, 2283, 2342, 2400, 2457, 2514, 2569, 2625, 2679, 2732, 2785, 2838, 2888, 2938, 2987, 3035, 3083, 3129, 3174, 3220, 3263, 3306, 3346, 3387, 3427, 3465, 3502, 3539, 3573, 3609, 3642, 3673, 3703, 3733, 3762, 3789, 3815, 3840, 3865, 3887, 3908, 3930, 3948, 3968, 3983, 4000, 4013, 4028, 4039, 4050, 4059, 4069, 4074, 4080, 4084, 4088, 4091};
    private static final int[] LOOKUP = new int[] {-20, 51, 124, 197, 268, 341, 413, 485, 557, 627, 699, 770, 840, 912, 983, 1052, 1122, 1191, 1261, 1330, 1398, 1464, 1533, 1599, 1666, 1731, 1797, 1862, 1925, 1988, 2051, 2113, 2174, 2235, 2296, 2355, 2412, 2471, 2528, 2584, 2639, 2693, 2748, 2800, 2852, 2903, 2953, 3003, 3051, 3098, 3145
            , 3190, 3234, 3278, 3320, 3361, 3401, 3441, 3479, 3516, 3552, 3587, 3621, 3654, 3685, 3716, 3746, 3774, 3801, 3826, 3852, 3875, 3898, 3919, 3939, 3958, 3975, 3992, 4007, 4021, 4034, 4046, 4056, 4066, 4074, 4080, 4086, 4090, 4094, 4095, 4096, 4095, 4094, 4090, 4086, 4081, 4074, 4066, 4056, 4046, 4035, 4022, 4007, 3992, 3976, 3958, 3939, 3919, 3898, 3876, 3852, 3827, 3801, 3774, 3746, 3716, 3686, 3654, 3621, 3587, 3553, 3517, 3479, 3441, 3402, 3362, 3320, 3278, 3235, 3190, 3145, 3098, 3052, 3004, 2953, 2903, 2853, 2801, 2748, 2694, 2640, 2585, 2528, 2471, 2413, 2356, 2296, 2236, 2175, 2114, 2051, 1989
            , 1926, 1863, 1797, 1732, 1667, 1600, 1533, 1465, 1398, 1331, 1261, 1192, 1124, 1053, 983, 913, 841, 771, 699, 628, 556, 486, 413, 340, 269, 196, 124, 53};

    // conversion to and from native integer
    public static int toInt (final int i) {
        // The arithmetic shift floors rather than truncates, so toInt(6144), which is 1.5, gives
        // 1, but toInt(-2048), which is -0.5, gives -1.
        return i >> FIX_BITS;
    }

    public static int toFixed (final int i) {
        // Inputs of 524288 or more, or below -524288, do not fit once shifted left by 12.
        return i << FIX_BITS;
    }

    // mathematical operations
    public static int multiply (final int x, final int y) {
        // The 64-bit product holds 24 fractional bits before the shift drops 12 of them:
        // multiply(6144, 8192), 1.5 times 2, gives 50331648 >> 12 = 12288, which is 3.0.
        return (int) (((long) x * (long) y) >> FIX_BITS);
    }

    public static int divide (final int x, final int y) {
        // The shift is FIX_BITS + FIX_BITS = 24 because + binds tighter than <<, so the quotient
        // keeps 24 fractional bits and the final shift leaves 12. Example: divide(12288, 8192), 3
        // over 2, is 25165824 >> 12 = 6144, or 1.5. A zero y throws ArithmeticException.
        return (int) (((((long) x) << FIX_BITS + FIX_BITS) / (long) y) >> FIX_BITS);
    }

    // the period argument is ignored; angles are always wrapped to 25734 (a full turn)
    private static int wrapAngle (final int angle, final int period) {
        // divide gives the number of turns in fixed point, the shift pair floors it to whole
        // turns, and multiply turns that back into an angle to subtract. Example: 30000 gives
        // 4775, floored to 4096, so 25734 is taken off, leaving 4266; -1000 floors to -4096, so
        // 25734 is added, giving 24734.
        return angle - FixedPointMath.multiply(FixedPointMath.divide(angle, 25734) >> FIX_BITS << FIX_BITS, 25734);
    }

    public static int sqrt (final int toSqrt) {
        // The first guess is (toSqrt + 1.0) / 2, since + is evaluated before >>; for 16384, which
        // is 4.0, it is 10240, or 2.5.
        int result = toSqrt + FIXED_RADIX >> 1;
        // fixed number of Newton iterations
        for (int i = 0; i < 8; i++) {
            // Each step averages the guess with toSqrt divided by it: for 16384 the next guess is
            // (10240 + 6553) >> 1 = 8396, heading toward 8192, which is 2.0.
            result = result + FixedPointMath.divide(toSqrt, result) >> 1;
        }

        return result;
    }

    /**
     * Rounds to the nearest whole value with halves going away from zero, by testing bit 11, the
     * one-half bit, of the magnitude. Zero and negative inputs are negated, rounded and negated
     * back, so 6144 (1.5) gives 8192, -6144 gives -8192, and 5120 (1.25) gives 4096.
     */
    public static int round(final int i)
    {
            if (i > 0)
            {
                    if ((i & (0x1 << (FIX_BITS - 1))) != 0)
                    {
                            return (((i + FixedPointMath.toFixed(1))
                                    >> FIX_BITS)
                                    << FIX_BITS);
                    }
                    else
                    {
                            return (((i)
                                    >> FIX_BITS)
                                    << FIX_BITS);
                    }
            }
            else
            {
                    final int abs = -i;

                    final int coeff;
                    if ((abs & (0x1 << (FIX_BITS - 1))) != 0)
                    {
                            coeff = (((abs + FixedPointMath.toFixed(1))
                                            >> FIX_BITS)
                                            << FIX_BITS);
                    }
                    else
                    {
                            coeff = (((abs)
                                            >> FIX_BITS)
                                            << FIX_BITS);
                    }

                    return -coeff;
            }
    }

    public static int sin(final int angle)
    {
            int sign = 1;

            // The branches below compare l with 6433, 12867 and 19300, a quarter, a half and three
            // quarters of the 25734 turn.
            int l = FixedPointMath.wrapAngle(angle, 25734);
            // fold the angle into the first quadrant
            if (l > 6433 && l <= 12867)
                    l = 12867 - l;
            else if (l > 12867 && l <= 19300)
            {
                    // Third quarter: the angle is shifted back by a half turn and the result
                    // negated.
                    l = l - 12867;
                    sign = -1;
            }
            else if (l > 19300)
            {
                    // Fourth quarter: the angle is mirrored from the full turn and the result
                    // negated.
                    l = 25734 - l;
                    sign = -1;
            }

            // With t = l squared, this evaluates l * (1 + t * (31t - 680)) in Horner form, all in
            // fixed point; an l of 0 gives 0.
            final int t = FixedPointMath.multiply(l, l);
            int xc = FixedPointMath.multiply(31, t);
            xc -= 680;
            xc = FixedPointMath.multiply(xc, t);
            xc += FixedPointMath.FIXED_RADIX;

            return sign * FixedPointMath.multiply(xc, l);
    }

    public static int cos(final int angle)
    {
            int sign = 1;

            int l = FixedPointMath.wrapAngle(angle, 25734);

            if (l > 6433 && l <= 12867)
            {
                    // Second quarter: the angle is mirrored around the half turn and the result
                    // negated.
                    l = 12867 - l;
                    sign = -1;
            }
            else if (l > 6433 && l <= 19300)
            {

                    // Reached only for 12868 to 19300, since smaller values above 6433 took the
                    // branch before.
                    l = l - 12867;
                    sign = -1;
            }
            else if (l > 19300)
            {
                    // Fourth quarter mirrors from the full turn and keeps the positive sign.
                    l = 25734 - l;
            }

            // Evaluates 1 + sq * (145sq - 2034) in fixed point, so an l of 0 returns exactly 4096.
            final int sq = FixedPointMath.multiply(l, l);
            int xc = FixedPointMath.multiply(145, sq);
            xc -= 2034;
            xc = FixedPointMath.multiply(xc, sq);
            xc += FixedPointMath.FIXED_RADIX;

            return xc * sign;
    }
}
