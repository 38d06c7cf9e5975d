package com.alrevan.jsimplex;

import com.alrevan.jsimplex.controller.SimplexController;

/**
 * Starter class for the SimpleX application
 */
public class SimpleX {

    private SimpleX() {              

    }

    /**
     * Starts the controller, with the command line arguments if any are given
     * @param argv command line arguments
     */
    public static void main(String[] argv) {   
        // Arguments go to start(argv) followed by exit(); start() without arguments follows in
        // either case unless exit() ends the process.
        if(argv.length > 0) {
            // The command line keeps its messages on the console instead of the About box.
            System.setProperty("DEBUG", "true");
            SimplexController.getInstance().start(argv);
            SimplexController.getInstance().exit();
        }       
        
        SimplexController.getInstance().start();
    }    
}
