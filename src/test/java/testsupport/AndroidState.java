package testsupport;

import androidx.core.content.FileProvider;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.config.XinydNetwork;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * State that a device keeps for the app's life but that Robolectric gives a new folder each test:
 * FileProvider's cached roots, the SDK's open databases and the Firebase and Facebook SDKs started
 * for an earlier app are let go before a test starts. Then, as Android does when the app starts
 * (Robolectric leaves it to the test), the manifest's Firebase and Facebook init providers start
 * them, and the SDK's settings point it at the platform stand-in at platformURL (its DNS lookup too).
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
            FirebaseApp.clearInstancesForTest();
            Field facebookStarted = FacebookSdk.class.getDeclaredField("sdkInitialized");
            facebookStarted.setAccessible(true);
            ((AtomicBoolean) facebookStarted.get(null)).set(false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // no Google Play services here: its advertising-id service can't be bound, as on such a device
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.eldero.moemoegirls.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.eldero.moemoegirls.FacebookInitProvider");
    }
}
