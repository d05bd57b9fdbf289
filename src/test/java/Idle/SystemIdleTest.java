/*
 * Checks SystemIdle with a ProcessInterface proxy that only counts showIdleAlert calls and returns
 * null for every method. One alert must come while the pointer stays still, a second after it
 * moves and stays still again, and stopIdle must end the thread running SystemIdle.run.
 */
package Idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import OutputController.ProcessInterface;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import TestSupport.App;

/** Idle detection on a system with no idle-time service of its own: a still pointer. */
public class SystemIdleTest {

    @Test
    public void aStillPointerIsReportedOnceAfterTheIntervalUntilItMoves() throws Exception {
        Point p = MouseInfo.getPointerInfo().getLocation();
        // Set before SystemIdle is built, so it reads this name rather than the real system's.
        System.setProperty("os.name", "FreeBSD");
        AtomicInteger alerts = new AtomicInteger();
        ProcessInterface process = (ProcessInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{ProcessInterface.class}, (proxy, method, args) -> {
                if (method.getName().equals("showIdleAlert")) {
                    alerts.incrementAndGet();
                }
                return null;
            });
        SystemIdle idle = new SystemIdle(process);
        idle.setTime(1);
        Thread.sleep(500);
        // a new interval takes effect at once: none of a minute
        idle.setTime(0);
        Thread.sleep(1500);
        // Exactly one alert after 1.5 s of stillness: a still pointer is reported once, not on
        // every check.
        assertEquals(1, alerts.get());

        new Robot().mouseMove(p.x + 9, p.y + 9);
        Thread.sleep(1500);
        // Moving the pointer ends the idle spell; the next still spell brings the second alert.
        assertEquals(2, alerts.get());

        idle.stopIdle();
        Thread.sleep(500);
        assertFalse(App.running(SystemIdle.class.getName(), "run"));
    }
}
