/*
 * Holds one shared AtomicBoolean, which starts false when the class initializes.
 */
package app.signature;

import java.util.concurrent.atomic.AtomicBoolean;

public class FlagStore {
    public static final AtomicBoolean flag;

    static {
        new AtomicBoolean();
        flag = new AtomicBoolean();
    }
}
