/*
 * A RemoteEntity that maps to the "baseOrgs" table. It holds several text fields and a JTS polygon
 * outline, has getters and setters for some of those fields, and has a toString that prints every
 * field.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntityTable;
import org.locationtech.jts.geom.Polygon;
import com.apps.lifecycle.RemoteEntity;

/**
 * 基层组织
 */
@EntityTable(name = "baseOrgs")
public class BaseOrg extends RemoteEntity {
    public String weather;//天气
    public String label;
    public String code;
    public String face;
    //多边形
    public Polygon theGeom;
    public String comments;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getWeather() {
        return weather;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    @Override
    public String toString() {
        // theGeom is printed through the polygon's own toString, so a large outline makes a long
        // string, and a null field prints as "null".
        return "BaseOrg{" +
                "face='" + face + '\'' +
                ", code='" + code + '\'' +
                ", label='" + label + '\'' +
                ", weather='" + weather + '\'' +
                ", theGeom=" + theGeom +
                ", comments='" + comments + '\'' +
                '}';
    }
}
