// Stand-in for Fast Android Networking's request priority, which cannot be had here: it sets the priority of the thread that runs the request.
package com.androidnetworking.common;

public enum Priority {
    HIGH(Thread.MAX_PRIORITY);

    final int threadPriority;

    Priority(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
