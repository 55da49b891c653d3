/*
 * Holds one static Context that any class can read or replace.
 */
package app.signature;

import android.content.Context;

public final class AppContextHolder {

    public static Context context;

}
