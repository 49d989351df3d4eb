package de.alvotor.gpx;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * The one background thread that parses, saves and checks GPX files, so these run one after the
 * other and off the UI thread.
 */
public class GPXThread extends HandlerThread {

    /**
     * Kind of work, stored in Message.what.
     */
    public enum ACTION {
        INIT, SAVE, VALIDATE, CHANGE
    }

    private static GPXThread INSTANCE;

    private Handler m_handler;

    private GPXThread() {
        super("GPXThread");
    }

    /**
     * The running thread, started on first use.
     */
    public static synchronized GPXThread getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GPXThread();
            INSTANCE.start();
            INSTANCE.m_handler = new Handler(INSTANCE.getLooper());
        }
        return INSTANCE;
    }

    public Handler getHandler() {
        return m_handler;
    }

    /**
     * A message for this thread's handler that runs the runnable; what is the action's ordinal and
     * obj the given object.
     */
    public static Message getPreparedMessage(ACTION action, Object obj, Runnable runnable) {
        Message message = Message.obtain(getInstance().getHandler(), runnable);
        message.what = action.ordinal();
        message.obj = obj;
        return message;
    }
}
