/*
 * Stand-in for the afinal HTTP library's callback (the library is not served by a registry).
 * FinalHttp calls these on the main thread; subclasses override the ones they need.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long count, long current) {
    }

    /** Download progress in percent; returns this. */
    public AjaxCallBack<T> progress(boolean progress, int rate) {
        return this;
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
