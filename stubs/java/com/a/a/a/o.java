// Stand-in for Fabric Answers' CustomEvent under its obfuscated name: a named analytics event.
package com.a.a.a;

public class o {
    private final String name;

    public o(String name) {
        this.name = name;
    }

    String a() {
        return name;
    }
}
