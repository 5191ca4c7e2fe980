package com.talrino.mobile.olivegarden.utils;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.talrino.mobile.olivegarden.network.model.BlockedPaymentCode;

/**
 * The app's Room database, built by MobilePayUtils with Room.databaseBuilder under the name
 * "blocked-payment-code". Room loads the implementation AppDatabase_Impl by name.
 */
@Database(entities = {BlockedPaymentCode.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract BlockedPaymentCodeDAO blockedPaymentCodeDAO();
}
