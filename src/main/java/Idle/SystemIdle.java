/*
 * Detects user inactivity and asks the ProcessInterface to show its idle alert. setTime picks a
 * source by OS: on Windows, Mac or Linux a one-second Swing timer polls an OS idle-time reader
 * against the threshold. On other systems a thread samples the pointer every 100 ms and arms a
 * timer that fires after the threshold of stillness. The fields idle, state and timer are shared
 * by that thread, the timer callbacks and the public start and stop calls.
 */
package Idle;

import OutputController.ProcessInterface;

import java.awt.MouseInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

	public class SystemIdle extends Thread {
		/**
		 * Last sampled pointer position; both start at 0.
		 */
		private int preX, preY = 0;
		/**
		 * Idle threshold in minutes, set by setTime; the OS listeners compare idle time against
		 * interval * 60 seconds.
		 */
		private int interval = 1;
		private Timer timer;

		enum State {
			UNKNOWN, ONLINE, IDLE, AWAY;
		}

		private State state;
		private MacIdleTime mid;
		private LinuxIdleTime lid;
		private WindowsIdleTime wid;
		private boolean idle = false;
		
		private ProcessInterface otInstance;
		
		public SystemIdle(ProcessInterface otInstance){
			this.otInstance = otInstance;
			
		}

		private void startProcess() {
			// Runs run() on a new thread rather than starting this Thread object itself.
			Thread t = new Thread(this);
			t.start();
		}

		@Override
		public void run() {
			// Fallback timer that fires after interval minutes with no pointer movement; an
			// interval of 1 gives 60000 ms. The thread ends once stopIdle has dropped its timer.
			timer = new Timer(interval * 60 * 1000, listener);
			Timer own = timer;
			while (timer == own) {
				try {
					sleep(100);

					int x = MouseInfo.getPointerInfo().getLocation().x;
					int y = MouseInfo.getPointerInfo().getLocation().y;
					if (x == preX && y == preY) {
						if (!own.isRunning()) {
							own.start();
						}
					} else {
						preX = x;
						preY = y;
						if (own.isRunning()) {
							own.stop();
						}
						if (idle) {
							idle = false;
							sendStatusCmd("");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {				
				// A still spell is reported once, as the OS listeners report a change of state.
				if (!idle) {
					idle = true;
					sendStatusCmd("Idle");
				}
			}
		};

		// listener based on OS type
		ActionListener winListener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				int idleSec = wid.getIdleTimeMillisWin32() / 1000;
				// Example: with interval 5 the threshold is 300 s, so 299 s of idle time reads
				// ONLINE and 300 s reads IDLE; only a change of state is reported.
				State newState = idleSec < interval * 60 ? State.ONLINE : State.IDLE;
				if (newState != state) {
					state = newState;
					if (state == State.IDLE) {
						sendStatusCmd("Idle");
					} else {
						idle = false;
						if (interval == 0)
						{
							timer.stop();
						}
						sendStatusCmd("Online");						
					}
				}
			}
		};

		ActionListener macListener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				long idleSec = mid.getIdleTimeMilliseconds() / 1000;
				State newState = idleSec < interval * 60 ? State.ONLINE : State.IDLE;
				if (newState != state) {
					state = newState;
					if (state == State.IDLE) {						
						sendStatusCmd("Idle");
					} else {
						idle = false;
						if (interval == 0)
						{
							timer.stop();
						}
						sendStatusCmd("Online");
					}

				}
			}
		};

		ActionListener linuxListener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				long idleSec = lid.getIdleTimeMillis() / 1000;
				State newState = idleSec < interval * 60 ? State.ONLINE : State.IDLE;
				if (newState != state) {
					state = newState;
					if (state == State.IDLE) {
						sendStatusCmd("Idle");
					} else {
						idle = false;
						if (interval == 0)
						{
							timer.stop();
						}
						sendStatusCmd("Online");
					}

				}
			}
		};

		private void sendStatusCmd(String iStatus) {
			// Only the Idle status reaches the interface; Online and the empty string produce no
			// call.
			if (iStatus.equals("Idle")){
				otInstance.showIdleAlert();
			}
		}

		/**
		 * Marks the user idle without alerting, so the next OS tick that reads ONLINE reports the
		 * return.
		 */
		public void setSystemIdle() {
			idle = true;
			state = State.IDLE;
		}

		public void startIdle() {
			if (timer != null) {				
				if(!timer.isRunning()){
					timer.start();
				}
			}
		}
		
		/**
		 * Pauses the timer but keeps it, along with idle and state, so startIdle can resume it.
		 */
		public void _stopIdle() {
			if (timer != null) {					
				timer.stop();									
			}
		}
		
		/**
		 * Dropping timer makes the pointer loop exit and lets the next setTime create a fresh
		 * timer.
		 */
		public void stopIdle() {
			if (timer != null) {
				timer.stop();
				idle = false;
				state = State.ONLINE;
				timer = null;
			}
		}

		/**
		 * The OS is chosen by the os.name prefix. An existing timer keeps its listener and its 1 s
		 * delay; only the threshold changes. On other systems, the first call starts the polling
		 * thread and later calls reset the delays.
		 */
		public void setTime(int minutes) {
			interval = minutes;
			String osname = System.getProperty("os.name");			
			if (osname.startsWith("Windows")) {
				wid = new WindowsIdleTime();
				// UNKNOWN matches neither result, so the first tick after setTime always reports a
				// state.
				state = State.UNKNOWN;
				if (timer == null) {
					timer = new Timer(1000, winListener);
					timer.start();
				}
			} else if (osname.startsWith("Mac")) {
				mid = new MacIdleTime();
				state = State.UNKNOWN;
				if (timer == null) {
					timer = new Timer(1000, macListener);
					timer.start();
				}
			} else if (osname.startsWith("Linux")) {
				lid = new LinuxIdleTime();
				state = State.UNKNOWN;
				if (timer == null) {
					timer = new Timer(1000, linuxListener);
					timer.start();
				}
			} else {
				if (timer == null) {
					// The new thread assigns timer itself, so the field stays null until run
					// begins.
					startProcess();
				} else {
					// restart drops any stillness already counted, so the new threshold runs from
					// now.
					timer.setDelay(interval * 60 * 1000);
					timer.setInitialDelay(interval * 60 * 1000);
					timer.restart();
				}
			}
		}
	}
