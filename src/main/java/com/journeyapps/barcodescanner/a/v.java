package com.journeyapps.barcodescanner.a;

import com.journeyapps.barcodescanner.aa;

import java.util.Comparator;

class v implements Comparator {
    final u b;
    final aa a;

    v(u owner, aa target) {
        b = owner;
        a = target;
    }

    @Override
    public int compare(Object first, Object second) {
        return a((aa)first, (aa)second);
    }

    // Orders by score against the target, highest score first.
    public int a(aa first, aa second) {
        float score = b.a(first, a);
        return Float.compare(b.a(second, a), score);
    }
}
