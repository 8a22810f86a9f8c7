package unnamed;

import java.util.Random;

/**
 * Decides once per process whether page load timings are reported: one run in a hundred is.
 */
public class PageLoadSampling {
    private static final boolean sampled = new Random().nextInt(100) == 0;

    public static boolean isSampled() {
        return sampled;
    }
}
