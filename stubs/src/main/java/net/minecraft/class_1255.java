// Stand-in for Minecraft 1.21.1's ThreadExecutor (intermediary class_1255), not served here: the task queue the server and the client share.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Work handed to execute waits on a queue until the host runs it, as on the owning thread. */
public abstract class class_1255 {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public void execute(Runnable task) {
        this.tasks.add(task);
    }

    /** Host: runs the queued tasks, including those they queue. */
    public void standin$runTasks() {
        Runnable task;
        while ((task = this.tasks.poll()) != null) {
            task.run();
        }
    }
}
