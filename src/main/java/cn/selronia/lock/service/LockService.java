/*
 * Wraps a LockTemplate as the keyed lock service that the aspect and other callers use. Each call
 * is passed straight to the template with its arguments unchanged. The forms that take key strings
 * first turn them into one lock with getLock, then call the template's matching form that takes a
 * lock. The service keeps no state besides the template, so each lock, its identity per key and
 * whether a body runs all come from the template.
 */
package cn.selronia.lock.service;

import cn.selronia.lock.template.LockTemplate;

import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;

/**
 * Hands every call on to the LockTemplate; the forms that take keys first get their lock with
 * getLock. What the template does not implement stays unimplemented here.
 */
public class LockService<L extends Lock> implements ILockService<L> {

    /**
     * This is the only state the service holds. Services built on the same ReentrantLockTemplate
     * get the same lock for a key, as the auto-configuration test checks.
     */
    private final LockTemplate<L> lockTemplate;

    public LockService(LockTemplate<L> lockTemplate) {
        this.lockTemplate = lockTemplate;
    }

    /**
     * A null array fails with NullPointerException on keys.length. With ReentrantLockTemplate, two
     * or more keys end in IllegalArgumentException, so only single keys work there.
     */
    @Override
    public L getLock(String... keys) {
        // One key goes to get(String), the form ReentrantLockTemplate implements; several to get(String...).
        if (1 == keys.length) return lockTemplate.get(keys[0]);
        return lockTemplate.get(keys);
    }

    @Override
    public void lock(L lock) {
        lockTemplate.lock(lock);
    }

    @Override
    public boolean tryLock(L lock) {
        return lockTemplate.tryLock(lock);
    }

    @Override
    public boolean tryLock(L lock, long waitTime) throws Exception {
        return lockTemplate.tryLock(lock, waitTime);
    }

    @Override
    public boolean tryLock(L lock, long waitTime, long leaseTime) throws Exception {
        return lockTemplate.tryLock(lock, waitTime, leaseTime);
    }

    @Override
    public void unlock(L lock) {
        lockTemplate.unlock(lock);
    }

    @Override
    public void execute(IRunnable runnable, L lock) throws Exception {
        lockTemplate.execute(runnable, lock);
    }

    /**
     * The lock is resolved before the template is called, so a refused key list throws before the
     * body runs and nothing gets locked.
     */
    @Override
    public void execute(Runnable runnable, String... keys) throws Exception {
        lockTemplate.execute(runnable, getLock(keys));
    }

    @Override
    public void execute(Runnable runnable, long waitTime, String... keys) throws Exception {
        lockTemplate.execute(runnable, waitTime, getLock(keys));
    }

    @Override
    public void execute(Runnable runnable, long waitTime, long leaseTime, String... keys) throws Exception {
        lockTemplate.execute(runnable, waitTime, leaseTime, getLock(keys));
    }

    /**
     * ReentrantLockTemplate throws IllegalArgumentException for this result-returning form, after
     * getLock has already fetched or created the key's lock.
     */
    @Override
    public <R> R execute(Runnable runnable, R result, String... keys) throws Exception {
        return lockTemplate.execute(runnable, result, getLock(keys));
    }

    @Override
    public <R> R execute(Runnable runnable, R result, long waitTime, String... keys) throws Exception {
        return lockTemplate.execute(runnable, result, waitTime, getLock(keys));
    }

    @Override
    public <R> R execute(Runnable runnable, R result, long waitTime, long leaseTime, String... keys) throws Exception {
        return lockTemplate.execute(runnable, result, waitTime, leaseTime, getLock(keys));
    }

    /**
     * On ReentrantLockTemplate, both this submit and the timed submit with a result throw
     * IllegalArgumentException.
     */
    @Override
    public Future<?> submit(IRunnable runnable, L lock) throws Exception {
        return lockTemplate.submit(runnable, lock);
    }

    @Override
    public <T> Future<T> submit(Runnable runnable, T result, L lock) throws Exception {
        return lockTemplate.submit(runnable, result, lock);
    }

    @Override
    public <T> Future<T> submit(Runnable runnable, T result, String... keys) throws Exception {
        return lockTemplate.submit(runnable, result, getLock(keys));
    }

    @Override
    public <T> Future<T> submit(Runnable runnable, T result, long waitTime, String... keys) throws Exception {
        return lockTemplate.submit(runnable, result, waitTime, getLock(keys));
    }

    @Override
    public <T> Future<T> submit(Runnable runnable, T result, long waitTime, long leaseTime, String... keys) throws Exception {
        return lockTemplate.submit(runnable, result, waitTime, leaseTime, getLock(keys));
    }

}
