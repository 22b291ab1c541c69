/*
 * Declares the lock service contract: get a lock for one or more string keys, acquire or release
 * it either blocking or with timeouts, and run or submit a task under a lock given directly or by
 * keys. Timed overloads take a wait time and optionally a lease time.
 */
package cn.selronia.lock.service;

import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;

public interface ILockService<L extends Lock> {

    L getLock(String... keys);

    void lock(L lock);

    boolean tryLock(L lock);

    boolean tryLock(L lock, long waitTime) throws Exception;

    boolean tryLock(L lock, long waitTime, long leaseTime) throws Exception;

    void unlock(L lock);

    void execute(IRunnable runnable, L lock) throws Exception;

    void execute(Runnable runnable, String... keys) throws Exception;

    void execute(Runnable runnable, long waitTime, String... keys) throws Exception;

    void execute(Runnable runnable, long waitTime, long leaseTime, String... keys) throws Exception;

    <R> R execute(Runnable runnable, R result, String... keys) throws Exception;

    <R> R execute(Runnable runnable, R result, long waitTime, String... keys) throws Exception;

    <R> R execute(Runnable runnable, R result, long waitTime, long leaseTime, String... keys) throws Exception;

    Future<?> submit(IRunnable runnable, L lock) throws Exception;

    <T> Future<T> submit(Runnable runnable, T result, L lock) throws Exception;

    <T> Future<T> submit(Runnable runnable, T result, String... keys) throws Exception;

    <T> Future<T> submit(Runnable runnable, T result, long waitTime, String... keys) throws Exception;

    <T> Future<T> submit(Runnable runnable, T result, long waitTime, long leaseTime, String... keys) throws Exception;

    /**
     * Lets a task whose body throws checked exceptions be used as a plain Runnable.
     */
    interface IRunnable extends Runnable {

        @Override
        default void run() {
            try {
                run_();
            } catch (Throwable throwable) {
                // Any throwable from run_, checked or not and including errors, reaches the caller
                // wrapped in a RuntimeException, so callers must unwrap the cause.
                throw new RuntimeException(throwable);
            }
        }

        void run_() throws Throwable;
    }
}
