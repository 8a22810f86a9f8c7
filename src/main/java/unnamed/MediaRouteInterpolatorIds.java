/*
 * Holds two integer resource identifiers for interpolators as compile-time constants.
 */
package unnamed;

public final class MediaRouteInterpolatorIds
{
    public static final int mr_fast_out_slow_in = 2131427335;
    public static final int mr_linear_out_slow_in = 2131427336;
}
