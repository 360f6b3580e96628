/*
 * Extends the controller holder for tabbed screens. It adds a map from string keys to per-tab
 * holders and the key of the current tab. getTabFragmentKey builds keys from a Fragment. The map
 * starts empty rather than null and changes only if it is replaced through the setter or changed
 * through the returned reference.
 */
package phone.dial.model;

import android.support.v4.app.Fragment;

import java.util.HashMap;

/**
 * HybridController跳转模版
 */
public class HybridTabControllerModel extends HybridControllerModel {

	/**
	 * HybridFragment模版数组
	 */
	private HashMap<String, HybridControllerModel> hybridTabFragmentContexts = new HashMap<String, HybridControllerModel>();

	/**
	 * 当前的HybridFragment的Key
	 */
	private String currentFragmentKey;
	
	public HybridTabControllerModel() {

	}
	
	/**
	 * Sets the inherited name and the current key. The map stays the empty one created with the
	 * field, and the inherited fragment stays null.
	 */
	public HybridTabControllerModel(String hybridFragmentName,
			String currentFragmentKey) {
		this.hybridFragmentName = hybridFragmentName;
		this.currentFragmentKey = currentFragmentKey;
	}

	public HashMap<String, HybridControllerModel> getHybridTabFragmentContexts() {
		return hybridTabFragmentContexts;
	}

	/**
	 * Stores the caller's map reference itself, so later changes to that map show up here.
	 */
	public void setHybridTabFragmentContexts(
			HashMap<String, HybridControllerModel> hybridTabFragmentContexts) {
		this.hybridTabFragmentContexts = hybridTabFragmentContexts;
	}

	public String getCurrentFragmentKey() {
		return currentFragmentKey;
	}

	public void setCurrentFragmentKey(String currentFragmentKey) {
		this.currentFragmentKey = currentFragmentKey;
	}
	
	/**
	 * The key is "$" followed by the fragment's hashCode: a hashCode of 42 gives "$42". Fragments
	 * with equal hash codes get the same key, and a null fragment throws NullPointerException.
	 */
	public static String getTabFragmentKey(Fragment fragment) {
		return "$" + fragment.hashCode();
	}

	@Override
	public String toString() {
		return "HybridTabControllerModel [hybridTabFragmentContexts="
				+ hybridTabFragmentContexts + ", currentFragmentKey="
				+ currentFragmentKey + ", hybridFragmentName="
				+ hybridFragmentName + "]";
	}
}
