package com.norroza.ARShooting;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class FireTouchListener implements OnTouchListener {
    private Main main;

    FireTouchListener(Main main) {
        this.main = main;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        // A press starts the fire loop; a release stops it and resets the burst count.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            main.fireHandler.postDelayed(main.fireRunnable, main.fireDelay);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            main.burstShots = 3;
            main.fireHandler.removeCallbacks(main.fireRunnable);
        }
        // Consumes every event so the press-release pair reaches this listener.
        return true;
    }
}
