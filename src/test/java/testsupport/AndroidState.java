package testsupport;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * State that a device keeps for the app's life but that Robolectric gives a new folder each test:
 * FileProvider's cached roots and the SDK's open databases are let go before a test starts.
 */
public class AndroidState {
    public static void reset() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            Field databases = Class.forName("com.bravalio.platform.android.database.XinydDatabase").getDeclaredField("helpers");
            databases.setAccessible(true);
            ((Map<?, ?>) databases.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
