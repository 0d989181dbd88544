/*
 * Runnable posted one second after each shot to play a random casing sound. Type 5 picks key 4 or
 * 5 at volume 0.3, type 0 plays nothing, and any other type picks key 4, 5 or 6 at full volume.
 */
package com.norroza.ARShooting;

final class ShootSoundTask implements Runnable {
    private Main main;

    ShootSoundTask(Main main) {
        this.main = main;
    }

    public final void run() {
        if (main.gunType == 5) {
        	Main.soundPool.play(((Integer) Main.soundIds.get(4 + main.random.nextInt(2) )).intValue(), 0.3f,
        			0.3f, 0, 0, 1);
        } else if(main.gunType != 0){
        	Main.soundPool.play(((Integer) Main.soundIds.get(4 + main.random.nextInt(3))).intValue(), 1.0f,
        			1.0f, 0, 0, 1);
        }
    }
}
