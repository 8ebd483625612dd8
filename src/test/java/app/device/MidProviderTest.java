/*
 * Checks how the device mid is made and kept: with its file deleted and the cached value cleared,
 * MidProvider makes a new 32-digit hex mid, writes it to the shared config file and returns the
 * same value after the cache is cleared again. The test then sends a ticket request and checks
 * that the API server recorded a user with that mid and that the channel reads 1000.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.channel.ChannelManager;
import app.net.HttpRequester;
import app.settings.AppCache;
import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.StandIns;
import co.zalderia.app.net.HttpClientManager;
import co.zalderia.app.repository.entities.http.TicketRsp;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import requester.RequesterFactory;
import storage.PathProvider;

@RunWith(RobolectricTestRunner.class)
public class MidProviderTest {

    /** The mid is made once through ToolKit, kept in its file and read back from it; requests carry it and the channel. */
    @Test
    public void theMidIsMadeOnceAndKeptInItsFile() throws Exception {
        AcceleratorApplication app = AcceleratorApplication.instance;
        File file = new File(PathProvider.getSharedConfigDir(), "accelerator_mid.dat");
        // as in a new process on a new device
        file.delete();
        MidProvider.cachedMid = null;
        HttpClientManager.pcId.set("notxcid");
        String mid = MidProvider.getMid(app);
        assertTrue(mid.matches("[0-9a-f]{32}") && !mid.equals("00000000000000000000000000000000"));
        assertTrue(file.exists());
        // Clearing the cache again forces the second call to read the file, so an equal value
        // shows the mid was kept there and not made anew.
        MidProvider.cachedMid = null;
        assertEquals(mid, MidProvider.getMid(app));

        StandIns.start();
        AppCache.userStore.getValue().remove("user");
        HttpRequester requester = app.getAppComponent().i(RequesterFactory.class).create(HttpRequester.class);
        // The blocking single() waits for the ticket answer, so the server's user list is complete
        // when the next line checks it.
        requester.newObservable(requester.getApi().ticketUrl("-1"), TicketRsp.class).toBlocking().single();
        assertTrue(StandIns.api.users.stream().anyMatch(user -> mid.equals(user.mid)));
        assertEquals("1000", ChannelManager.getInstance().getChannel());
    }
}
