/*
 * Checks CountDownTimer against a clock moved by advance. timer() builds a 1000 ms timer stepping
 * every 250 ms, whose subclass logs each onTick value in ticks and counts onFinish calls in
 * finishes. The tests assert those fields after each call.
 */
package com.example.application.photo.blender;

import static org.junit.Assert.assertEquals;

import com.example.application.photo.blender.customComponents.CountDownTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerTest extends AppTestBase {

    /**
     * JUnit builds a new instance for each test, so ticks and finishes start empty each time.
     */
    private final List<Long> ticks = new ArrayList<>();
    private int finishes;

    private CountDownTimer timer() {
        return new CountDownTimer(1000, 250) {
            @Override
            public void onTick(long left) {
                ticks.add(left);
            }

            @Override
            public void onFinish() {
                finishes++;
            }
        };
    }

    // The splash timer ticks with the time left on the main looper, then finishes once.
    @Test
    public void ticksWithTimeLeftThenFinishesOnce() {
        timer().start();
        // At 999 ms the tick due at 750 ms has run, but the finish due at 1000 ms has not.
        advance(999);
        assertEquals(Arrays.asList(1000L, 750L, 500L, 250L), ticks);
        assertEquals(0, finishes);
        advance(1);
        assertEquals(1, finishes);
        advance(5000);
        assertEquals(4, ticks.size());
        assertEquals(1, finishes);
    }

    // The splash timer: pause keeps the time left, resume goes on from it, cancel stops everything.
    @Test
    public void pauseKeepsTimeLeftResumeGoesOnCancelStops() {
        CountDownTimer timer = timer().start();
        // Ticks at 0, 250 and 500 ms have run, so 600 ms are left when paused.
        advance(400);
        timer.pause();
        int count = ticks.size();
        advance(10000);
        assertEquals(count, ticks.size());
        assertEquals(0, finishes);

        timer.resume();
        // advance(0) runs what resume queued for now: a tick with the 600 ms that were kept.
        advance(0);
        assertEquals(600L, (long) ticks.get(ticks.size() - 1));
        advance(590);
        assertEquals(0, finishes);
        // 590 plus 10 puts the finish exactly 600 ms after resume.
        advance(10);
        assertEquals(1, finishes);

        timer.start();
        advance(300);
        timer.cancel();
        count = ticks.size();
        // After cancel, resume must bring back neither ticks nor a finish.
        timer.resume();
        advance(5000);
        assertEquals(count, ticks.size());
        assertEquals(1, finishes);
    }
}
