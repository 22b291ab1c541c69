/*
 * Hands out one fair ReentrantLock per string key from an in-memory map, creating it on first
 * request and keeping it until removed. Callers fetch a lock with get, then either lock and unlock
 * it themselves or pass it to execute, which runs a Runnable while holding it and releases it
 * afterwards. Map lookups and removals synchronize on the template instance, while waiting for a
 * lock is left to the ReentrantLock itself. Wait times are in milliseconds.
 */
package cn.selronia.lock.template;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class ReentrantLockTemplate implements LockTemplate<ReentrantLock> {

    /**
     * Keyed by the prefixed key; it is a plain HashMap, and every access to it happens inside the
     * synchronized get or remove.
     */
    private final Map<String, ReentrantLock> lockMap = new HashMap<>();

    private final static String LOCK = "REENTRANT_";

    /**
     * Prefixes every key, so get("a") and remove("a") both address the entry REENTRANT_a.
     */
    private String lockKey(String key) {
        return LOCK + key;
    }

    @Override
    synchronized public ReentrantLock get(String key) {
        String key_ = lockKey(key);
        ReentrantLock lock = lockMap.get(key_);
        if (null == lock) {
            // Passing true makes the lock fair, so the longest-waiting thread acquires it next;
            // the untimed tryLock still ignores fairness.
            lock = new ReentrantLock(true);
            lockMap.put(key_, lock);
        }
        return lock;
    }

    @Override
    public ReentrantLock get(String... key) {
        throw new IllegalArgumentException(this.getClass().getSimpleName() + " Exception " +
                Thread.currentThread().getStackTrace()[1].getMethodName() + " not implemented");
    }

    @Override
    public void lock(ReentrantLock lock) {
        lock.lock();
    }

    @Override
    public boolean tryLock(ReentrantLock lock) {
        return lock.tryLock();
    }

    @Override
    public boolean tryLock(ReentrantLock lock, long waitTime) throws InterruptedException {
        // The wait is in milliseconds, so 500 waits up to half a second; an interrupted wait
        // throws InterruptedException.
        return lock.tryLock(waitTime, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean tryLock(ReentrantLock lock, long waitTime, long leaseTime) {
        throw new IllegalArgumentException(this.getClass().getSimpleName() + " Exception "
                + Thread.currentThread().getStackTrace()[1].getMethodName() + " not implemented");
    }

    @Override
    public void unlock(ReentrantLock lock) {
        // Only the owning thread releases, so a call after a failed tryLock or from another thread
        // does nothing instead of throwing IllegalMonitorStateException. Each call lowers a
        // reentrant hold count by one.
        if (lock.isLocked() && lock.isHeldByCurrentThread()) lock.unlock();
    }

    @Override
    synchronized public boolean remove(String key) {
        // Drops the map entry only: threads already holding or waiting on the old lock keep using
        // it, while the next get for that key creates a fresh lock.
        lockMap.remove(lockKey(key));
        // Returns true whether or not the key was present.
        return true;
    }

    @Override
    public long remove(String... key) {
        throw new IllegalArgumentException(this.getClass().getSimpleName() + " Exception "
                + Thread.currentThread().getStackTrace()[1].getMethodName() + " not implemented");
    }

    @Override
    public void execute(Runnable runnable, ReentrantLock lock) {
        try {
            lock(lock);
            // The finally releases the lock even when the runnable throws, and that exception
            // still propagates to the caller.
            runnable.run();
        } finally {
            unlock(lock);
        }
    }

    @Override
    public void execute(Runnable runnable, long waitTime, ReentrantLock lock) throws Exception {
        // If the lock is not obtained within waitTime milliseconds, the runnable is skipped and
        // the method returns normally without running it.
        if (tryLock(lock, waitTime)) {
            try {
                runnable.run();
            } finally {
                unlock(lock);
            }
        }
    }

    @Override
    public void execute(Runnable runnable, long waitTime, long leaseTime, ReentrantLock lock) throws Exception {
        throw new IllegalArgumentException(this.getClass().getSimpleName() + " Exception "
                + Thread.currentThread().getStackTrace()[1].getMethodName() + " not implemented");
    }

    @Override
    public <R> R execute(Runnable runnable, R result, ReentrantLock lock) throws Exception {
        throw new IllegalArgumentException(this.getClass().getSimpleName() + " Exception "
                + Thread.currentThread().getStackTrace()[1].getMethodName() + " not implemented");
    }

    @Override
    public <R> R execute(Runnable runnable, R result, long waitTime, ReentrantLock lock) throws Exception {
        throw new IllegalArgumentException(this.getClass().getSimpleName() + " Exception "
                + Thread.currentThread().getStackTrace()[1].getMethodName() + " not implemented");
    }

    @Override
    public <R> R execute(Runnable runnable, R result, long waitTime, long leaseTime, ReentrantLock lock) throws Exception {
        throw new IllegalArgumentException(this.getClass().getSimpleName() + " Exception "
                + Thread.currentThread().getStackTrace()[1].getMethodName() + " not implemented");
    }

    @Override
    public Future<?> submit(Runnable runnable, ReentrantLock lock) throws Exception {
        throw new IllegalArgumentException(this.getClass().getSimpleName() + " Exception "
                + Thread.currentThread().getStackTrace()[1].getMethodName() + " not implemented");
    }

    @Override
    public <T> Future<T> submit(Runnable runnable, T result, ReentrantLock lock) {
        throw new IllegalArgumentException(this.getClass().getSimpleName() + " Exception "
                + Thread.currentThread().getStackTrace()[1].getMethodName() + " not implemented");
    }

    @Override
    public <T> Future<T> submit(Runnable runnable, T result, long waitTime, ReentrantLock lock) throws Exception {
        throw new IllegalArgumentException(this.getClass().getSimpleName() + " Exception "
                + Thread.currentThread().getStackTrace()[1].getMethodName() + " not implemented");
    }

    @Override
    public <T> Future<T> submit(Runnable runnable, T result, long waitTime, long leaseTime, ReentrantLock lock) throws Exception {
        throw new IllegalArgumentException(this.getClass().getSimpleName() + " Exception "
                + Thread.currentThread().getStackTrace()[1].getMethodName() + " not implemented");
    }
}
