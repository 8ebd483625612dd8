package traffic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import app.core.AppDataStore;
import app.nettest.SystemUtil;

import co.zalderia.app.R;
import co.zalderia.app.login.AccountInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The daily quota on the account screen: 1 GiB a day in Iran (the country the stats code stores). */
@RunWith(RobolectricTestRunner.class)
public class TrafficQuotaTest {

    @Test
    public void iranianClientsSeeOneGibibyteADay() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("ir");
        SystemUtil.countryIso = ""; // not looked up yet in this process
        SystemUtil.getCountryIso();
        AppDataStore.INSTANCE.getSettingStorage().remove("traffic_day_entry"); // a new day's quota

        AccountInfoActivity activity = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();

        assertEquals(app.getString(R.string.account_remaining, "1.00 GB"),
                ((TextView) activity.findViewById(R.id.tv_account_remaining)).getText().toString());
    }
}
