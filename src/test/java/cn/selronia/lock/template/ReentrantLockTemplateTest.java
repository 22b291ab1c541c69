/*
 * Exercises ReentrantLockTemplate directly. It checks one fair lock per key until remove replaces
 * it, and execute holding then releasing the lock. It checks that timed forms give up while
 * another thread holds the lock, and that unimplemented forms throw IllegalArgumentException
 * without leaving the lock held.
 */
package cn.selronia.lock.template;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;

class ReentrantLockTemplateTest {

    private final ReentrantLockTemplate template = new ReentrantLockTemplate();

    @Test
    void keepsOneLockPerKeyAndRemoveGivesAFreshOne() {
        ReentrantLock lock = template.get("k");
        assertSame(lock, template.get("k"));
        assertNotSame(lock, template.get("other"));
        assertTrue(lock.isFair());
        // After remove the key maps to a new lock, so a caller still holding the old instance no
        // longer excludes later get callers.
        assertTrue(template.remove("k"));
        assertNotSame(lock, template.get("k"));
    }

    @Test
    void executeRunsTheBodyHoldingTheLockAndReleasesIt() throws Exception {
        ReentrantLock lock = template.get("k");
        AtomicBoolean held = new AtomicBoolean();
        template.execute(() -> held.set(lock.isHeldByCurrentThread()), lock);
        assertTrue(held.get());
        assertFalse(lock.isLocked());
    }

    @Test
    void timedFormsGiveUpWhileAnotherThreadHoldsTheLock() throws Exception {
        ReentrantLock lock = template.get("k");
        CountDownLatch locked = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        // The holder thread keeps the lock until done is counted down. Waiting on locked makes the
        // timed checks below run only once the lock is held.
        Thread holder = new Thread(() -> {
            lock.lock();
            locked.countDown();
            try {
                done.await();
            } catch (InterruptedException ignored) {
            } finally {
                lock.unlock();
            }
        });
        holder.start();
        locked.await();
        assertFalse(template.tryLock(lock, 50));
        AtomicBoolean ran = new AtomicBoolean();
        // When the lock cannot be taken within the wait, the body is skipped and no exception is
        // thrown.
        template.execute(() -> ran.set(true), 50, lock);
        assertFalse(ran.get());
        // unlock of a lock another thread holds does nothing
        template.unlock(lock);
        assertTrue(lock.isLocked());
        // Releasing the lock and joining the holder frees it, so the same timed execute now runs
        // the body.
        done.countDown();
        holder.join();
        template.execute(() -> ran.set(true), 50, lock);
        assertTrue(ran.get());
        assertFalse(lock.isLocked());
    }

    @Test
    void unimplementedOperationsThrow() {
        ReentrantLock lock = template.get("k");
        Runnable body = () -> {
        };
        assertThrows(IllegalArgumentException.class, () -> template.get("a", "b"));
        assertThrows(IllegalArgumentException.class, () -> template.remove("a", "b"));
        assertThrows(IllegalArgumentException.class, () -> template.tryLock(lock, 1, 1));
        assertThrows(IllegalArgumentException.class, () -> template.execute(body, 1, 1, lock));
        assertThrows(IllegalArgumentException.class, () -> template.execute(body, "r", lock));
        assertThrows(IllegalArgumentException.class, () -> template.submit(body, lock));
        assertThrows(IllegalArgumentException.class, () -> template.submit(body, "r", 1, lock));
        // Each refusal happens without leaving the lock held.
        assertFalse(lock.isLocked());
    }

}
