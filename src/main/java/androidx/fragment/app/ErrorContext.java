package androidx.fragment.app;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.changelog.ChatDatabase;

/**
 * The app's error log: each line goes to the EXCEPTIONS table with the time it was written.
 */
public class ErrorContext {
    public final ChatDatabase database;

    public ErrorContext(Context context) {
        database = new ChatDatabase(context);
    }

    /**
     * Writes the line with the current time as "dd/MM/yyyy HH:mm:ss".
     */
    public void log(String line) {
        String time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
        database.insertException(line, time);
    }
}
