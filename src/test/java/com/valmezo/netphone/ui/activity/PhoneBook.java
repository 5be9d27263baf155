/*
 * Acts as the phone's contacts provider for the tests. install fills the static people list from
 * alternating name and number arguments and registers this class under the contacts authority.
 * Every query returns all people as display-name and number rows, whatever the uri, projection or
 * selection. The write methods change nothing.
 */
package com.valmezo.netphone.ui.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/** The phone's address book for the tests (the contacts provider): the people put in it. */
public class PhoneBook extends ContentProvider {
	/**
	 * Static, so install and the provider instance Robolectric creates share one list; each
	 * install replaces its contents.
	 */
	private static java.util.List<String[]> people = new java.util.ArrayList<>();

	/** Installs an address book holding these (name, number) pairs. */
	public static void install(String... nameNumber) {
		people.clear();
		// Arguments are read two at a time; an odd count makes nameNumber[i + 1] throw
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < nameNumber.length; i += 2) {
			people.add(new String[] { nameNumber[i], nameNumber[i + 1] });
		}
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// The column order matches the pair order, so each String[] in people can be added as a
		// row unchanged.
		MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER });
		for (String[] p : people) {
			c.addRow(p);
		}
		return c;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
