/*
 * Asks CoreGraphics for the seconds since the last input of any type in the combined session
 * state, then scales that to milliseconds, dropping the fraction in the long cast.
 */
package Idle;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Time since the user's last input on macOS, from CoreGraphics.
 */
public class MacIdleTime {
	interface CoreGraphics extends Library {
		CoreGraphics INSTANCE = Native.load("CoreGraphics", CoreGraphics.class);

		/** kCGEventSourceStateCombinedSessionState */
		int COMBINED_SESSION_STATE = 0;
		/** kCGAnyInputEventType (~0) */
		int ANY_INPUT_EVENT = ~0;

		double CGEventSourceSecondsSinceLastEventType(int sourceState, int eventType);
	}

	public long getIdleTimeMilliseconds() {
		return (long) (CoreGraphics.INSTANCE.CGEventSourceSecondsSinceLastEventType(
				CoreGraphics.COMBINED_SESSION_STATE, CoreGraphics.ANY_INPUT_EVENT) * 1000);
	}
}
