package com.brisara.comar;

/**
 * Pauses the calling print thread between printer steps.
 */
public class DemoSleeper {

    /**
     * Sleeps ms milliseconds. An interrupt ends the pause early and is kept set on the thread.
     */
    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
