/*
 * Controller that ignores the fragment it is given and passes the parent a new ESHWFragment
 * carrying the hardware routes.
 */
package com.evsavo.eshw.api.web;

import phone.dial.api.DIALHybridController;
import phone.dial.api.DIALHybridFragment;

/**
 * Easy SmartDevice Web Api
 * 硬件API
 */
public class ESHWController extends DIALHybridController {

    @Override
    protected void onCreateFragment(DIALHybridFragment rootFragment) {
        super.onCreateFragment(new ESHWFragment());
    }

}
