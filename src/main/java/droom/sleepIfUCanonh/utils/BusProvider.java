package droom.sleepIfUCanonh.utils;

// Holds the single shared event bus instance.
public class BusProvider {

    /**
     * The instance is built on the first getBus() call, and class loading makes that thread-safe.
     */
    private static class BusHolder {
        private static final RegistrationBus instance = new RegistrationBus();
    }

    public static RegistrationBus getBus() {
        return BusHolder.instance;
    }
}
