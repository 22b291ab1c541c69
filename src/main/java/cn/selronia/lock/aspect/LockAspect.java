package cn.selronia.lock.aspect;

import cn.selronia.lock.annotation.Locked;
import cn.selronia.lock.service.LockService;

import java.util.concurrent.locks.Lock;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class LockAspect {

    private final LockService<Lock> lockService;

    public LockAspect(LockService<Lock> lockService) {
        this.lockService = lockService;
    }

    /**
     * Holds the lock of the method's keys while it runs. Its result and what it throws pass
     * through unchanged.
     */
    @Around("@annotation(locked)")
    public Object around(ProceedingJoinPoint joinPoint, Locked locked) throws Throwable {
        Lock lock = lockService.getLock(locked.keys());
        lockService.lock(lock);
        try {
            return joinPoint.proceed();
        } finally {
            lockService.unlock(lock);
        }
    }

}
