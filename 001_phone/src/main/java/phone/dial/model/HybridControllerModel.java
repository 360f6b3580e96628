/*
 * A plain holder that pairs a fragment name with a Fragment instance, filled either by the
 * two-argument constructor or by the setters; nothing here checks its fields, so either may be
 * null.
 */
package phone.dial.model;

import android.support.v4.app.Fragment;

/**
 * HybridController跳转模版
 */
public class HybridControllerModel {

	/**
	 * Fragment名
	 */
	protected String hybridFragmentName;

	/**
	 * Fragment上下文
	 */
	private Fragment hybridFragmentContext;

	public HybridControllerModel() {

	}
	
	/**
	 * Stores both values as given. The no-argument constructor leaves both null until the setters
	 * run.
	 */
	public HybridControllerModel(String hybridFragmentName,
			Fragment hybridFragmentContext) {
		this.hybridFragmentName = hybridFragmentName;
		this.hybridFragmentContext = hybridFragmentContext;
	}

	public String getHybridFragmentName() {
		return hybridFragmentName;
	}

	public void setHybridFragmentName(String hybridFragmentName) {
		this.hybridFragmentName = hybridFragmentName;
	}

	public Fragment getHybridFragmentContext() {
		return hybridFragmentContext;
	}

	public void setHybridFragmentContext(Fragment hybridFragmentContext) {
		this.hybridFragmentContext = hybridFragmentContext;
	}

	@Override
	public String toString() {
		return "HybridFragmentModel [hybridFragmentName=" + hybridFragmentName
				+ ", hybridFragmentContext=" + hybridFragmentContext + "]";
	}
}
