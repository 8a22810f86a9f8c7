/*
 * Declares calls to query whether nested scrolling is enabled and to stop it.
 */
package unnamed;

public interface NestedScrollingView {
    boolean isNestedScrollingEnabled();
    
    void stopNestedScroll();
}
