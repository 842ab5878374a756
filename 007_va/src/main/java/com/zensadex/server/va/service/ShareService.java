/*
 * Limits guessing on password-protected shares. Each share and visitor IP pair has its own count
 * of wrong passwords in an in-memory map. When the count reaches the limit, that pair is locked
 * for a while. attemptAccess is the only method that reads or writes the map, and it reads the
 * limits from ShareProperties on every call.
 */
package com.zensadex.server.va.service;

import com.zensadex.server.va.props.ShareProperties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 分享访问控制
 */
@Service
public class ShareService {

    private final ShareProperties shareProperties;

    /**
     * 分享id:访问者IP -> 连续输错的次数及锁定截止时间
     */
    private final Map<String, FailedAttempts> failedAttempts = new ConcurrentHashMap<>();

    /**
     * 以密码尝试访问分享。密码一致时放行，并清除该IP对该分享的输错记录；不一致时记一次输错。
     * 同一IP对同一分享连续输错 passwordMaxAttempts 次后锁定 passwordLockMinutes 分钟，锁定期间即使密码正确也拒绝。
     *
     * @param password      访问者输入的密码（已加密）
     * @param sharePassword 分享设置的密码（已加密）
     * @param ip            访问者IP
     * @param shareId       分享id
     * @return 是否可以访问
     */
    public boolean attemptAccess(String password, String sharePassword, String ip, Long shareId) {
        String key = shareId + ":" + ip;
        long now = System.currentTimeMillis();
        FailedAttempts current = failedAttempts.get(key);
        // A lock that is still running rejects the visitor before the password is compared, so
        // neither a right nor a wrong password can clear or extend it.
        if (current != null && current.lockedUntil() > now) {
            return false;
        }
        // A null password always counts as a wrong try, even when sharePassword is also null.
        if (password != null && password.equals(sharePassword)) {
            failedAttempts.remove(key);
            return true;
        }
        // With a limit of 5 and 10 minutes, the fifth wrong try stores count 5 and lockedUntil =
        // now + 600000 ms. Once that time has passed, the next wrong try sees a nonzero
        // lockedUntil and the count starts again at 1. A limit of 1 or less locks on the first
        // wrong try.
        failedAttempts.compute(key, (k, old) -> {
            // 锁定过期后重新计数
            int count = old == null || old.lockedUntil() != 0 ? 1 : old.count() + 1;
            long lockedUntil = count >= shareProperties.getPasswordMaxAttempts()
                    ? now + shareProperties.getPasswordLockMinutes() * 60_000L
                    : 0;
            return new FailedAttempts(count, lockedUntil);
        });
        return false;
    }

    /**
     * lockedUntil is 0 while the pair is only being counted; otherwise it holds the epoch
     * millisecond at which the lock ends.
     */
    private record FailedAttempts(int count, long lockedUntil) {
    }

    @Autowired
    public ShareService(final ShareProperties shareProperties) {
        this.shareProperties = shareProperties;
    }
}
