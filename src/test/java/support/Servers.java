package support;

import android.os.Looper;

import com.android.billingclient.api.StandInStore;
import com.anythink.core.api.StandInAdNetwork;

import java.util.function.BooleanSupplier;

import standin.AccountServer;
import standin.EntryServer;
import standin.GameServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stand-in servers in a clean state, and waiting for answers on the main looper. */
public final class Servers {
    private Servers() {
    }

    /** Starts the three servers (once per JVM) and clears what earlier tests left in them. */
    public static void fresh() throws Exception {
        GameServer.start();
        EntryServer.start();
        AccountServer.start();
        AccountServer.reset();
        EntryServer.reset();
        StandInStore.resetForTests();
        StandInAdNetwork.resetForTests();
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
