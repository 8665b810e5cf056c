package com.example.application.photo.blender.customComponents;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on the main thread: onTick every countDownInterval with the time left, then
 * onFinish once. pause() stops it and keeps the time left, resume() goes on from there, and after
 * cancel() nothing more is called.
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long millisLeft;
    private long stopTime;
    private boolean running;
    private boolean cancelled;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long left = stopTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                millisLeft = 0;
                onFinish();
                return;
            }
            onTick(left);
            // onTick may have paused or cancelled the timer.
            if (running) {
                handler.postDelayed(this, Math.min(countDownInterval, left));
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized CountDownTimer start() {
        cancelled = false;
        running = false;
        handler.removeCallbacks(tick);
        millisLeft = millisInFuture;
        resume();
        return this;
    }

    public synchronized void cancel() {
        cancelled = true;
        running = false;
        handler.removeCallbacks(tick);
    }

    public synchronized void pause() {
        if (running) {
            millisLeft = Math.max(0, stopTime - SystemClock.elapsedRealtime());
            running = false;
            handler.removeCallbacks(tick);
        }
    }

    public synchronized void resume() {
        if (!running && !cancelled) {
            running = true;
            stopTime = SystemClock.elapsedRealtime() + millisLeft;
            handler.post(tick);
        }
    }
}
