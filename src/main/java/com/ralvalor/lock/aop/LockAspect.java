/*
 * Wraps each method that carries the Lock annotation in a distributed lock. It reads the
 * annotation, builds a lock of the requested type, acquires it by trying or by blocking, and runs
 * the method. The lock is released in a finally block.
 */
package com.ralvalor.lock.aop;

import com.ralvalor.lock.DistributeLock;
import com.ralvalor.lock.RedisDistributeLock;
import com.ralvalor.lock.aop.annotation.Lock;
import com.ralvalor.lock.exception.UnsupportLockTypeException;
import com.ralvalor.lock.lockenum.LockMethod;
import com.ralvalor.lock.lockenum.LockType;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class LockAspect extends BaseAspect {

    @Pointcut("@annotation(com.ralvalor.lock.aop.annotation.Lock)")
    private void lockPointcut() {}

    @Around("lockPointcut()")
    public Object aroundLock(ProceedingJoinPoint pjp) throws Throwable {

        Object obj = null;

        DistributeLock distributeLock =null;
        Object[] args = pjp.getArgs();

        Method objMethod = getMethod(pjp);
        // The annotation is read from the Method found on the target's runtime class, so it must
        // be present on that declaration.
        Lock lock = objMethod.getAnnotation(Lock.class);

        try{
            distributeLock = createDistributeLockByAnnotation(lock);
            // TRY_LOCK also passes maxWait; any other lockMethod uses lock, which receives no
            // maxWait.
            if (lock.lockMethod().equals(LockMethod.TRY_LOCK)) {
                distributeLock.tryLock(lock.expiredTime(),lock.maxWait(),lock.timeInterval(), lock.timeUnit());
            } else {
                distributeLock.lock(lock.expiredTime(), lock.timeInterval(), lock.timeUnit());
            }
            obj = pjp.proceed(args);
        }
        finally {
            // 释放锁
            if (distributeLock != null && distributeLock.isHeldByCurrentReq()) {
                // Reached even when creation, acquisition or the method throws. A null lock, as
                // after an unsupported type, skips release.
                distributeLock.unLock();
            }
        }

        return obj;
    }

    private DistributeLock createDistributeLockByAnnotation (Lock lock){
        if(lock.lockType().equals(LockType.REDIS_LOCK)){
            return new RedisDistributeLock(lock);
        }
        // Only REDIS_LOCK is built; any other type throws before any lock call is made.
        throw new UnsupportLockTypeException("the lock type is not supported now! lockType is "+lock.lockType());
    }

}
