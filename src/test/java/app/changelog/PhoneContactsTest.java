/*
 * Unit tests for PhoneContacts: number normalising, country lookup by dialing code,
 * notification-title parsing into name and sub name, and finding a named contact's numbers through
 * a ContentResolver backed by the fake ContactsProvider.
 */
package app.changelog;

import static org.junit.Assert.*;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import t5.ChatNotification;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest {
    private final PhoneContacts contacts = new PhoneContacts();

    @Test
    public void normalizesNumbers() {
        // Spaces, brackets and dashes are removed, leading zeros are dropped, a leading + is kept,
        // and '#' and ';' go while '*' stays. For example, "0044 20" becomes 4420.
        assertEquals("12345678", contacts.normalizeNumber(" 0 (12) 345-678"));
        assertEquals("+44207946", contacts.normalizeNumber("+44 20-7946"));
        assertEquals("4420", contacts.normalizeNumber("0044 20"));
        assertEquals("*12", contacts.normalizeNumber("#*12"));
        assertEquals("123", contacts.normalizeNumber("123;"));
    }

    @Test
    public void findsCountryByCodeLastMatchWins() {
        // Lookup accepts the code with or without '+' and returns "Name,+code", or an empty string
        // when nothing matches. For codes such as 1 and 7 that several entries share, the last
        // matching entry wins.
        assertEquals("United Kingdom,+44", contacts.findCountry("44"));
        assertEquals("India,+91", contacts.findCountry("+91"));
        assertEquals("United States,+1", contacts.findCountry("1"));
        assertEquals("Russia,+7", contacts.findCountry("7"));
        assertEquals("", contacts.findCountry("999"));
    }

    private void assertContact(String title, String name, String subName) {
        ChatNotification n = contacts.parseContact(title);
        assertEquals(name, n.contactName);
        // A null subName means no sub name is expected, so hasSubName must stay at its default
        // "N".
        assertEquals(subName == null ? "N" : "Y", n.hasSubName);
        assertEquals(subName, n.subName);
    }

    @Test
    public void parsesTitlesIntoNameAndGroupSubName() {
        assertContact("Team: Alice", "Team", "Alice");
        assertContact("Alice @ Team", "Team", "Alice");
        // "X: Y" and "Y @ X" both give X as the name and Y as the sub name, but a one-character
        // sub name is not taken. A trailing "(2 messages)" is stripped along with the outer
        // spaces, while "(work)" stays. A dangling "@" leaves the trimmed title whole.
        assertContact("Team: A", "Team", null);
        assertContact(" Bob (2 messages) ", "Bob", null);
        assertContact("Bob(work)", "Bob(work)", null);
        assertContact("Bob @ ", "Bob @", null);
    }

    public static class ContactsProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.equals(Contacts.CONTENT_URI)) {
                // Id 9 repeats the name in upper case but has no phone number, so its "555" must
                // not appear in the result.
                MatrixCursor people = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
                people.addRow(new Object[]{"7", "Alice", 1});
                people.addRow(new Object[]{"8", "Bob", 1});
                people.addRow(new Object[]{"9", "ALICE", 0});
                return people;
            }
            MatrixCursor numbers = new MatrixCursor(new String[]{Phone.NUMBER});
            // Phone queries are told apart by the contact id in args[0]: id 7 gets three numbers,
            // and any other id gets 555.
            for (String n : "7".equals(args[0]) ? new String[]{"012 34", "1234", "+44 20-7946"} : new String[]{"555"}) {
                numbers.addRow(new Object[]{n});
            }
            return numbers;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void findsNormalizedNumbersOfTheNamedContact() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor all = resolver.query(Contacts.CONTENT_URI, null, null, null, null);
        // "012 34" and "1234" both normalise to 1234 and appear once, so duplicates are dropped.
        // findPhoneNumbers closes the passed cursor, and a null cursor gives an empty list.
        assertEquals(Arrays.asList("1234", "+44207946"), contacts.findPhoneNumbers(resolver, all, "alice"));
        assertTrue(all.isClosed());
        assertTrue(contacts.findPhoneNumbers(resolver, null, "alice").isEmpty());
    }
}
