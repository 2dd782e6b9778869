/*
 * Synced entity stored in table baseOrgMembers that records one person's membership in an
 * organisation: the organisation code, the member's UUID and name, a remark, a mobile number, an
 * ID card number, and join and leave dates. Every field is public, so accessors are optional and
 * some fields have only a setter.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.RemoteEntity;

import java.sql.Date;
import java.util.UUID;

@EntityTable(name = "baseOrgMembers")
public class BaseOrgMember extends RemoteEntity {
    /**
     * 所属机构
     */
    public String orgCode;

    /**
     * 人员id
     */
    public java.util.UUID memberUuid;

    public String memberName;

    public String remark;

    /**
     * 手机号码
     */
    public String mobile;

    /** 身份证 */
    public String idCard;

    /**
     * 加入时间
     */
    public java.sql.Date joinTime;

    /**
     * 离职时间
     */
    public java.sql.Date leaveTime;

    /**
     * Dates use java.sql.Date, which carries a calendar day rather than a time of day, so the
     * setters below take the java.sql.Date imported at the top.
     */
    public java.sql.Date getLeaveTime() {
        return leaveTime;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setLeaveTime(Date leaveTime) {
        this.leaveTime = leaveTime;
    }

    public void setMemberUuid(UUID memberUuid) {
        this.memberUuid = memberUuid;
    }

    public java.sql.Date getJoinTime() {
        return joinTime;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setJoinTime(Date joinTime) {
        this.joinTime = joinTime;
    }

    public UUID getMemberUuid() {
        return memberUuid;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOrgCode() {
        return orgCode;
    }
}
