package app.channel;

import static org.junit.Assert.assertEquals;

import app.nettest.CacheStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {

    /** A channel id kept as text (the store's text form, as the mid file is written) reads back. */
    @Test
    public void aChannelIdKeptAsTextReadsBack() throws Exception {
        CacheStore store = CacheStore.getInstance();
        File file = new File(CacheStore.cacheDir, "channel_id.dct");
        Files.write(file.toPath(), store.encode("2002").getBytes(StandardCharsets.UTF_8));
        try {
            assertEquals("2002", new ChannelManager().getChannelId());
        } finally {
            // the store's folder outlives the test (other tests read the saved channel)
            file.delete();
        }
    }
}
