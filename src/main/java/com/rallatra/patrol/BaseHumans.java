/*
 * Holds one synced record of personal and organisational details, stored in the entity table named
 * baseHumans by its annotation and built on RemoteEntity. Its fields are public, and the getters
 * and setters read or assign them directly, with no checks or copying.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.LabeledSyncItem;
import com.apps.lifecycle.RemoteEntity;

import java.sql.Date;
import java.util.List;
import java.util.UUID;

@EntityTable(name = "baseHumans")
public class BaseHumans extends RemoteEntity implements LabeledSyncItem {
    public String address;
    public String department;
    /**
     * Typed as java.sql.Date; setBirthday and getBirthday pass the same reference through
     * unchanged, and null is accepted.
     */
    public Date birthday;
    public String phone;
    public String remark;
    public String idNumber;
    public String code;
    public String position;
    public String contact;
    public String unit;
    /**
     * setMembers keeps the caller's list object itself, so later changes to that list show through
     * getMembers.
     */
    public List<UUID> members;

    /**
     * Has no accessor methods; it is read and written only as a public field.
     */
    public String note;
    /**
     * Nothing here generates an id, so this stays null until setUuid or a direct field write
     * assigns it.
     */
    public UUID uuid;
    public String label;


    public String getUnit(){return unit;}

    public void setUnit(String unit) {
        this.unit = unit;
    }


    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setMembers(List<UUID> members) {
        this.members = members;
    }

    public void setUuid(UUID id){
        uuid = id;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setDepartment(String value) {
        this.department = value;
    }

    public String getDepartment() {
        return department;
    }

    public void setPhone(String value) {
        this.phone = value;
    }

    public String getPhone() {
        return phone;
    }

    public void setAddress(String value) {
        this.address = value;
    }

    public String getAddress() {
        return address;
    }

    public void setContact(String value) {
        this.contact = value;
    }

    public String getContact() {
        return contact;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public String getCode() {
        return code;
    }

    public void setPosition(String value) {
        this.position = value;
    }

    public String getPosition() {
        return position;
    }

    /**
     * Overrides LabeledSyncItem's getLabel and returns the label field unchanged, null if it was
     * never set.
     */
    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public List<UUID> getMembers() {
        return members;
    }

    public void setIdNumber(String value) {
        this.idNumber = value;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setRemark(String value) {
        this.remark = value;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getRemark() {
        return remark;
    }
}
