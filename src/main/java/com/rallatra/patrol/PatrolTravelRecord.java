/*
 * Holds one patrol day's travel figures: required and actual distance and stay time, their
 * completion rates, whether each target was met, and a remark. toString renders them as labelled
 * Chinese lines; the other methods are plain accessors.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.StringUtils4;
import com.apps.lifecycle.UserEntity;

import java.sql.Date;
import java.sql.Time;

/**
 * 巡护行程记录
 */
@EntityTable(name = "patrolTravels")
public class PatrolTravelRecord extends UserEntity {

    /**
     * Patrol day; toString does not read it and takes both its date and time lines from the
     * inherited timestamp.
     */
    public Date date;
    //要求航程
    public Double requiredDistance;
    //巡护航程
    public Double actualDistance;
    //航程完成率
    public Double completionRate;

    public Boolean reached;

    //要求滞留
    public Integer requiredDelay;
    // 滞留
    public Integer actualDelay;
    // 滞留完成率
    public Double delayCompletionRate;
    // 是否达标
    public Boolean delayReached;
    // 备注信息
    public String remark;

    /**
     * timestamp, requiredDistance, actualDistance, reached and delayReached must be non-null,
     * since they are dereferenced or unboxed unchecked; null delays print as "null".
     */
    @Override
    public String toString() {
        // java.sql Date and Time print as year-month-day and hours:minutes:seconds in the default
        // time zone.
        final long ms = timestamp.getTime();
        Date d = new Date(ms);
        Time t = new Time(ms);
        StringBuilder sb = StringUtils4.newBuilder("巡护日期: ");
        sb.append(d.toString());
        sb.append("\n更新时间: ").append(t.toString());
        // Distances are truncated to whole metres, e.g. 1234.9 prints 1234.
        sb.append("\n行程要求: ").append(requiredDistance.intValue()).append("米");
        sb.append("\n实际行程: ").append(actualDistance.intValue()).append("米");
        // Rates print 0 when null, 100 when above 100, and are otherwise truncated: 87.9 prints 87
        // and 123.4 prints 100.
        sb.append("\n行程完成率: ").append(completionRate == null ? 0 : completionRate > 100.0 ? 100: completionRate.intValue()).append("%");
        sb.append("\n行程达标: ").append(reached ? "达标" : "未达标");
        sb.append("\n滞留要求: ").append(requiredDelay).append("分钟");
        sb.append("\n实际滞留: ").append(actualDelay).append("分钟");
        sb.append("\n滞留完成率: ").append(delayCompletionRate != null ? delayCompletionRate > 100.0 ? 100 : delayCompletionRate.intValue() : 0).append("%");
        sb.append("\n滞留达标:").append(delayReached ? "达标" : "未达标");
        return sb.toString();
    }

    public Date getDate() {
        return date;
    }

    public void setReached(Boolean reached) {
        this.reached = reached;
    }

    public void setActualDistance(Double actualDistance) {
        this.actualDistance = actualDistance;
    }

    public void setActualDelay(Integer actualDelay) {
        this.actualDelay = actualDelay;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Double getActualDistance() {
        return actualDistance;
    }

    public void setDelayReached(Boolean delayReached) {
        this.delayReached = delayReached;
    }

    public void setCompletionRate(Double completionRate) {
        this.completionRate = completionRate;
    }

    public void setRequiredDelay(Integer requiredDelay) {
        this.requiredDelay = requiredDelay;
    }

    public Double getCompletionRate() {
        return completionRate;
    }

    public void setRequiredDistance(Double requiredDistance) {
        this.requiredDistance = requiredDistance;
    }

    public Double getRequiredDistance() {
        return requiredDistance;
    }

    public void setDelayCompletionRate(Double delayCompletionRate) {
        this.delayCompletionRate = delayCompletionRate;
    }

    public Boolean getReached() {
        return reached;
    }

    public Integer getActualDelay() {
        return actualDelay;
    }

    public Double getDelayCompletionRate() {
        return delayCompletionRate;
    }

    public Integer getRequiredDelay() {
        return requiredDelay;
    }

    public Boolean getDelayReached() {
        return delayReached;
    }
}
