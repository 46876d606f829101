/*
 * Connects the MIDP lifecycle to the game controller. startApp builds and starts the controller
 * once and unpauses it on every call. pauseApp pauses it, and destroyApp resets the screen,
 * unpauses and requests state -99, ignoring any exception.
 */
package com.velrerix.mguess;

import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;
import unnamed.AppController2;

public class MGuessMIDlet extends MIDlet {
    private AppController2 game;

    @Override
    public void startApp() {
        try {
            // The platform calls startApp again after each pause, so the controller is created
            // only once.
            if (game == null) {
                game = new AppController2(this);
                game.startGame();
            }

            game.setPaused(false);
        } catch (Exception e) {
            quit();
        }
    }

    @Override
    public void pauseApp() {
        if (game != null) {
            game.setPaused(true);
        }
    }

    @Override
    public void destroyApp(boolean unconditional) {
        try {
            MainCanvas.resetScreen();
            game.setPaused(false);
            AppController2.advanceStateIf((short) -99, AppController2.state);
        } catch (Exception e) {
        }
    }

    public final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
