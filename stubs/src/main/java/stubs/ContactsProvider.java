/*
 * Stand-in for the device's contacts provider, which Robolectric does not have. Register it with
 * Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY); it answers the
 * three queries ContactRouterAction makes (contacts, then phones and emails by "contact_id = <id>").
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsProvider extends ContentProvider {

    private static final List<String[]> contacts = new ArrayList<String[]>(); // id, name
    private static final List<String[]> data = new ArrayList<String[]>(); // contact id, kind uri, value

    /** Adds a contact with its phone numbers and emails. */
    public static void addContact(String name, List<String> phones, List<String> emails) {
        String id = String.valueOf(contacts.size() + 1);
        contacts.add(new String[] { id, name });
        for (String phone : phones) {
            data.add(new String[] { id, Phone.CONTENT_URI.toString(), phone });
        }
        for (String email : emails) {
            data.add(new String[] { id, Email.CONTENT_URI.toString(), email });
        }
    }

    public static void clear() {
        contacts.clear();
        data.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // This stub ignores projection, selectionArgs and sortOrder, unlike Android's contacts
        // provider, which returns the requested columns in the requested order.
        if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
            for (String[] contact : contacts) {
                cursor.addRow(contact);
            }
            return cursor;
        }
        String column = uri.equals(Phone.CONTENT_URI) ? Phone.NUMBER : Email.DATA;
        String contactId = selection.substring(selection.lastIndexOf('=') + 1).trim();
        MatrixCursor cursor = new MatrixCursor(new String[] { column });
        for (String[] row : data) {
            if (Arrays.asList(contactId, uri.toString()).equals(Arrays.asList(row[0], row[1]))) {
                cursor.addRow(new Object[] { row[2] });
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored here: insert gives null and delete and update report zero rows, unlike
        // Android's contacts provider, which changes the rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
