/*
 * Checks, without starting the game, that TaskExecutor runs tasks on at most its fixed number of
 * named threads and keeps going after a task throws. It also checks that User's coin and ruby
 * checks, nearest field ready time and rooster state follow the values set on its public fields.
 * Each test builds its own objects, so the tests share no state.
 */
package mobi.melvanex.mafarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import mobi.melvanex.mafarm.model.Building;
import mobi.melvanex.mafarm.model.User;
import mobi.melvanex.mafarm.util.TaskExecutor;

/** Rules of the model and the network pool that need no game running. */
public class ModelRulesTest {

    @Test
    public void executorReusesItsThreadsUpToTheLimitAndSurvivesAFailingTask() throws Exception {
        // Two is the thread limit, and the names asserted at the end show that threads are named
        // from this prefix as Test-Thread-1 and Test-Thread-2.
        TaskExecutor executor = new TaskExecutor("Test", 2);
        Set<String> threads = ConcurrentHashMap.newKeySet();
        CountDownLatch release = new CountDownLatch(1);
        // Four count-downs: the two blocking tasks, the failing task and the last task. The await
        // therefore succeeds only if the pool still runs work after the throw.
        CountDownLatch done = new CountDownLatch(4);
        for (int i = 0; i < 2; i++) {
            executor.execute(() -> {
                threads.add(Thread.currentThread().getName());
                try {
                    release.await();
                } catch (InterruptedException e) {
                    return;
                }
                done.countDown();
            });
        }
        // Submitted from its own thread because execute blocks while both workers are busy, which
        // the test reads from that thread still being alive after 300 ms.
        Thread third = new Thread(() -> executor.execute(() -> {
            threads.add(Thread.currentThread().getName());
            done.countDown();
            throw new IllegalStateException("a failing task");
        }));
        third.start();
        third.join(300);
        assertTrue("a third task waits while both threads are busy", third.isAlive());
        release.countDown();
        third.join(5000);
        executor.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Two distinct names across four tasks show that the threads are reused, even after the
        // failing task.
        assertEquals(2, threads.size());
        assertTrue(threads.contains("Test-Thread-1") && threads.contains("Test-Thread-2"));
    }

    @Test
    public void userPaysReadyTimesAndRooster() {
        User user = new User();
        user.coins = -5;
        // A balance of -5 still pays a price of zero but not a price of one.
        assertTrue(user.canPayCoins(0));
        assertFalse(user.canPayCoins(1));
        user.rubies = 3;
        assertTrue(user.canPayRubies(3));
        assertFalse(user.canPayRubies(4));

        long now = System.currentTimeMillis();
        Building ready = field(now - 1000);
        Building soon = field(now + 60_000);
        Building later = field(now + 120_000);
        Building notAField = field(now + 30_000);
        notAField.type = Building.WINDMILL;
        user.buildings = Arrays.asList(ready, later, soon, notAField);
        // ready is already past and notAField is a windmill, so only soon and later count, and the
        // earliest, soon, wins whatever the list order.
        user.updateNearestFieldReadyTime();
        assertEquals(soon.readyTime, user.nearestFieldReadyTime);
        user.buildings = Collections.singletonList(ready);
        user.updateNearestFieldReadyTime();
        // With no field still to become ready, the value falls back to Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, user.nearestFieldReadyTime);

        user.roosterEndTime = now + 60_000;
        assertTrue(user.isRoosterActive());
        user.roosterEndTime = now - 1;
        assertFalse(user.isRoosterActive());
        assertFalse(user.hasTutorialReward());
        assertFalse(user.isInGuild());
    }

    private static Building field(long readyTime) {
        Building b = new Building();
        b.type = Building.FIELD;
        b.readyTime = readyTime;
        return b;
    }
}
