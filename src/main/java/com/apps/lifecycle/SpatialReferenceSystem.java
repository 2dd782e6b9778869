/*
 * Entity that holds one row of a spatial reference system table: its srid, authority name and
 * code, display name, and the proj4 and WKT-style definition texts. setRefSysName also splits the
 * display name into a first and second part around a slash. The srid doubles as the entity id
 * through setId and getId. Migration leaves the stored version unchanged.
 */
package com.apps.lifecycle;

@EntityTable(name = SpatialReferenceSystemTable.NAME)
public class SpatialReferenceSystem implements Identifiable {
    public Integer srid;
    public String authName; //权限名称
    public Integer authSrid;
    public String refSysName;
    public String proj4text;
    public String srtext;
    public String refSysNameFirst;
    public String refSysNameSecond;

    /**
     * Does nothing; the es value is not stored, and getEs always returns null.
     */
    @Override
    public void setEs(Integer id) {

    }

    /**
     * Narrows the long id to int, so ids outside the int range do not come back unchanged from
     * getId.
     */
    @Override
    public void setId(Long id) {
        srid = id.intValue();
    }

    @Override
    public Integer getEs() {
        return null;
    }

    public String getAuthName() {
        return authName;
    }

    public void setAuthSrid(Integer authSrid) {
        this.authSrid = authSrid;
    }

    public void setAuthName(String authName) {
        this.authName = authName;
    }

    public Integer getAuthSrid() {

        return authSrid;
    }

    public void setSrid(Integer srid) {
        this.srid = srid;
    }

    public void setProj4text(String proj4text) {
        this.proj4text = proj4text;
    }

    public String getProj4text() {

        return proj4text;
    }

    /**
     * Keeps the full name and derives two trimmed parts. For "WGS 84 / UTM zone 50N", first is
     * "WGS 84" and second is "UTM zone 50N". With no slash, both parts are the whole trimmed name.
     * With "a/b/c", the parts are "a" and "b", and "c" is dropped.
     */
    public void setRefSysName(String refSys_name) {
        this.refSysName = refSys_name;
        String []ss = refSys_name.split("/");
        if(ss.length>=2){
            this.refSysNameFirst = ss[0].trim();
            refSys_name = ss[1];
        }else {
            this.refSysNameFirst = refSys_name.trim();
        }
        this.refSysNameSecond = refSys_name.trim();


    }

    public String getRefSysName() {

        return refSysName;
    }

    public void setRefSysNameFirst(String refSysNameFirst) {
        this.refSysNameFirst = refSysNameFirst;
    }

    public String getRefSysNameFirst() {
        return refSysNameFirst;
    }

    public void setRefSysNameSecond(String refSysNameSecond) {
        this.refSysNameSecond = refSysNameSecond;
    }

    public String getRefSysNameSecond() {
        return refSysNameSecond;
    }

    public void setSrtext(String srtext) {
        this.srtext = srtext;
    }

    public Integer getSrid() {
        return srid;
    }

    /**
     * Unboxes srid, so srid must be set before the id is read.
     */
    @Override
    public Long getId() {
        return (long) srid;
    }

    public String getSrtext() {

        return srtext;
    }

    @Override
    public String toString() {
        return "SRSystem{" +
                "srid=" + srid +
                ", ref_sys_name_first='" + refSysNameFirst + '\'' +
                ", ref_sys_name_second='" + refSysNameSecond + '\'' +
                ", ref_sys_name='" + refSysName + '\'' +
                ", srtext='" + srtext + '\'' +
                '}';
    }

    /**
     * Returns oldVersion unchanged, so no data conversion happens between versions.
     */
    @Override
    public int migrate(EntityStore<? extends Identifiable> entityStore, int oldVersion, int newVersion) {
        return oldVersion;
    }
}
