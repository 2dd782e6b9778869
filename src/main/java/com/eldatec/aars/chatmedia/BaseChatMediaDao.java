/*
 * Entity listener for BaseChatMedia that adds nothing to the generic sync listener beyond binding
 * it to that type.
 */
package com.eldatec.aars.chatmedia;

import com.apps.lifecycle.AbstractEntitySyncListener;

public class BaseChatMediaDao extends AbstractEntitySyncListener<BaseChatMedia> {

    public BaseChatMediaDao() {
        super(BaseChatMedia.class);
    }

}
