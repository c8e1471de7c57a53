/*
 * Runs submitted Runnables on a capped pool of daemon threads that are started on demand and
 * reused. execute blocks the caller on the executor's monitor until an idle worker is free or
 * another thread may be started. When a job ends, whether it returns or throws, the worker puts
 * itself back on the free list and notifies the executor.
 */
package mobi.melvanex.mafarm.util;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

public class TaskExecutor implements Executor {
    private String name;
    private int maxThreadsCount;
    private int currentThreadsCount;
    /**
     * Numbers the thread names from 1 upward; numbers are never reused.
     */
    private int threadNum = 1;

    /**
     * Idle workers waiting for a job, guarded by the executor's monitor.
     */
    private List<Task> freeTasks = new LinkedList<Task>();

    public TaskExecutor(String name, int maxThreadsCount) {
        this.name = name;
        this.maxThreadsCount = maxThreadsCount;
    }

    /**
     * Interrupts are swallowed, so the caller keeps waiting until the command is handed off; wait
     * releases the lock so finishing workers can rejoin freeTasks.
     */
    @Override
    public synchronized void execute(Runnable command) {
        while(!tryExecute(command)){
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    private boolean tryExecute(Runnable command){

        if(freeTasks.size() > 0){
            freeTasks.remove(0).execute(command);
        } else {
            // With maxThreadsCount at zero or below no thread is ever started, and execute waits
            // forever.
            if(currentThreadsCount < maxThreadsCount){
                Task t = new Task();
                Thread thread = new Thread(t);
                thread.setName(name + "-Thread-" + threadNum++);
                // Daemon workers do not keep the JVM alive once the other threads have ended.
                thread.setDaemon(true);
                thread.start();

                currentThreadsCount++;
                // The job may be handed over before the new thread reaches run; run takes task
                // whenever it is non-null.
                t.execute(command);
            } else {
                return false;
            }
        }
        return true;
    }

    private class Task implements Runnable {
        private Runnable task;

        Task() {
        }

        synchronized void execute (Runnable r){
            task = r;
            notify();
        }

        @Override
        public void run() {
            while(true){
                Runnable r = task;
                if(r != null){

                    try {
                        r.run();
                    } catch(Throwable t){
                        task = null;
                        synchronized(TaskExecutor.this){
                            freeTasks.add(this);
                            TaskExecutor.this.notify();
                        }
                        continue;
                    }
                    // task is cleared before the worker rejoins freeTasks; otherwise a job handed
                    // in right after could be wiped.
                    task = null;
                    synchronized(TaskExecutor.this){
                        freeTasks.add(this);
                        TaskExecutor.this.notify();
                    }

                } else {
                    synchronized(this){
                        // The recheck under this Task's lock keeps the worker from sleeping
                        // through a notify that execute sent after the unlocked read above.
                        if(task == null){
                            try {
                                wait();
                            } catch (Throwable e){
                            }
                        }
                    }
                }
            }
        }
    }
}
