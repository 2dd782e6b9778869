package com.rallatra.patrol;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.EntityListeners;
import com.apps.lifecycle.UserEntity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stored in table "patrolHiddenDangerDeals" and synced by HiddenDangerDealSync.
 */
@EntityTable(name = "patrolHiddenDangerDeals")
@EntityListeners(HiddenDangerDealSync.class)
/**
 * 【隐患处置】实体
 */
public class PatrolHiddenDangerDeal extends UserEntity implements PatrolRecordInfo {
    public String dealKey; // 隐患编号
    public UUID patrolId;  // 对应巡检任务uuid
    public Set<UUID> humanIds; // 关联人员UUIDs
    public String result;  // 处置结果
    public Set<UUID> photoIds; // 关联附件
    public String status;  // 隐患状态
    public String type;    // 隐患类型
    public String locationText; // 位置文字

    @Override
    public String getLocationText() { return locationText; }
    /**
     * Returns dealKey.
     */
    @Override
    public String getPatrol() { return this.dealKey; }

    public void setDealKey(String dealKey) { this.dealKey = dealKey; }
    /**
     * Sets humanIds. A Set argument is kept by reference, so later changes to it show here. Other
     * collections are copied into a new HashSet, dropping duplicates. Null stays null.
     */
    public void setHumanIds(Collection<UUID> humanIds) {
        if (humanIds instanceof Set) this.humanIds = ((Set<UUID>)humanIds);
        else this.humanIds = humanIds == null ? null : new HashSet<UUID>(humanIds);
    }

    public void setPatrolId(UUID patrolId) {
        this.patrolId = patrolId;
    }
    public UUID getPatrolId() {
        return this.patrolId;
    }
    @Override
    public Set<UUID> getHumanIds() { return this.humanIds; }
    public void setResult(String result) { this.result = result; }

    /**
     * Same rule as setHumanIds: a Set is kept by reference, other collections are copied, and null
     * stays null.
     */
    public void setPhotoIds(Collection<UUID> photoIds) {
        if (photoIds instanceof Set) this.photoIds = ((Set<UUID>)photoIds);
        else this.photoIds = photoIds == null ? null : new HashSet<UUID>(photoIds);
    }
    @Override
    public Set<UUID> getPhotoIds() { return this.photoIds; }

    public void setStatus(String status) { this.status = status; }

    public void setType(String type) { this.type = type; }
    @Override
    public String getResult() { return this.result; }
    @Override
    public String getStatus() { return this.status; }
    @Override
    public String getType() { return this.type; }
}
