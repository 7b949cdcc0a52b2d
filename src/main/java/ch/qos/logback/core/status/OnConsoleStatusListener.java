/*
 * Prints logback status events to standard output while started, and on start replays statuses the
 * context's status manager already holds. addNewInstanceToContext builds a listener, scans a copy
 * of the manager's listener list, and either records a warning for a matching listener or
 * registers and starts the new one. start sets the flag before the replay, so addStatusEvent
 * prints from then on. stop only clears the flag, and events received while stopped are dropped
 * rather than queued.
 */
package ch.qos.logback.core.status;

import ch.qos.logback.core.BasicStatusManager;
import ch.qos.logback.core.Context;
import ch.qos.logback.core.spi.ContextAwareBase;
import ch.qos.logback.core.spi.LifeCycle;
import ch.qos.logback.core.util.StatusPrinter;

import java.util.Iterator;
import java.util.List;

public class OnConsoleStatusListener extends ContextAwareBase implements StatusListener, LifeCycle {

    public boolean isStarted = false;

    /**
     * Replay window in milliseconds used by retrospectivePrint; zero or a negative value makes
     * start skip the replay entirely.
     */
    public long retrospective = 300; // 300 milliseconds


    public static void addNewInstanceToContext(Context context) {
        OnConsoleStatusListener onConsoleStatusListener = new OnConsoleStatusListener();
        onConsoleStatusListener.setContext(context);
        StatusManager sm = context.getStatusManager();

        boolean isNewInstanceApplicable = true;
        List<StatusListener> statusListenerList = sm.getCopyOfStatusListenerList();
        Iterator<StatusListener> it = statusListenerList.iterator();
        while (it.hasNext()) {
            StatusListener sl = it.next();
            // isInstance is true when the new listener's class equals or extends sl's class, so a
            // registered listener of this type or of any supertype blocks a second registration.
            if (sl.getClass().isInstance(onConsoleStatusListener)) {
                isNewInstanceApplicable = false;
                String msg = "A previous listener of type [" + sl.getClass()
                        + "] has been already registered. Skipping double registration.";
                sm.add(new WarnStatus(msg, context));
                break;
            }
        }
        if (isNewInstanceApplicable) {
            sm.add(onConsoleStatusListener);
            onConsoleStatusListener.start();
        }
    }

    @Override
    public void addStatusEvent(Status status) {
        if (!isStarted) {
            return;
        }
        print(status);
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    public final void print(Status status) {
        StringBuilder sb = new StringBuilder();
        // The empty string is the indent prefix, so a top-level status prints with no leading
        // indentation.
        StatusPrinter.buildStr(sb, "", status);
        System.out.print(sb);
    }

    public final void retrospectivePrint() {
        if (context == null) {
            return;
        }
        long now = System.currentTimeMillis();
        List<Status> statusList = context.getStatusManager().getCopyOfStatusList();
        // print only events younger than the retrospective window
        for (Status s : statusList) {
            // Strictly less than the window: with now 1000 and retrospective 300, a status dated
            // 800 (age 200) prints, while one dated 700 (age 300) does not.
            if (now - s.getDate() < retrospective) {
                print(s);
            }
        }
    }

    @Override
    public void start() {
        isStarted = true;
        if (retrospective > 0) {
            retrospectivePrint();
        }
    }

    @Override
    public void stop() {
        isStarted = false;
    }
}
