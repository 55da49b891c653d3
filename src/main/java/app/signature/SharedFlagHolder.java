package app.signature;

import java.util.concurrent.atomic.AtomicBoolean;

public class SharedFlagHolder {
    public static final SharedFlagHolder ourInstance;

    static {
        // reading the flag makes sure FlagStore is initialized first
        AtomicBoolean flag = FlagStore.flag;
        ourInstance = new SharedFlagHolder();
    }
}
