package com.dortenia.mediacenter.core.util;

public final class TimerUtil {

    public static final void wait(int millisecond) {
        try {
            Thread.sleep(millisecond);
        } catch (InterruptedException e) {
            // The caller still sees the interruption.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
        }
    }

    /**
     * Sleeps a random 0 to maxMillisecond - 1 ms; an interruption ends the wait and stays set
     * on the thread.
     */
    public static final void waitRandom(int maxMillisecond) {
        int time = (int) (Math.random() * maxMillisecond);
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            // The caller still sees the interruption.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
        }
    }
}
