/*
 * Hands a name and phone number to the system contacts app through intents: one opens an insert
 * screen for a new contact, and the other lets the user pick an existing contact to edit or create
 * one.
 */
package xsf.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsUtils {
    public static void saveNewContact(Context ctx, String phone, String name) {
        Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
        Intent intent = new Intent(Intent.ACTION_INSERT, contactUri);
        intent.putExtra("name", name);
        intent.putExtra("phone", phone);
        // startActivity throws ActivityNotFoundException when no app handles the intent, and
        // nothing here catches it, so it reaches the caller.
        ctx.startActivity(intent);
    }

    public static void saveExistContact(Context ctx, String phone, String name) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType("vnd.android.cursor.item/contact");
        intent.putExtra("name", name);
        intent.putExtra("phone", phone);
        ctx.startActivity(intent);
    }
}
