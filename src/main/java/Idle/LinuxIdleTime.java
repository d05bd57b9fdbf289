package Idle;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Structure;
import com.sun.jna.platform.unix.X11;

/**
 * Time since the user's last input on Linux, from the X screen saver extension (libXss). One
 * display connection is opened per object and kept, since SystemIdle polls it every second.
 */
public class LinuxIdleTime {
	/** The libXss call used; jna-platform's X11 has no binding for them. */
	interface Xss extends Library {
		Xss INSTANCE = Native.load("Xss", Xss.class);

		int XScreenSaverQueryInfo(X11.Display display, X11.Window drawable, XScreenSaverInfo info);
	}

	@Structure.FieldOrder({"window", "state", "kind", "til_or_since", "idle", "eventMask"})
	public static class XScreenSaverInfo extends Structure {
		public X11.Window window;
		public int state;
		public int kind;
		public NativeLong til_or_since;
		public NativeLong idle;
		public NativeLong eventMask;
	}

	private final X11.Display display;
	private final X11.Window root;
	private final XScreenSaverInfo info = new XScreenSaverInfo();

	public LinuxIdleTime() {
		display = X11.INSTANCE.XOpenDisplay(null);
		root = display == null ? null : X11.INSTANCE.XDefaultRootWindow(display);
	}

	/** Milliseconds since the last keyboard or mouse input; 0 without an X display. */
	public long getIdleTimeMillis() {
		if (display == null || Xss.INSTANCE.XScreenSaverQueryInfo(display, root, info) == 0) {
			return 0;
		}
		return info.idle.longValue();
	}
}
