/*
 * Otto event bus that keeps its own list of registered objects. Registering an object twice, or
 * unregistering one that is not registered, is skipped and never reaches the base Bus.
 */
package droom.sleepIfUCanonh.utils;

import java.util.ArrayList;

public class RegistrationBus extends com.squareup.otto.Bus {
    private ArrayList registeredObjects = new ArrayList();

    @Override
    public void register(Object object) {

        // contains compares with equals, so two distinct objects that are equal count as the same
        // registration.
        if (!registeredObjects.contains(object)) {
            registeredObjects.add(object);
            super.register(object);
        }
    }
    @Override
    public void unregister(Object object) {

        if (registeredObjects.contains(object)) {
            registeredObjects.remove(object);
            super.unregister(object);
        }
    }
}
