/*
 * Describes one media file attached to chats: its extension, a URL to the data and a timestamp,
 * which BaseChatMediaTable stores in base_chat_media. classifyMediaType maps an extension to a
 * numeric media kind without touching any instance state.
 */
package com.eldatec.aars.chatmedia;

import com.apps.lifecycle.EntityListeners;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.LabeledEntity;

import java.net.URL;
import java.sql.Timestamp;

@EntityTable(name = "baseChatMedias")
@EntityListeners(BaseChatMediaDao.class)
public class BaseChatMedia extends LabeledEntity {

    public String ext;
    public URL data;
    public Timestamp datetime;

    // 1: image (also the default), 2: video, 3: audio
    public static int classifyMediaType(String ext) {
        // Matching is exact and case-sensitive, and upper-case forms are listed only for image
        // types. So "mp4" gives 2 but "MP4" falls to the default and gives 1, as does any unknown
        // extension. A null ext throws NullPointerException, because a String switch dereferences
        // its argument.
        switch (ext) {
            case "png":
            case "PNG":
            case "jpeg":
            case "JPEG":
            case "webp":
            case "WEBP":
            case "gif":
            case "GIF":
                return 1;
            case "aac":
            case "amr":
            case "wav":
            case "mpeg":
            case "x-wav":
            case "x-ms-wma":
                return 3;
            case "mp4":
            case "3gp":
            case "3gpp":
            case "avi":
            case "quicktime":
            case "x-msvideo":
                return 2;
            default:
                return 1;
        }
    }

    public URL getData() {
        return data;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setData(URL data) {
        this.data = data;
    }

    public void setDatetime(Timestamp datetime) {
        this.datetime = datetime;
    }

    public Timestamp getDatetime() {
        return datetime;
    }

    public String getExt() {
        return ext;
    }
}
