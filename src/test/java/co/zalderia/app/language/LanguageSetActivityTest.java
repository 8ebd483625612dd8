/*
 * Picks Czech from the language list and follows the restart into MainActivity, checking the
 * stored value, the application's locale and a translated menu label. The choice changes the
 * stored language and the process-wide default Locale, so restore() puts both back after each
 * test.
 */
package co.zalderia.app.language;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.settings.AppCache;
import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.R;
import co.zalderia.app.main.MainActivity;
import co.zalderia.app.main.MainActivityTest;
import co.zalderia.app.util.Language;

@RunWith(RobolectricTestRunner.class)
public class LanguageSetActivityTest {

    /**
     * Taken when the test instance is built, before the test changes the default.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restore() {
        AppCache.configStore.getValue().remove("language");
        Locale.setDefault(before);
    }

    /** Choosing Czech stores it, applies it to the app and restarts the main screen in Czech. */
    @Test
    public void choosingALanguageRestartsTheMainScreenInIt() throws Exception {
        LanguageSetActivity activity = Robolectric.buildActivity(LanguageSetActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_language_list);
        // Rows are looked up by the enum's ordinal, so the wait lasts until the list holds a row
        // at CS's position.
        MainActivityTest.await(() -> list.getChildCount() > Language.CS.ordinal());
        list.getChildAt(Language.CS.ordinal()).findViewById(R.id.fl_language).performClick();

        // The store holds Language.CS's int value, not its ordinal.
        assertEquals(Language.CS.getIntVal(), AppCache.configStore.getValue().decodeInt("language", 0));
        assertEquals("cs", AcceleratorApplication.instance.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("from", 0));
        // Comparing the whole flags value means CLEAR_TOP and no other flag is set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        // MainActivity is built from the intent the language screen started, so its resources must
        // already carry the Czech locale.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("cs", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Jazyk", ((TextView) main.findViewById(R.id.tv_menu_language)).getText().toString());
    }
}
