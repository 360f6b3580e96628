/*
 * Callback pair for scroll offset changes, given new and old x and y, and for scroll end.
 */
package phone.dial.api.inter;

public interface DIALWebViewScrollListener {
    void onScrollChanged(int x, int y, int oldx, int oldy);
    void onScrollFinish();
}
