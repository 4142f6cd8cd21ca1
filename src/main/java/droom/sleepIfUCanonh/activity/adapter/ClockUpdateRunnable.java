package droom.sleepIfUCanonh.activity.adapter;

/**
 * Runnable used for updating displayed time in DigitalClock 
 */
class ClockUpdateRunnable implements Runnable { 
    final ClockTickReceiver receiver;

    ClockUpdateRunnable(ClockTickReceiver receiver) { 
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // Runs on the clock's handler thread, where ClockTickReceiver posts it.
        receiver.clock.updateTime();
    }
}
