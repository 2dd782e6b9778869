package com.eldatec.aars.data;

import android.database.Cursor;

import com.apps.lifecycle.Column;
import com.apps.lifecycle.StringUtils4;

public class ColumnInfo implements Column {
    public final Integer cid;
    public final String name;
    public final String type;
    public final Boolean notNull;
    public final Boolean primaryKey;
    /**
     * Reads only the cursor's current row, so the caller must already have moved it onto a row, as
     * getColumns does with moveToNext.
     */
    public ColumnInfo(Cursor cursor) {
        this.cid = CursorUtils.getIntOrNull(cursor, "cid");
        this.name = CursorUtils.getStringOrNull(cursor, "name");
        this.type = CursorUtils.getStringOrNull(cursor, "type");
        this.notNull = CursorUtils.getBooleanOrNull(cursor, "notnull");
        this.primaryKey = CursorUtils.getBooleanOrNull(cursor, "pk");
    }

    /**
     * @see Column#getName() Column.getName
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        StringBuilder buf = StringUtils4.newBuilder("TableColumn{cid=");
        buf.append(cid);
        buf.append(", name='");
        StringUtils4.appendField(buf, name, '\'', ", type='");
        StringUtils4.appendField(buf, type, '\'', ", notnull=");
        return buf.append(notNull).append(", pk=").append(primaryKey).append('}').toString();
    }
}
