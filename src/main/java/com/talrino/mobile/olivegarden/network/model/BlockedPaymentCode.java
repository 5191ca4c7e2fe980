package com.talrino.mobile.olivegarden.network.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room row counting failed payments made with one mobile pay code. errorTime is the time of the
 * last failure in milliseconds; rows older than a day are purged by MobilePayUtils.
 */
@Entity
public class BlockedPaymentCode {

    /**
     * 0 lets Room assign the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public int codeId;

    @ColumnInfo(name = "code")
    public String code;

    @ColumnInfo(name = "error_count")
    public int errorCount;

    @ColumnInfo(name = "error_time")
    public long errorTime;
}
