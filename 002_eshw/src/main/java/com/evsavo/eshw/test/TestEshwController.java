/*
 * Hybrid page controller that adds nothing and hands fragment creation straight to ESHWController.
 */
package com.evsavo.eshw.test;

import com.evsavo.eshw.api.web.ESHWController;

import phone.dial.api.DIALHybridFragment;

public class TestEshwController extends ESHWController {
	@Override
	protected void onCreateFragment(final DIALHybridFragment rootFragment) {

		super.onCreateFragment(rootFragment);

	}
}
