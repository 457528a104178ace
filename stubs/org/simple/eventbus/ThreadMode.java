// Stand-in for AndroidEventBus' ThreadMode: MAIN on the main thread, POST on the poster's thread,
// ASYNC on a new thread.
package org.simple.eventbus;

public enum ThreadMode {
    MAIN, POST, ASYNC
}
