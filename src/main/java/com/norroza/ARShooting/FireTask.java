/*
 * Runnable posted on Main's fire handler. It picks the mode for fire(): 1 (burst) for type 3 with
 * option 1, 2 (full auto) for type 4 with option 1, otherwise 0.
 */
package com.norroza.ARShooting;

final class FireTask implements Runnable { 
    private Main main;
    
    FireTask(Main main) {
        this.main = main;
    }

    public final void run() {
        if ((main.gunType == 3) && (main.gunOption == 1)) {
            main.fire(1);
        } else if((main.gunType == 4) && (main.gunOption == 1)) {
        	main.fire(2);
        }else {
            main.fire(0);
        }

    }
}
