/*
 * Base state and helpers shared by lock implementations: a subclass sets bussinessType first, then
 * derives lockKey through generateKey and requestId through getRequestId, and checkParam guards
 * each operation before Redis is touched.
 */
package com.ralvalor.lock;

import com.ralvalor.lock.common.Md5Util;
import com.ralvalor.lock.connection.RedisConnection;
import com.ralvalor.lock.exception.LockParamException;
import com.ralvalor.lock.lockenum.BussinessType;
import com.ralvalor.lock.logger.LogIdGen;

import java.util.concurrent.TimeUnit;

public abstract class AbstractDistributeLock implements DistributeLock {
    protected String lockKey;
    protected long expiredTime;
    protected long waitTime;
    protected String requestId;
    protected BussinessType bussinessType;

    protected void checkParam() {
        // Zero times pass this check; only negative values are rejected.
        if("".equals(lockKey) || lockKey == null)
            throw new LockParamException("lock key can not be empty!");
        if("".equals(requestId) || requestId == null)
            throw new LockParamException("lock id can not be empty!");
        if(expiredTime < 0 || waitTime < 0)
            throw new LockParamException("expiredTime and waitTime must be positive number!");
    }

    protected void sleep(TimeUnit timeUnit, long timeWait) throws InterruptedException {
        timeUnit.sleep(timeWait);
    }

    protected String generateKey(String appId,String lockKey) {
        // The type is hashed together with the key, so appId app1 gives Lock_app1_ followed by
        // Md5Util's digest of the type and the key joined by an underscore.
        return "Lock_" + appId + "_" +
                Md5Util.md5(bussinessType + "_" + lockKey);
    }

    protected String getRequestId() {
        // Once an id is stored, it is returned as is; only a call that finds none builds one from
        // the current thread's id and stores it.
        String lockId = LockIdLocal.newInstance().getData();
        if(lockId == null || "".equals(lockId)) {
            lockId = generateRequestId(String.valueOf(Thread.currentThread().getId()));
            LockIdLocal.newInstance().setData(lockId);
        }
        return lockId;
    }

    protected String generateRequestId(String threadId) {
        return RedisConnection.newInstance().getUUID() + "_" + threadId;
    }

    @Override
    public void setLogId(long logId){
        LogIdGen.setLogIndex(logId);
    }
}
