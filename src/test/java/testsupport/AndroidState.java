package testsupport;

import androidx.core.content.FileProvider;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.config.XinydNetwork;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * State that a device keeps for the app's life but that Robolectric gives a new folder each test:
 * FileProvider's cached roots and the SDK's open databases are let go before a test starts, and
 * the SDK's settings point it at the platform stand-in at platformURL (its DNS lookup too).
 */
public class AndroidState {
    public static void reset(String platformURL) {
        System.setProperty(Xinyd.PLATFORM_URL_SETTING, platformURL);
        System.setProperty(XinydNetwork.DNS_RESOLVER_SETTING, platformURL + "resolve");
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
