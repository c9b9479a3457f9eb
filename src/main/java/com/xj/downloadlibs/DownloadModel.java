/*
 * Carries a track's sourceId and url through a Parcel, as AIDL calls do. writeToParcel writes the
 * two strings in that order, and the Parcel constructor, reached through CREATOR, reads them back
 * in the same order. Any new field must therefore be added to both at the same position.
 */
package com.xj.downloadlibs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * function:a track sent over AIDL: its sourceId and the url that the player plays
 */
public class DownloadModel implements Parcelable {
    private String sourceId;
    private String url;

    public DownloadModel() {
    }

    protected DownloadModel(Parcel in) {
        sourceId = in.readString();
        url = in.readString();
    }

    public static final Creator<DownloadModel> CREATOR = new Creator<DownloadModel>() {
        @Override
        public DownloadModel createFromParcel(Parcel in) {
            return new DownloadModel(in);
        }

        @Override
        public DownloadModel[] newArray(int size) {
            return new DownloadModel[size];
        }
    };

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sourceId);
        dest.writeString(url);
    }
}
