// Stand-in for Firebase Remote Config's internal ConfigFetchHandler (Firebase can't be had here;
// the Remote Config stand-in reads its values itself): the members that the library copies in this
// program call.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class ConfigFetchHandler {
    /** The fetch metadata: last fetch status and time. */
    public final ConfigMetadataClient frcMetadata;

    public ConfigFetchHandler(ConfigMetadataClient metadata) {
        this.frcMetadata = metadata;
    }

    /**
     * The fetch that follows the cached configs' task. Nothing newer than the cached configs can be
     * fetched here, so it hands that task on.
     */
    public Task fetchIfCacheExpiredAndNotThrottled(Task cachedFetchConfigsTask, long minimumFetchIntervalInSeconds, Map customFetchHeaders) {
        return cachedFetchConfigsTask;
    }

    /** The waits between throttled fetches, in minutes, doubling each time. */
    public static final int[] BACKOFF_TIME_DURATIONS_IN_MINUTES = {2, 4, 8, 16, 32, 64, 128, 256};

    /** The result of one fetch: its configs. */
    public static class FetchResponse {
        public final ConfigContainer configs;

        public FetchResponse(ConfigContainer configs) {
            this.configs = configs;
        }
    }
}
