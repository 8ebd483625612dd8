package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.StandIns;
import co.zalderia.app.repository.entities.http.ConfigBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import requester.RequesterFactory;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {
    private HttpRequester requester;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        requester = AcceleratorApplication.getInstance().getAppComponent().i(RequesterFactory.class)
                .create(HttpRequester.class);
    }

    /** The config answer is long: the server signs it off, encrypts and deflates it. */
    @Test
    public void getDecodesAndParsesTheAnswer() {
        List<String> events = new ArrayList<>();
        ConfigBean bean = requester.newObservable(requester.getApi().configUrl(), ConfigBean.class)
                .doOnNext(b -> events.add("next")).doOnCompleted(() -> events.add("completed"))
                .toBlocking().single();
        assertEquals(List.of("next", "completed"), events);
        assertTrue(bean.isSuccess());
        assertEquals(3, bean.getResult().getFreeTimesDaily());
        assertEquals("default", bean.getResult().getPraiseSwitch().get(0).getCountryIso());
    }
}
