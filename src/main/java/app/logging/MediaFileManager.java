/*
 * Copies or deletes single files by path for callers such as MediaScanHelper. Neither method
 * throws: any exception is caught, given a class-and-line prefix through LogHelper, and written by
 * ExceptionLogger to a new ErrorContext built from the given context.
 */
package app.logging;

import android.content.Context;

import androidx.fragment.app.ErrorContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies and deletes media files for the status tab and the media viewer. A failure is written to
 * the error log.
 */
public final class MediaFileManager {

    /**
     * Copies dir + fileName into destDir, made first if missing, under the same name. Both path
     * shapes work: "/a/WhatsApp Images" with "/IMG-1.jpg", and "/a/Statuses/" with "a.jpg".
     */
    public static void copyFile(String dir, String fileName, String destDir, Context context) {
        try {
            File dest = new File(destDir);
            // mkdirs also creates every missing parent. Its result is not checked, so a folder
            // that could not be made shows up as an exception when the output stream is opened.
            if (!dest.exists()) {
                dest.mkdirs();
            }
            InputStream in = new FileInputStream(new File(dir, fileName));
            // The output stream is opened without append, so an existing file of that name in
            // destDir is overwritten from its start.
            OutputStream out = new FileOutputStream(new File(dest, fileName));
            // Copies in 8192-byte chunks. read may fill fewer bytes than the buffer holds and
            // returns -1 only at end of file, so only the count it returns is written each time.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder location = new StringBuilder();
            LogHelper.appendLocation(MediaFileManager.class, location, ":: Line no.", lineNumber, "::");
            ExceptionLogger.logException(e, location, new ErrorContext(context));
        }
    }

    /**
     * Deletes the file at path.
     */
    public static void deleteMediaFile(String path, Context context) {
        try {
            // File.delete reports a missing or undeletable file by returning false, not by
            // throwing, so that case leaves no log entry. A null path throws and is logged.
            new File(path).delete();
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder location = new StringBuilder();
            LogHelper.appendLocation(MediaFileManager.class, location, ":: Line no.", lineNumber, "::");
            ExceptionLogger.logException(e, location, new ErrorContext(context));
        }
    }
}
