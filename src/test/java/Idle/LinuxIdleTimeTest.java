/*
 * Checks LinuxIdleTime against real pointer input sent through Robot, so a display is needed: idle
 * time must grow with no input and fall after the pointer moves.
 */
package Idle;

import static org.junit.Assert.assertTrue;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;

import org.junit.Test;

public class LinuxIdleTimeTest {

    @Test
    public void idleTimeGrowsWithoutInputAndDropsOnMouseMove() throws Exception {
        LinuxIdleTime idle = new LinuxIdleTime();
        Robot robot = new Robot();
        Point p = MouseInfo.getPointerInfo().getLocation();
        robot.mouseMove(p.x + 7, p.y + 7);
        Thread.sleep(200);
        long before = idle.getIdleTimeMillis();
        Thread.sleep(1500);
        long later = idle.getIdleTimeMillis();
        // Over a 1500 ms pause the value must rise by at least 1000 ms, leaving 500 ms of slack
        // for timing.
        assertTrue(later >= before + 1000);

        robot.mouseMove(p.x, p.y);
        Thread.sleep(200);
        assertTrue(idle.getIdleTimeMillis() < 1000);
    }
}
