// Stand-in for the ad SDKs (not rebuilt; no network): the one switch a test sets to make loads deliver.
package adstub;

/**
 * Read by every ad stand-in when a load is called. With fill false (the default) a load reports
 * no fill to its listener; with fill true it reports a loaded ad whose texts are the ones below.
 */
public final class AdFill {
    public static boolean fill = false;
    public static String advertiserName;
    public static String bodyText;
    public static String socialContext;
    public static String callToAction;
    public static String sponsoredLabel;

    private AdFill() {
    }
}
