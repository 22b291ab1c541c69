/*
 * Checks LockService over a ReentrantLockTemplate: keyed execute holds and then frees the key's
 * lock, a checked exception is wrapped, and two keys are refused.
 */
package cn.selronia.lock.service;

import static org.junit.jupiter.api.Assertions.*;

import cn.selronia.lock.template.ReentrantLockTemplate;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;

class LockServiceTest {

    private final LockService<ReentrantLock> service = new LockService<>(new ReentrantLockTemplate());

    @Test
    void executeByKeyRunsTheBodyHoldingThatKeysLock() throws Exception {
        ReentrantLock lock = service.getLock("k");
        AtomicBoolean held = new AtomicBoolean();
        service.execute(() -> held.set(lock.isHeldByCurrentThread()), "k");
        assertTrue(held.get());
        assertFalse(lock.isLocked());
    }

    @Test
    void checkedExceptionOfAnIRunnableComesBackAsTheCause() {
        ReentrantLock lock = service.getLock("k");
        IOException thrown = new IOException("body");
        // Passing the lock selects the IRunnable overload, whose lambda may throw the checked
        // IOException. The exception comes back wrapped in a RuntimeException, and the lock is
        // released.
        RuntimeException e = assertThrows(RuntimeException.class, () -> service.execute(() -> {
            throw thrown;
        }, lock));
        assertSame(thrown, e.getCause());
        assertFalse(lock.isLocked());
    }

    @Test
    void twoKeysAreRefused() {
        // Two keys reach the template's get(String...), which throws.
        assertThrows(IllegalArgumentException.class, () -> service.execute(() -> {
        }, "a", "b"));
    }

}
