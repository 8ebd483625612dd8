package exchange;

import analytics.Analytics;

/**
 * The app's instance reference for the API (header X-INSTANCE-REF): the analytics app-instance id
 * once it is known, else "".
 */
public class ExchangeHolder {
    public static final ExchangeHolder exchange = new ExchangeHolder();

    public String getInstanceRef() {
        String id = Analytics.instanceId;
        return id == null ? "" : id;
    }
}
