package com.apps.lifecycle;

/**
 * Phase of a sync, with transitions between the upload and download states.
 * */
public enum SyncStatus {
    UNKNOWN,
    SYNC,
    SYNCING,
    SYNCED,
    DOWNLOAD,
    DOWNLOADING,
    DOWNLOADED,
    UPLOAD,
    UPLOADING,
    UPLOADED;


    /**
     * Only UNKNOWN reaches the default. Example: DOWNLOADED gives UPLOAD, DOWNLOADING gives
     * UPLOADED, and SYNCING gives UPLOADING.
     */
    public SyncStatus toUploadState() {

        switch(this) {
            default:
                return UNKNOWN;
            case SYNC:
            case UPLOAD:
            case DOWNLOADED:
                return UPLOAD;
            case SYNCED:
            case UPLOADED:
            case DOWNLOADING:
                return UPLOADED;
            case DOWNLOAD:
            case SYNCING:
            case UPLOADING:
                return UPLOADING;
        }
    }

    /**
     * Mirror of toUploadState; e.g. UPLOADED gives DOWNLOAD, UPLOADING gives DOWNLOADED, and
     * UPLOAD gives DOWNLOADING.
     */
    public SyncStatus toDownloadState() {
        switch(this) {
            default:
                return UNKNOWN;
            case SYNC:
            case UPLOADED:
            case DOWNLOAD:
                return DOWNLOAD;
            case SYNCED:
            case UPLOADING:
            case DOWNLOADED:
                return DOWNLOADED;
            case SYNCING:
            case UPLOAD:
            case DOWNLOADING:
                return DOWNLOADING;
        }
    }

    /**
     * Every constant has a case, so no non-null status reaches default, and a null status throws
     * NullPointerException at the switch. Example: this DOWNLOAD with status UPLOAD finds DOWNLOAD
     * as its download half and returns SYNC. Example: this UPLOADING with status DOWNLOAD finds
     * UPLOADING as its upload half and returns UPLOADING. Example: this SYNC with status
     * DOWNLOADED finds UPLOAD and returns UPLOAD.
     */
    public SyncStatus transition(SyncStatus status) {
        switch(status) {
            case SYNC:
            case SYNCING:
                return status;
            case SYNCED:
                return status;
            case UPLOAD:
                switch(this.toDownloadState()){
                    case DOWNLOAD:
                        return SyncStatus.SYNC;
                    case DOWNLOADING:
                        return SyncStatus.DOWNLOADING;
                    default:
                        return SyncStatus.UPLOAD;
                }
            case UPLOADING:
                switch(this.toDownloadState()){
                    case DOWNLOAD:
                        return SyncStatus.UPLOADING;
                    case DOWNLOADING:
                        return SyncStatus.SYNCING;
                    default:
                        return SyncStatus.DOWNLOADED;
                }
            case UPLOADED:
                switch(this.toDownloadState()){
                    case DOWNLOAD:
                        return SyncStatus.DOWNLOAD;
                    case DOWNLOADING:
                        return SyncStatus.UPLOADED;
                    default:
                        return SyncStatus.SYNCED;
                }
            case DOWNLOAD:
                switch(this.toUploadState()){
                    case UPLOAD:
                        return SyncStatus.SYNC;
                    case UPLOADING:
                        return SyncStatus.UPLOADING;
                    default:
                        return SyncStatus.DOWNLOAD;
                }
            case DOWNLOADING:
                switch(this.toUploadState()){
                    case UPLOAD:
                        return SyncStatus.DOWNLOADING;
                    case UPLOADING:
                        return SyncStatus.SYNCING;
                    default:
                        return SyncStatus.UPLOADED;
                }
            case DOWNLOADED:
                switch(this.toUploadState()){
                    case UPLOAD:
                        return SyncStatus.UPLOAD;
                    case UPLOADING:
                        return SyncStatus.DOWNLOADED;
                    default:
                        return SyncStatus.SYNCED;
                }
            case UNKNOWN:
                return this;
            default:
                return SyncStatus.UNKNOWN;
        }
    }
}
