/*
 * Turns two XML resources of the app, one named credits and one named changelog, into an HTML page
 * and shows it in a WebView inside an AlertDialog titled with the app name and version.
 * showChangeLog resolves the resource ids and hands them to buildChangeLogHtml. That method walks
 * the credits document, and on each uses, limitations, credit or special start tag it passes the
 * same parser to a helper that consumes that element and returns its HTML. It then does the same
 * for release tags in the change log. Failures are logged through the ErrorContext field, and none
 * propagate out of showChangeLog; dismissing the dialog sets the opening flag in ChatPrefs.
 */
package app.changelog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ErrorContext;

import com.quavoza.chatbin.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.logging.ExceptionLogger;
import app.logging.LogHelper;

public class ChangeLogDialog {

    /** Activity. */
    public Activity activity;
    /** Logger for debug. */
    public ErrorContext logger;
    /** prefs. */
    public ChatPrefs prefs;

    /**
     * Constructor for ChangeLogDialog.
     * @param context Activity.
     */
    public ChangeLogDialog(final Activity context) {
        this.activity = context;
        // The logger and prefs are both built from the same activity, which later also supplies
        // the package name, the resources and the dialog context.
        logger = new ErrorContext(activity);
        prefs = new ChatPrefs(activity);
    }

    /**
     * Shows the credits and the change log in a dialog.
     */
    public void showChangeLog() {
        try {
            String pkgName = activity.getPackageName();
            PackageManager manager = activity.getPackageManager();
            Resources resources;
            // Resources are fetched through the package manager for this app's own package; a
            // NameNotFoundException here lands in the first catch below.
            resources = manager.getResourcesForApplication(pkgName);

            // app_name is looked up by name, so a missing string gives id 0 and getString throws,
            // which the general catch logs.
            String appName = resources.getString(
                    resources.getIdentifier("app_name", "string", pkgName));
            // If getVersionName fails it returns an empty string, giving a title such as "MyApp
            // v".
            String title = appName + " v" + getVersionName();

            final String creditTag = "credits";
            final String changeLog = "changelog";
            // getIdentifier returns 0 when the resource is absent; getXml(0) in buildChangeLogHtml
            // then throws Resources.NotFoundException outside that method's try, so the error
            // reaches the general catch here and neither dialog nor toast appears.
            int credits = resources.getIdentifier(creditTag, "xml", pkgName);
            int logs = resources.getIdentifier(changeLog, "xml", pkgName);
            String text = buildChangeLogHtml(credits, logs, resources);
            String close = resources.getString(R.string.changelog_close);

            if (text.equals("")) {
                Toast.makeText(activity, "Could not load change log", Toast.LENGTH_SHORT).show();
            } else {
                final WebView view = new WebView(this.activity);
                // With null base and history URLs the built HTML string is loaded directly as
                // UTF-8 text.
                view.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ChangeLogDialog.this.activity, R.style.MyDialogTheme);
                builder.setTitle(title);
                builder.setView(view);
                builder.setPositiveButton(close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                // Runs on any dismissal, including the close button's dismiss() above, so the flag
                // is set however the dialog closes.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        prefs.setOpening(true);
                    }
                });
                builder.create().show();
            }

        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            // Index 2 skips the frames of getStackTrace and the current method, so the logged line
            // number belongs to the calling frame.
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder builder = new StringBuilder();
            LogHelper.appendLocation(ChangeLogDialog.class, builder, ":: Line no.", lineNo, "::");
            builder.append(nameNotFoundException.toString());
            logger.log(builder.toString());
        } catch (Exception exception) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder builder = new StringBuilder();
            LogHelper.appendLocation(ChangeLogDialog.class, builder, ":: Line no.", lineNo, "::");
            builder.append(exception.toString());
            logger.log(builder.toString());
        }
    }

    /**
     * Returns the <i>versionName</i> of the current package (defined in the AndroidManifest.xml),
     * or an empty string if it cannot be read.
     */
    public final String getVersionName() {
        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            // versionName can be null when the manifest sets none; only an exception falls through
            // to the empty string.
            return packageInfo.versionName;
        } catch (Exception exception) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder builder = new StringBuilder();
            LogHelper.appendLocation(ChangeLogDialog.class, builder, ":: Line no.", lineNo, "::");
            ExceptionLogger.logException(exception, builder, logger);
        }
        return "";
    }

    /**
     * Builds the HTML that shows the credits and the change log.
     * @param credits Credits.
     * @param changeLog ChangeLog.
     * @param res Resources.
     * @return Returns the string.
     */
    public final String buildChangeLogHtml(
            final int credits, final int changeLog, final Resources res
    ) {
        // Every section below appends to this string, and the closing tags are added after the
        // finally block, so a page is returned even when parsing stops early.
        String start = "<html><head><style type=\"text/css\">h1 { margin-left: 0px; " +
                "font-size: 14pt; }li { margin-left: 0px; font-size: " +
                "10pt;}ul { padding-left: 30px; font-size: 10pt;}</style></head>"
                + "<body>";

        // Both parsers are opened before the try, so an invalid id throws out of this method
        // instead of being caught below; once both are opened, the finally closes them.
        XmlResourceParser xml = res.getXml(credits);
        XmlResourceParser xmlChangeLog = res.getXml(changeLog);
        int event;
        try {
            event = xml.getEventType();

            // Each helper advances this same parser to the end tag of the element it handles, and
            // the next() at the bottom of the loop then moves past it.
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && xml.getName().equals("uses")) {
                    start += getUsesHtml(xml);
                }
                // After a helper returns, event still holds START_TAG, but getName now reports the
                // closing tag of the element just handled, so no later check in this pass matches
                // it again.
                if (event == XmlPullParser.START_TAG && xml.getName().equals("limitations")) {
                    start += getLimitationsHtml(xml);
                }
                if (event == XmlPullParser.START_TAG && xml.getName().equals("credit")) {
                    start += getCreditHtml(xml);
                }
                if (event == XmlPullParser.START_TAG && xml.getName().equals("special")) {
                    start += getSpecialThanksHtml(xml);
                }
                event = xml.next();
            }
            event = xmlChangeLog.getEventType();
            // This heading is added even when the change log has no release elements; if the
            // credits walk throws, it is skipped and the page ends after the credits gathered so
            // far.
            start += "<h1>Change logs : </h1>";

            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && xmlChangeLog.getName().equals("release")) {
                    start += getReleaseHtml(xmlChangeLog);
                }
                event = xmlChangeLog.next();
            }
        } catch (XmlPullParserException xmlPullParserException) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder builder = new StringBuilder();
            builder.append(ChangeLogDialog.class.getSimpleName());
            builder.append(":: Line no.");
            builder.append(lineNo);
            builder.append("::");
            builder.append(xmlPullParserException.toString());
            logger.log(builder.toString());
        } catch (IOException ioE) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder builder = new StringBuilder();
            builder.append(ChangeLogDialog.class.getSimpleName());
            builder.append(":: Line no.");
            builder.append(lineNo);
            builder.append("::");
            builder.append(ioE.toString());
            logger.log(builder.toString());
        } finally {
            xml.close();
            xmlChangeLog.close();
        }

        start += "</body></html>";
        return start;
    }

    /**
     * Credits parser.
     * @param parser XmlResourceParser.
     * @return Returns credits.
     */
    public final String getCreditHtml(final XmlResourceParser parser) {
        // For a credit element with version "2.0" and two source children A and B, the result is
        // <h1>Credit: </h1><b>2.0</b><ul><li>A</li><li>B</li></ul>; a missing version attribute
        // prints as null.
        String credits = "<h1>Credit: </h1>" +
                "<b>" + parser.getAttributeValue(null, "version") + "</b><ul>";
        try {
            // The parser must be on the credit start tag; on return it sits on the first end tag
            // not named source.
            int evt = parser.getEventType();
            // Runs until an end tag other than "source" closes the element.
            while (evt != XmlPullParser.END_TAG || parser.getName().equals("source")) {
                if (evt == XmlPullParser.START_TAG && parser
                        .getName().equals("source")) {
                    // Steps from the source start tag to its text; the next() below then reaches
                    // the source end tag, which the loop condition lets through.
                    evt = parser.next();
                    credits += "<li>" + parser.getText() + "</li>";
                }
                evt = parser.next();
            }
            credits += "</ul>";
        } catch (Exception exception) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder builder = new StringBuilder();
            LogHelper.appendLocation(ChangeLogDialog.class, builder, ":: Line no.", lineNo, "::");
            ExceptionLogger.logException(exception, builder, logger);
        }
        return credits;
    }

    /**
     * Special thanks parser.
     * @param parser XmlResourceParser.
     * @return Returns special.
     */
    public final String getSpecialThanksHtml(final XmlResourceParser parser) {
        String specials = "<b>Special thanks : </b><ul>";
        try {
            int evt = parser.getEventType();
            // The walk matches getCreditHtml but with desc children; this section gets a bold
            // title instead of an h1 and has no version line.
            while (evt != XmlPullParser.END_TAG || parser.getName().equals("desc")) {
                if (evt == XmlPullParser.START_TAG && parser.
                        getName().equals("desc")) {
                    evt = parser.next();
                    specials += "<li>" + parser.getText() + "</li>";
                }
                evt = parser.next();
            }
            specials += "</ul>";
        } catch (Exception exception) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder builder = new StringBuilder();
            LogHelper.appendLocation(ChangeLogDialog.class, builder, ":: Line no.", lineNo, "::");
            ExceptionLogger.logException(exception, builder, logger);
        }
        return specials;
    }

    /**
     * Limitation parser.
     * @param parser XmlResourceParser.
     * @return Returns limit.
     */
    public final String getLimitationsHtml(final XmlResourceParser parser) {
        String limit = "<h1>Limitations : </h1><ul>";
        try {
            int evt = parser.getEventType();
            // The loop ends at the limitations end tag, or at any earlier end tag not named limit;
            // each limit text becomes one list item.
            while (evt != XmlPullParser.END_TAG || parser.getName().equals("limit")) {
                if (evt == XmlPullParser.START_TAG && parser.
                        getName().equals("limit")) {
                    evt = parser.next();
                    limit += "<li>" + parser.getText() + "</li>";
                }
                evt = parser.next();
            }
            limit += "</ul>";
        } catch (Exception exception) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder builder = new StringBuilder();
            LogHelper.appendLocation(ChangeLogDialog.class, builder, ":: Line no.", lineNo, "::");
            ExceptionLogger.logException(exception, builder, logger);
        }
        return limit;
    }

    /**
     * Release parser.
     * @param parser XmlResourceParser.
     * @return Returns change logs.
     */
    public final String getReleaseHtml(final XmlResourceParser parser) {
        // Each release becomes a bold version line after a leading space, then one list item per
        // change, so version 1.1 with two changes yields <b>Release: 1.1</b><ul> followed by two
        // <li> items and </ul>.
        String release = " <b>Release: " + parser.getAttributeValue(null, "version") + "</b><ul>";
        try {
            int evt = parser.getEventType();
            // The loop stops on the release end tag, which the next() in buildChangeLogHtml's
            // second loop then steps past.
            while (evt != XmlPullParser.END_TAG || parser.getName().equals("change")) {
                if (evt == XmlPullParser.START_TAG && parser.
                        getName().equals("change")) {
                    evt = parser.next();
                    release += "<li>" + parser.getText() + "</li>";
                }
                evt = parser.next();
            }
            release += "</ul>";
        } catch (Exception exception) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder builder = new StringBuilder();
            LogHelper.appendLocation(ChangeLogDialog.class, builder, ":: Line no.", lineNo, "::");
            ExceptionLogger.logException(exception, builder, logger);
        }
        return release;
    }

    /**
     * Uses parser.
     * @param parser XmlResourceParser.
     * @return Returns uses.
     */
    public final String getUsesHtml(final XmlResourceParser parser) {
        String uses = "<h1>Uses : </h1><ul>";
        try {
            int eventType = parser.getEventType();
            // Only a use start tag triggers an append, so the text of any other child element is
            // passed over without output.
            while (eventType != XmlPullParser.END_TAG || parser.getName().equals("use")) {
                if (eventType == XmlPullParser.START_TAG && parser.
                        getName().equals("use")) {
                    eventType = parser.next();
                    uses += "<li>" + parser.getText() + "</li>";
                }
                eventType = parser.next();
            }
            uses += "</ul>";
        } catch (Exception exception) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder builder = new StringBuilder();
            LogHelper.appendLocation(ChangeLogDialog.class, builder, ":: Line no.", lineNo, "::");
            ExceptionLogger.logException(exception, builder, logger);
        }
        return uses;
    }
}
