/*
 * Reads the device contact list on a background thread and returns it through the bridge callback
 * as JSON shaped like {"contact":[{"name":…,"phone":[…],"email":[…]}]}. When the base check
 * passes, a fresh instance is stored in the static actionMap under its toString key and runs
 * callNativeExec. That method starts a thread that queries the Contacts provider, then queries
 * each contact's phone numbers and emails by contact id. The finished JSON is posted to the UI
 * thread, where the callback runs and the map entry is removed.
 */
package phone.dial.router.action;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.base.BaseRouterAction;

public class ContactRouterAction extends BaseRouterAction {

	/*
	 * Router 跳转关键字
	 */
	public static final String CONTACT_ROUTER_ACTION = "contactAction";
	
	
	/*
	 * 回调Key
	 */
	public static final String CONTACT_NAME_CALLBACK = "name";
	public static final String CONTACT_PHONE_CALLBACK = "phone";
	public static final String CONTACT_EMAIL_CALLBACK = "email";
	public static final String CONTACT_CALLBACK = "contact";
	
	
	
	/**
	 * 线程持有列表
	 */
	private static Map<String, ContactRouterAction> actionMap;

	public ContactRouterAction() {

	}

	public ContactRouterAction(BaseRouterAction routerHandler) {
		super(routerHandler);
		this.routerAction = CONTACT_ROUTER_ACTION;
		actionMap = new HashMap<String, ContactRouterAction>();
	}

	@Override
	public boolean chainResponsibilityTransmit(final DIALHybridFragment context,
			String jsonObj, final DIALBridgeCallback bridgeCallback) {
		if (super.chainResponsibilityTransmit(context, jsonObj,
				bridgeCallback)) {
			ContactRouterAction action = new ContactRouterAction();
			action.setActionKey(action.toString());
			actionMap.put(action.getActionKey(), action);
			action.callNativeExec(context, jsonObj, bridgeCallback);
		}
		// Returns true whether or not this router handled the request; the contact reply comes
		// later, from the background thread.
		return true;
	}

	@Override
	public void callNativeExec(final DIALHybridFragment context,
			String jsonObj, final DIALBridgeCallback bridgeCallback) {
		// 事前调用
		super.callNativeExec(context, jsonObj, bridgeCallback);

		/*
		 * 异步读取联系人
		 */
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				// Any exception, such as a SecurityException when contacts permission is missing
				// or a null cursor, is caught below and only printed. No callback is then sent,
				// and the entry stays in the map.
				try {
					JSONObject contactAllJson = new JSONObject();
					JSONArray contactArrayJsons = new JSONArray();
					
					// 获得所有联系人信息
					Uri uri = ContactsContract.Contacts.CONTENT_URI;
					ContentResolver resolver = context.getActivity().getContentResolver(); 
					// A null projection and a null selection ask for every column of every
					// contact.
					Cursor cursor = resolver.query(uri, null, null, null,null);
					
					// One JSON object is built per contact row. A contact with no numbers or
					// emails still gets empty arrays.
					while(cursor.moveToNext()) {
						
						JSONObject contactDetailJson = new JSONObject();
						JSONArray contactPhoneArray = new JSONArray();
						JSONArray contactEmailArray = new JSONArray();
						
						int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
						
						String contactId = cursor.getString(idColumn);
						
						int displayNameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
						String contactName = cursor.getString(displayNameColumn);
						contactDetailJson.put(CONTACT_NAME_CALLBACK, contactName);
						
						
						// Selects phone rows whose contact_id equals this contact's _ID, for
						// example "contact_id = 17". The id is joined into the selection text
						// rather than passed as an argument.
						Cursor phones = resolver.query(Phone.CONTENT_URI,null, Phone.CONTACT_ID+" = "+contactId,null,null);
						while(phones.moveToNext()){
							int phoneColumn = phones.getColumnIndex(Phone.NUMBER);
							String contactPhone = phones.getString(phoneColumn);
							contactPhoneArray.put(contactPhone);
						}
						contactDetailJson.put(CONTACT_PHONE_CALLBACK, contactPhoneArray);
						
						// Same lookup as for phones, against the email table.
						Cursor emails = resolver.query(Email.CONTENT_URI,null,Email.CONTACT_ID+" = "+contactId, null, null);
						while(emails.moveToNext()){
							// Email.DATA holds the address itself.
							int emailColumn = emails.getColumnIndex(Email.DATA);
							String contactEmail = emails.getString(emailColumn);
							contactEmailArray.put(contactEmail);
						}
						contactDetailJson.put(CONTACT_EMAIL_CALLBACK, contactEmailArray);
						contactArrayJsons.put(contactDetailJson);
						
						// Both per-contact cursors are closed on every pass; the outer cursor is
						// closed after the loop.
						emails.close();
						phones.close();
					}
					cursor.close();
					
					contactAllJson.put(CONTACT_CALLBACK, contactArrayJsons);
					
					
					// The callback and the release run on the UI thread. contactAllJson is never
					// reassigned, which lets the inner Runnable capture it.
					context.getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							bridgeCallback.callback(contactAllJson.toString());
							// mActionKey is that of the per-request instance running this thread.
							releaseRouterAction(mActionKey);
						}
					});
					 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void releaseRouterAction(String actionKey) {
		actionMap.remove(actionKey);
	}
}
