package com.mopub.mraid;

/**
 * A listener class to handle anything that needs to happen when a JavaScript command fails.
 */
class g implements MraidNativeCommandHandler.c {

    final MraidBridge b;
    final MraidJavascriptCommand a;

    g(MraidBridge bridge, MraidJavascriptCommand command) {
        this.b = bridge;
        this.a = command;
    }

    @Override
    public void onFailure(h exception) {
        MraidBridge.access$2800(b, a, exception.getMessage());
    }
}
