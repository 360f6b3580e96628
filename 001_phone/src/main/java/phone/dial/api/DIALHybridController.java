/*
 * Hosts one DIALHybridFragment in a full-screen RelativeLayout with no title bar. On a fresh start
 * it creates a default root fragment and hands it to onCreateFragment, which subclasses may
 * override to substitute their own. On recreation it looks up the fragment that the fragment
 * manager restored. setCustomFragment swaps the hosted fragment, and finish tells the page it is
 * disappearing and flushes the web view cache before closing.
 */
package phone.dial.api;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.RelativeLayout;

public class DIALHybridController extends FragmentActivity {

    // 内嵌页面Fragment
    private DIALHybridFragment mRootFragment;

    private FragmentTransaction mTransaction;

    private RelativeLayout mRootFragmentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // 设置
        mRootFragmentLayout = new RelativeLayout(getApplicationContext());
        // This fixed id serves as the fragment container and is also used to find the restored
        // fragment.
        mRootFragmentLayout.setId(88888888);//Fragment赋值
        RelativeLayout.LayoutParams rootFragmentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setContentView(mRootFragmentLayout, rootFragmentLayoutParams);

        //添加Fragment（重建时沿用已恢复的Fragment）
        if (savedInstanceState != null) {
            // The fragment manager has already re-added the fragment, so adding a new one here
            // would create a second copy.
            mRootFragment = (DIALHybridFragment) this.getSupportFragmentManager().findFragmentById(mRootFragmentLayout.getId());
            return;
        }
        mRootFragment = new DIALHybridFragment();
        this.onCreateFragment(mRootFragment);//开始初始化根Fragment
    }

    /**
     * 执行添加Fragment
     *
     * @param rootFragment Fragment对象
     */
    protected void onCreateFragment(DIALHybridFragment rootFragment) {
        mRootFragment = rootFragment;

        mTransaction = this.getSupportFragmentManager().beginTransaction();
        mTransaction.add(mRootFragmentLayout.getId(), rootFragment);
        mTransaction.commit();
    }

    /**
     * 获取定制调用Fragment(保留)
     */
    public DIALHybridFragment getRootFragment() {
        return mRootFragment;
    }

    /**
     * 替换定制调用Fragment
     *
     * @param hybridFragment DIALHybridFragment对象
     */
    public void setCustomFragment(DIALHybridFragment hybridFragment) {
        mRootFragment = hybridFragment;

        mTransaction = this.getSupportFragmentManager().beginTransaction();
        mTransaction.replace(mRootFragmentLayout.getId(), hybridFragment);
        mTransaction.commit();
    }

    /**
     * 关闭DIALHybridScene
     */
    @Override
    public void finish() {
        // Uses the root fragment's public mWebView, so a root fragment must have been set before
        // finish is called.
        mRootFragment.mWebView.getWebView().loadUrl("javascript:nativeViewDisAppearCallback()");
        mRootFragment.mWebView.getWebView().onFlushCache();

        super.finish();
    }
}
