package droom.sleepIfUCanonh.utils;

import java.util.ArrayList;

/**
 * Each object is passed on to the superclass at most once.
 */
public class RegistrationBus extends com.c.a.b {
    private ArrayList registeredObjects = new ArrayList();

    @Override
    public void a(Object object) {

        // contains() uses equals(), so an equal object counts as already registered.
        if (!registeredObjects.contains(object)) {
            registeredObjects.add(object);
            super.a(object);
        }
    }
    @Override
    public void b(Object object) {

        // Objects that were never registered are ignored instead of being passed on.
        if (registeredObjects.contains(object)) {
            registeredObjects.remove(object);
            super.b(object);
        }
    }
}
