// Stand-in for the com.PinkiePie no-op hook that the code calls where an ad load would go: it does nothing, so no ad loads.
package com;

public class PinkiePie {
    public static void DianePie() {
    }

    public static void DianePieNull() {
    }
}
