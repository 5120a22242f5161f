package com.calrilia.eartraining.inappbilling.billingdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.purchase.PurchaseDao;
import app.purchase.PurchaseEntry;

@RunWith(RobolectricTestRunner.class)
public class BillingDatabaseTest {

    // Room refuses queries on the main thread
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() throws Exception {
        // Closed on the worker, since Room work stays off the main thread, and awaited before the
        // worker shuts down.
        worker.submit(() -> BillingDatabase.getInstance(RuntimeEnvironment.getApplication()).close()).get();
        worker.shutdown();
        // Clearing the singleton makes the next test open a new database instead of the closed
        // one.
        Field f = BillingDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void purchaseLogAddsNewEntriesAndUpdatesStoredOnes() throws Exception {
        List<PurchaseEntry> entries = worker.submit(() -> {
            PurchaseDao dao = BillingDatabase.getInstance(RuntimeEnvironment.getApplication()).purchaseDao();
            PurchaseEntry entry = new PurchaseEntry();
            entry.sku = "pro";
            entry.purchaseToken = "token-1";
            entry.purchaseTime = 1700000000000L;
            entry.isActive = true;
            dao.insertOrUpdate(entry); // uid 0: a new row
            dao.insertOrUpdate(entry); // again uid 0: a second row

            PurchaseEntry stored = dao.getPurchaseEntries().get(0);
            stored.isActive = false;
            dao.insertOrUpdate(stored); // stored uid: replaces that row
            return dao.getPurchaseEntries();
        }).get();

        // Two rows: both uid-0 inserts added one, and the update with a stored uid replaced a row
        // rather than adding.
        assertEquals(2, entries.size());
        // Rows are told apart by uid rather than by the list order.
        PurchaseEntry first = entries.get(0).uid < entries.get(1).uid ? entries.get(0) : entries.get(1);
        PurchaseEntry second = first == entries.get(0) ? entries.get(1) : entries.get(0);
        assertEquals(Boolean.FALSE, first.isActive);
        assertEquals(Boolean.TRUE, second.isActive);
        assertEquals("token-1", first.purchaseToken);
        assertEquals(Long.valueOf(1700000000000L), first.purchaseTime);
        // isLocal was never set, so the stored column comes back null rather than false.
        assertNull(first.isLocal);
    }
}
