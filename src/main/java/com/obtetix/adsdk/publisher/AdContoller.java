/*
 * Runs a background thread that keeps reloading an AdView at its refresh interval while the view
 * is in the foreground. viewAd(true) starts the thread if it is not alive, or wakes it when it is
 * on hold. viewAd(false) raises the hold flag, so the runner parks on its lock after the current
 * sleep. closeAd interrupts the thread and drops the view. The runner keeps only a weak reference
 * to the view.
 */
package com.obtetix.adsdk.publisher;

import java.lang.ref.WeakReference;

public final class AdContoller {
	
	private static final String className = AdContoller.class.getSimpleName();

	private boolean adVisible;
	private final RunAd runAd;
	private final Thread runAdThread;

	private AdView adView;
	
	public AdContoller(AdView adView) {
		this.adView = adView;
		runAd = new RunAd(this.adView);
		runAdThread = new Thread(runAd, "TpmnAdViewUpdater");
	}

	public void closeAd() {
		if (runAdThread != null && runAdThread.isAlive())
			runAdThread.interrupt();
		viewAd(false);
		adView = null;
	}

	public void viewAd(boolean visible) {
		adVisible = visible;
		if (adVisible) {
			if (adView != null && adView.isInForeground() && runAdThread != null) {
				// A held runner is woken with push. Otherwise the thread is started if it is not
				// alive, and any exception from starting it is swallowed.
				if (runAd.bHold) {
					runAd.push();
				} else {
					try {
						if (!runAdThread.isAlive()) {
							runAdThread.start();
						}
					} catch (Exception e) {
					}
				}
			}
		} else {
			if (runAd != null) {
				runAd.hold();
			}
		}
	}

	private final class RunAd implements Runnable {

		private final Object lock = new Object();
		private boolean bHold = false;
		private final WeakReference<AdView> weakReferenceAdview;

		public RunAd(AdView adView) {
			weakReferenceAdview = new WeakReference<>(adView);
		}
		@Override
		public void run() {
			try {
				while (true) {
					AdView adView = weakReferenceAdview.get();

					// A collected or backgrounded view puts the runner on hold, and it then waits
					// on the lock until push.
					if (adView == null || !adView.isInForeground()) {
						bHold = true;
					} else {
						if (adView.isShown()) {
							if (!bHold) {
								adView.loadAd();
							}							
							// The interval is in seconds and is converted to milliseconds, e.g. 30
							// becomes 30000 ms.
							Thread.sleep(adView.getRefreshInterval() * 1000);
						} else {
							// Poll again until the view is shown.
							continue;
						}
					}
					synchronized(lock) {
						while(bHold) {
							lock.wait();
						}
					}
					// An interrupt during sleep or wait already ends run through the catch. This
					// check catches one that arrives between those calls.
					if(Thread.interrupted()) {
						break;
					}
				}
			} catch (InterruptedException e) {
			} catch (Exception e) {
			}
		}

		public void hold() {
			synchronized(lock) {
				bHold = true;
			}
		}

		public void push() {
			synchronized(lock) {
				bHold = false;
				lock.notifyAll();
			}
		}
	}
}
