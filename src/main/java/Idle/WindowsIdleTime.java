package Idle;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinUser;

/**
 * Time since the user's last input on Windows: GetLastInputInfo against the tick count.
 */
public class WindowsIdleTime {
	public int getIdleTimeMillisWin32() {
		WinUser.LASTINPUTINFO lastInput = new WinUser.LASTINPUTINFO();
		User32.INSTANCE.GetLastInputInfo(lastInput);
		return Kernel32.INSTANCE.GetTickCount() - lastInput.dwTime;
	}
}
