/*
 * Checks library classes in two groups that Enclosed runs as separate test classes: Plain with
 * JUnit's default runner, and OnAndroid under Robolectric for the framework objects its tests
 * need. Plain pins down the AppSettingsMessage default instance and the results of its
 * dynamicMethod codes, the modules ComponentBuilder requires and supplies, MapProvider's fresh
 * maps, and PlayerListenerAdapter's forwarding in call order. OnAndroid opens and closes an asset
 * through AssetFileLoader and checks that SettingsResponseHandler writes the reply's JSON into the
 * settings store only when the reply reports success.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(Enclosed.class)
public class LibraryFilesTest {

    public static class Plain {
        @Test
        public void appSettingsMessageAnswersFromItsRegisteredDefault() {
            AppSettingsMessage message = AppSettingsMessage.getDefaultInstance();
            // One default object fills three roles: the entry in defaultInstanceMap keyed by the
            // class, the result of getDefaultInstance, and the instance a new Builder holds.
            assertSame(message, GeneratedMessageBase.defaultInstanceMap.get(AppSettingsMessage.class));
            assertSame(message, new AppSettingsMessage.Builder().defaultInstance);

            // dynamicMethod is dispatched on its first argument, with the other two null here.
            // Code 1 gives a new message, 2 a Builder, 3 a MessageInfo over the default, 4 the
            // default itself, 5 a parser that is the same object on every call, and 6 a byte.
            Object created = message.dynamicMethod(1, null, null);
            assertTrue(created instanceof AppSettingsMessage);
            assertNotSame(message, created);
            assertTrue(message.dynamicMethod(2, null, null) instanceof AppSettingsMessage.Builder);
            assertSame(message, ((GeneratedMessageBase.MessageInfo) message.dynamicMethod(3, null, null)).defaultInstance);
            assertSame(message, message.dynamicMethod(4, null, null));
            Object parser = message.dynamicMethod(5, null, null);
            assertSame(parser, message.dynamicMethod(5, null, null));
            assertSame(message, ((GeneratedMessageBase.ParserImpl<?>) parser).defaultInstance);
            // The expected value is a boxed Byte, so the method must return a Byte; an Integer 1
            // would not be equal.
            assertEquals((byte) 1, message.dynamicMethod(6, null, null));
        }

        @Test
        public void componentBuilderNeedsTheAppAndActivityModules() {
            AppModule appModule = new AppModule();
            ActivityModule activityModule = new ActivityModule();
            ComponentImpl component = (ComponentImpl) new ComponentBuilder().setAppModule(appModule).setActivityModule(activityModule).build();
            assertSame(appModule, component.appModule);
            assertSame(activityModule, component.activityModule);
            assertNotNull(component.networkModule);
            assertNotNull(component.storageModule);
            assertNotNull(component.analyticsModule);

            // Leaving out setActivityModule makes build throw, with the missing module's name in
            // the message.
            IllegalStateException missing = assertThrows(IllegalStateException.class, () -> new ComponentBuilder().setAppModule(appModule).build());
            assertTrue(missing.getMessage().contains("ActivityModule"));
        }

        @Test
        public void mapProviderGivesANewEmptyMapEachTime() {
            MapProvider provider = new MapProvider();
            Object map = provider.get();
            assertEquals(new HashMap<>(), map);
            assertNotSame(map, provider.get());
        }

        @Test
        public void playerListenerAdapterPassesEachCallbackToTheController() {
            List<String> calls = new ArrayList<>();
            // The controller records each call as a string. The listener's callbacks fire in a
            // fixed order and are compared with the exact list, so a callback routed to the wrong
            // method shows up as a mismatch.
            PlayerListener listener = new PlayerListenerAdapter(new PlayerController() {
                public void stop() { calls.add("stop"); }
                public void play() { calls.add("play"); }
                public void release() { calls.add("release"); }
                public void pause() { calls.add("pause"); }
                public void dispatchEvent(int type) { calls.add("event " + type); }
                public void seekTo(int position) { calls.add("seek " + position); }
                public void complete() { calls.add("complete"); }
                public void resume() { calls.add("resume"); }
            });
            listener.onStop();
            listener.onPlay();
            listener.onRelease();
            listener.onPause();
            // The event passed is a lambda that returns 7; the expected entry "event 7" shows that
            // the adapter hands that int to dispatchEvent.
            listener.onEvent(() -> 7);
            listener.onSeekTo(1500);
            listener.onComplete();
            listener.onResume();
            assertEquals(Arrays.asList("stop", "play", "release", "pause", "event 7", "seek 1500", "complete", "resume"), calls);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    public static class OnAndroid {
        // An asset the framework ships: the app itself has no assets folder
        private static final String ASSET = "images/android-logo-mask.png";

        @Test
        public void assetFileLoaderOpensAnAssetAndClosesIt() throws Exception {
            AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
            AssetFileLoader loader = new AssetFileLoader(assets, ASSET);
            ParcelFileDescriptor descriptor = loader.openFileDescriptor(assets, ASSET);
            assertTrue(descriptor.getFileDescriptor().valid());
            loader.close(descriptor);
            // After close, the same FileDescriptor object reports invalid, which shows that close
            // released it.
            assertFalse(descriptor.getFileDescriptor().valid());
        }

        @Test
        public void settingsResponseHandlerStoresOnlyASuccessfulReply() throws Exception {
            AppSettingsStore store = AppSettingsHolder.getInstance().getStore();
            // The store comes from AppSettingsHolder.getInstance(), so its content can outlast one
            // test; seeding it with {} gives the refused reply a known value to leave unchanged.
            store.saveJson("{}");

            // Both replies yield a Task that is already complete. The refused reply carries
            // appSettingsJson too, so only isSuccessful decides whether the JSON is written.
            Task<?> refused = new SettingsResponseHandler().then(new JSONObject().put("isSuccessful", false).put("appSettingsJson", "{\"v\":1}"));
            assertTrue(refused.isComplete());
            assertEquals("{}", store.getJson());

            Task<?> accepted = new SettingsResponseHandler().then(new JSONObject().put("isSuccessful", true).put("appSettingsJson", "{\"v\":2}"));
            assertTrue(accepted.isComplete());
            assertEquals("{\"v\":2}", store.getJson());
        }
    }
}
