package com.talrino.mobile.olivegarden.utils;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.talrino.mobile.olivegarden.network.model.BlockedPaymentCode;

import java.util.List;

/**
 * Access to the mobile pay codes that failed payment (see MobilePayUtils).
 */
@Dao
public interface BlockedPaymentCodeDAO {

    @Query("SELECT * FROM blockedPaymentCode")
    List<BlockedPaymentCode> getAll();

    @Query("SELECT * FROM blockedPaymentCode WHERE code = :code  LIMIT 1")
    BlockedPaymentCode loadByCode(String code);

    @Insert
    void insert(BlockedPaymentCode blockedPaymentCode);

    @Update
    int update(BlockedPaymentCode blockedPaymentCode);

    /**
     * Deletes the codes whose last failure is at or before currentTime (milliseconds).
     */
    @Query("DELETE FROM blockedPaymentCode WHERE error_time <= :currentTime")
    void deleteExpiredCode(long currentTime);
}
