/*
 * A log entry with a date, label, numeric key, message and alert kind that can be passed through
 * an Android Parcel. The Parcel constructor must read the fields in the same order writeToParcel
 * writes them: date, label, logKey, message, type. The date travels as epoch milliseconds, with -1
 * standing for null.
 */
package com.belritix.designstudiolib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class AlertLog implements Parcelable {

    private Date date;
    private String label;
    private int logKey;
    private String message;
    private AlertLogType type;

    public AlertLog() {
        super();
    }

    public AlertLog(Date date, String label, int logKey, String message,
            AlertLogType type) {
        super();
        this.date = date;
        this.label = label;
        this.logKey = logKey;
        this.message = message;
        this.type = type;
    }

    public AlertLog(Parcel in) {
        long tmpDate = in.readLong();
        // -1 means no date, so a Date exactly 1 ms before the epoch would also come back as null.
        this.date = tmpDate != -1 ? new Date(tmpDate) : null;
        this.label = in.readString();
        this.logKey = in.readInt();
        this.message = in.readString();
        // Read back through readValue with no class loader; writeValue records what kind of value
        // it wrote, so a null type also survives the trip.
        this.type = (AlertLogType) in.readValue(null);
    }

    /**
     * Used by Android to rebuild entries and arrays of entries from a Parcel.
     */
    public static final Creator<AlertLog> CREATOR = new Creator<AlertLog>() {
        @Override
        public AlertLog createFromParcel(Parcel in) {
            return new AlertLog(in);
        }

        @Override
        public AlertLog[] newArray(int size) {
            return new AlertLog[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.date != null ? this.date.getTime() : -1L);
        dest.writeString(label);
        dest.writeInt(this.logKey);
        dest.writeString(this.message);
        dest.writeValue(this.type);
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLogKey() {
        return logKey;
    }

    public void setLogKey(int logKey) {
        this.logKey = logKey;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public AlertLogType getType() {
        return type;
    }

    public void setType(AlertLogType type) {
        this.type = type;
    }

    /**
     * The kinds of alert a log entry can record.
     */
    public enum AlertLogType {
        STATE_CHANGE,
        ALARM_DYNAMIQUE,
        MESSAGE,
        NOTIF,
        ALARM,
        MOBOTIX
    }
}
