package app.settings.actions;

import rils.apps.touchportal.MainActivity;

import app.ui.ConnectRunnable;

/**
 * Needs a MainActivity and reconnects it (ConnectRunnable) on a new thread.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(int kind, Object target){
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        new Thread(new ConnectRunnable((MainActivity) target)).start();
    }
}
