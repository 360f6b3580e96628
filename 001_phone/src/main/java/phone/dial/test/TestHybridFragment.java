package phone.dial.test;

import phone.dial.api.DIALHybridFragment;
import phone.dial.api.annotation.DIALHybridControllerTag;
import phone.dial.api.annotation.DIALHybridControllerType;

/**
 * 本地缓存页面的根Fragment
 */
@DIALHybridControllerTag(type = DIALHybridControllerType.CUSTOM)
public class TestHybridFragment extends DIALHybridFragment {
}
