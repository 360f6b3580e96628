package phone.dial.api.inter;

import android.content.Intent;

/**
 * 通知DIALHybridWebViewController子类回调函数的onHybridControllerResult(int, int, Intent)函数<br><br>
 * 
 * 当两个建立OneShellForAllHappiness框架人员之间进行开发通讯时，<br>
 * 需要让接收页面的DIALHybridWebViewController子类实现此接口，<br>
 * 并发送页面回调该接收页面实例WebHybridController的onHybridControllerResult函数<br><br>
 * 
 * 注意：如果发送页面push（推入页面）后，在onHybridControllerResult函数中push（推入页面）完 后需要在onTitleBarCallback函数中pop（推出页面）<br>
 *
 */
public interface DIALHybridControllerResult {
    /**
     * startActivityForResult的回调函数
     * @param requestCode The integer request code originally supplied to
     *                      startActivityForResult(), allowing you to identify who this
     *                      result came from.
     * @param resultCode The integer result code returned by the child activity
     *                      through its setResult().
     * @param data An Intent, which can return result data to the caller
     *               (various data can be attached to Intent "extras").
     */
	public void onHybridControllerResult(int requestCode, int resultCode, Intent data);
}
