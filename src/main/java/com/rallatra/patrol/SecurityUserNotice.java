/*
 * Entity in the securityUserNotices table that links a user id to a notice id, with
 * PatrolDataProvider registered as its entity listener.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.EntityListeners;
import com.apps.lifecycle.DefaultedEntity;

import java.util.UUID;

@EntityTable(name = "securityUserNotices")
@EntityListeners(PatrolDataProvider.class)
public class SecurityUserNotice extends DefaultedEntity {
    public UUID userId;
    public UUID noticeId;

    public UUID getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(UUID noticeId) {
        this.noticeId = noticeId;
    }

    public UUID getUserId() {
        return userId;
    }

    public void setUserId(UUID userId) {
        this.userId = userId;
    }
}
