package droom.sleepIfUCanonh.activity.adapter;

/**
 * Runnable used for updating displayed time in DigitalClock 
 */
class ClockUpdateRunnable implements Runnable { 
    final ClockTickReceiver receiver;

    ClockUpdateRunnable(ClockTickReceiver clocktickreceiver) { 
        receiver = clocktickreceiver;
    }

    @Override
    public void run() {
        // Runs on the clock's handler thread, where ClockTickReceiver posts it.
        receiver.clock.updateTime();
    }
}
