/*
 * Alert notice record that adds a text content and a boolean choose flag to the fields inherited
 * from UserEntity, exposed both as public fields and as accessors.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.UserEntity;

@EntityTable(name = "alertNotices")
public class AlertNotice extends UserEntity {
    public String content;
    public boolean choose;

    public void setContent(String content) {
        this.content = content;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public boolean isChoose() {
        return choose;
    }

    public String getContent() {
        return content;
    }
}
