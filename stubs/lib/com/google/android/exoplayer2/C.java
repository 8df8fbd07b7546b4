// Stand-in for ExoPlayer r2.0.x's C: the constants the data sources use.
package com.google.android.exoplayer2;

public final class C {
    public static final long LENGTH_UNSET = -1;
    public static final int RESULT_END_OF_INPUT = -1;

    private C() {
    }
}
