package app.changelog;

import java.util.ArrayList;

/**
 * Helpers for filling lists used by the change log.
 */
public final class ListUtils {

    /**
     * Adds the four items to the list, in order.
     * @param arrayListString The list.
     * @param item1 String.
     * @param item2 String.
     * @param item3 String.
     * @param item4 String.
     */
    public static void addAll4(final ArrayList arrayListString,
                               final String item1, final String item2,
                               final String item3, final String item4
    ) {
        // The list is raw, so items are added without type checks, and nulls and duplicates go in
        // as given.
        arrayListString.add(item1);
        arrayListString.add(item2);
        arrayListString.add(item3);
        arrayListString.add(item4);
    }

}
