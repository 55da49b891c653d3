/*
 * Robolectric test that drives the notification button on WelcomeActivity into a failing
 * startActivity. It then reads the app's database and checks that exactly one EXCEPTIONS row was
 * logged. That row must carry a message prefixed with the class name and a line number, and a time
 * in dd/MM/yyyy HH:mm:ss form.
 */
package androidx.fragment.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.changelog.ChatDatabase;
import com.quavoza.chatbin.activity.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class ErrorLogTest {
    @Test
    public void caughtExceptionLandsInExceptionsTableWithItsTime() {
        Application app = RuntimeEnvironment.getApplication();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // No settings screen to open: startActivity throws inside the app's own catch.
        shadowOf(app).checkActivities(true);
        welcome.notificationButton.performClick();

        Cursor c = new ChatDatabase(app).getReadableDatabase()
                .rawQuery("SELECT EXCEPTION, TIME FROM EXCEPTIONS", null);
        // Exactly one row is expected: the database starts empty in each Robolectric test, so a
        // second logging of the same failure would show up here.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertTrue(c.getString(0), c.getString(0).matches(
                "WelcomeActivity:: Line no\\.\\d+::android\\.content\\.ActivityNotFoundException.*"));
        assertTrue(c.getString(1), c.getString(1).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        c.close();
    }
}
