/**
 * Gives sine and cosine two ways. The float versions look up the nearest whole degree in a
 * 91-entry quarter table and correct for the leftover angle. The integer versions work over a
 * 256-step turn scaled to ±255. cos and cosFixed shift the angle by a quarter turn before the same
 * sine steps, and both tables are filled once in the constructor and only read afterwards.
 */
public final class SinCos {
    private GameScreen2 canvas;
    // 256 steps per full turn, amplitude 255
    private int[] sinTable;
    private float[] quarterSine; // sin of 0..90 degrees, step 1 degree

    public SinCos() {
        // The 129 entries hold the first half turn. Entries 0 and 128 stay at the default 0, and
        // sinFixed gets the second half by negating these.
        sinTable = new int[129];
        sinTable[1] = 6;
        sinTable[2] = 12;
        sinTable[3] = 18;
        sinTable[4] = 25;
        sinTable[5] = 31;
        sinTable[6] = 37;
        sinTable[7] = 43;
        sinTable[8] = 49;
        sinTable[9] = 56;
        sinTable[10] = 62;
        sinTable[11] = 68;
        sinTable[12] = 74;
        sinTable[13] = 80;
        sinTable[14] = 86;
        sinTable[15] = 92;
        sinTable[16] = 97;
        sinTable[17] = 103;
        sinTable[18] = 109;
        sinTable[19] = 115;
        sinTable[20] = 120;
        sinTable[21] = 126;
        sinTable[22] = 131;
        sinTable[23] = 136;
        sinTable[24] = 142;
        sinTable[25] = 147;
        sinTable[26] = 152;
        sinTable[27] = 157;
        sinTable[28] = 162;
        sinTable[29] = 167;
        sinTable[30] = 171;
        sinTable[31] = 176;
        sinTable[32] = 181;
        sinTable[33] = 185;
        sinTable[34] = 189;
        sinTable[35] = 193;
        sinTable[36] = 197;
        sinTable[37] = 201;
        sinTable[38] = 205;
        sinTable[39] = 209;
        sinTable[40] = 212;
        sinTable[41] = 216;
        sinTable[42] = 219;
        sinTable[43] = 222;
        sinTable[44] = 225;
        sinTable[45] = 228;
        sinTable[46] = 231;
        sinTable[47] = 234;
        sinTable[48] = 236;
        sinTable[49] = 238;
        sinTable[50] = 241;
        sinTable[51] = 243;
        sinTable[52] = 244;
        sinTable[53] = 246;
        sinTable[54] = 248;
        sinTable[55] = 249;
        sinTable[56] = 251;
        sinTable[57] = 252;
        sinTable[58] = 253;
        sinTable[59] = 254;
        sinTable[60] = 254;
        sinTable[61] = 255;
        sinTable[62] = 255;
        sinTable[63] = 255;
        sinTable[64] = 255;
        sinTable[65] = 255;
        sinTable[66] = 255;
        sinTable[67] = 255;
        sinTable[68] = 254;
        sinTable[69] = 254;
        sinTable[70] = 253;
        sinTable[71] = 252;
        sinTable[72] = 251;
        sinTable[73] = 249;
        sinTable[74] = 248;
        sinTable[75] = 246;
        sinTable[76] = 244;
        sinTable[77] = 243;
        sinTable[78] = 241;
        sinTable[79] = 238;
        sinTable[80] = 236;
        sinTable[81] = 234;
        sinTable[82] = 231;
        sinTable[83] = 228;
        sinTable[84] = 225;
        sinTable[85] = 222;
        sinTable[86] = 219;
        sinTable[87] = 216;
        sinTable[88] = 212;
        sinTable[89] = 209;
        sinTable[90] = 205;
        sinTable[91] = 201;
        sinTable[92] = 197;
        sinTable[93] = 193;
        sinTable[94] = 189;
        sinTable[95] = 185;
        sinTable[96] = 181;
        sinTable[97] = 176;
        sinTable[98] = 171;
        sinTable[99] = 167;
        sinTable[100] = 162;
        sinTable[101] = 157;
        sinTable[102] = 152;
        sinTable[103] = 147;
        sinTable[104] = 142;
        sinTable[105] = 136;
        sinTable[106] = 131;
        sinTable[107] = 126;
        sinTable[108] = 120;
        sinTable[109] = 115;
        sinTable[110] = 109;
        sinTable[111] = 103;
        sinTable[112] = 97;
        sinTable[113] = 92;
        sinTable[114] = 86;
        sinTable[115] = 80;
        sinTable[116] = 74;
        sinTable[117] = 68;
        sinTable[118] = 62;
        sinTable[119] = 56;
        sinTable[120] = 49;
        sinTable[121] = 43;
        sinTable[122] = 37;
        sinTable[123] = 31;
        sinTable[124] = 25;
        sinTable[125] = 18;
        sinTable[126] = 12;
        sinTable[127] = 6;

        // quarterSine[i] = sin(deg * pi/180), for degrees 0..90
        quarterSine = new float[]{0.0F, 0.017452406F, 0.034899496F, 0.052335955F, 0.06975647F, 0.087155744F, 0.104528464F,
                0.12186934F, 0.1391731F, 0.15643446F, 0.17364818F, 0.190809F, 0.20791169F, 0.22495106F, 0.2419219F,
                0.25881904F, 0.27563736F, 0.2923717F, 0.309017F, 0.32556817F, 0.34202015F, 0.35836795F, 0.37460658F,
                0.39073113F, 0.40673664F, 0.42261827F, 0.43837115F, 0.4539905F, 0.46947157F, 0.4848096F, 0.5F,
                0.5150381F, 0.52991927F, 0.54463905F, 0.5591929F, 0.57357645F, 0.58778524F, 0.60181504F, 0.6156615F,
                0.6293204F, 0.64278764F, 0.656059F, 0.6691306F, 0.6819984F, 0.6946584F, 0.70710677F, 0.7193398F,
                0.7313537F, 0.7431448F, 0.7547096F, 0.76604444F, 0.777146F, 0.7880108F, 0.7986355F, 0.809017F,
                0.81915206F, 0.82903755F, 0.83867055F, 0.8480481F, 0.8571673F, 0.8660254F, 0.8746197F, 0.88294756F,
                0.8910065F, 0.89879405F, 0.9063078F, 0.9135454F, 0.92050487F, 0.92718387F, 0.9335804F, 0.9396926F,
                0.94551855F, 0.95105654F, 0.9563047F, 0.9612617F, 0.9659258F, 0.9702957F, 0.97437006F, 0.9781476F,
                0.98162717F, 0.9848077F, 0.98768836F, 0.99026805F, 0.99254614F, 0.9945219F, 0.9961947F, 0.9975641F,
                0.9986295F, 0.99939084F, 0.9998477F, 1.0F};

        canvas = GameScreen2.instance;
    }

