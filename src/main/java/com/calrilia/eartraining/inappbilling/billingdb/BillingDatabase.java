/*
 * Room database for purchase records, reached through one lazily built process-wide instance that
 * hands out the PurchaseDao.
 */
package com.calrilia.eartraining.inappbilling.billingdb;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.purchase.PurchaseDao;

public abstract class BillingDatabase extends RoomDatabase {

    private static BillingDatabase instance = null;

    public static BillingDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (BillingDatabase.class) {
                // Rechecked under the lock so racing threads build only one database; the
                // application context keeps no activity alive.
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), BillingDatabase.class,
                            "billing-db").build();
                }
            }
        }
        return instance;
    }

    public abstract PurchaseDao purchaseDao();

}