    /**
     * Reduces the angle to one turn, folds the second half onto the first with a sign flip and the
     * second quarter onto the first by mirroring, then rounds to a whole degree d. The leftover f
     * is added with sin(d+f) ≈ sin d(1 − f²/2) + f cos d, reading cos d as quarterSine[90 − d].
     */
    public final float sin(float radians) {
        // The int cast truncates toward zero, so a negative angle can leave r below 0; the next
        // line brings it back into 0..2π.
        float r = radians - 6.2831855F * (int) (0.15915494F * radians);
        if (r < 0.0f) r += 6.2831855F;

        boolean neg = 3.1415927F < r;
        if (neg) r -= 3.1415927F;

        if (1.5707964F < r) r = 3.1415927F - r;

        // Rounds to the nearest degree; at r = π/2 this gives 90, the last index.
        int deg = (int) (r * 57.295776F + 0.5F);

        // f is r minus d in radians, between about -0.0087 and 0.0087 since d is rounded.
        float frac = r - deg * 0.017453292F;
        float s1, s2;
        if (deg > 45) {
            s1 = quarterSine[deg];
            s2 = quarterSine[90 - deg];
        } else {
            s1 = quarterSine[deg];
            s2 = quarterSine[90 - deg];
        }

        // Example: sin(4.0) folds to r = 0.8584 with the sign set, so d = 49 and f ≈ 0.0032. That
        // gives 0.75471 + 0.00210 ≈ 0.7568, returned as −0.7568.
        float result = s1 * (1.0f - 0.5f * frac * frac) + frac * s2;
        if (neg) return -result;
        return result;
    }

    /**
     * Shifts by π/2 and then runs the same steps as sin, so cos(0) looks up sin(π/2): d = 90, f ≈
     * 0, and the result is 1.0.
     */
    public final float cos(float radians) {
        float shifted = radians + 1.5707964F;
        float r = shifted - 6.2831855F * (int) (0.15915494F * shifted);
        if (r < 0.0f) r += 6.2831855F;

        boolean neg = r > 3.1415927F;
        if (neg) r -= 3.1415927F;

        if (r > 1.5707964F) r = 3.1415927F - r;

        int deg = (int) (r * 57.295776F + 0.5F);

        float frac = r - deg * 0.017453292F;
        float s1, s2;
        if (deg > 45) {
            s1 = quarterSine[deg];
            s2 = quarterSine[90 - deg];
        } else {
            s1 = quarterSine[deg];
            s2 = quarterSine[90 - deg];
        }

        float result = s1 * (1.0f - 0.5f * frac * frac) + frac * s2;
        if (neg) return -result;
        return result;
    }

    /**
     * Masks the angle to one turn of 256, so -64 and 192 are the same angle. Steps above 128 reuse
     * the first half with the sign flipped: 64 gives 255, 192 gives sinTable[64] negated (-255),
     * and 0 and 128 give 0.
     */
    public final int sinFixed(int angle) {
        int a = angle & 0xFF;
        return a > 128 ? -sinTable[a & 0x7F] : sinTable[a];
    }

    /**
     * A quarter turn is 64 steps, so cos(a) = sin(64 − a): cosFixed(0) = sinFixed(64) = 255 and
     * cosFixed(128) = sinFixed(-64) = -255.
     */
    public final int cosFixed(int angle) {
        return sinFixed(64 - angle);
    }
}
