// Stands in for the Android system's part (the host) under Robolectric: it starts the app as the
// launcher would, runs the services that the app starts or binds, starts the app's own activities
// that it asks for, and answers the system screens that it starts for a result (the capture
// consent, the overlay setting) as the system would.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public final class AndroidHost {
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Map<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<>();
    /**
     * What the system answers to an activity started for a result, by the intent's action. A
     * test may put its own answer (a refusal, say) before the app asks.
     */
    public static final Map<String, Function<Intent, Instrumentation.ActivityResult>> answers = new HashMap<>();

    private AndroidHost() {
    }

    /**
     * The Application has run (Robolectric creates the manifest's Application); this launches the
     * manifest's launcher activity (create, start, resume) and runs what it asked for.
     */
    public static Activity start() {
        services.clear();
        activities.clear();
        answers.clear();
        Application app = RuntimeEnvironment.getApplication();
        stubs.audio.PlaybackAudio.install();
        // The capture consent (the system screen that createScreenCaptureIntent names): the user
        // allows it, and the system hands back a projection.
        answers.put(((MediaProjectionManager) app.getSystemService(Application.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent().getComponent().getClassName(), intent -> new Instrumentation.ActivityResult(
                Activity.RESULT_OK, stubs.screen.ProjectionStandIn.consentResult()));
        // The overlay setting: the user allows drawing over other apps.
        answers.put(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent -> {
            ShadowSettings.setCanDrawOverlays(true);
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, null);
        });
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(launch);
        runPending();
        return activity;
    }

    /**
     * Runs, until nothing is left, the main looper's tasks, the services that were started, and
     * the activities that were started, answering those that the system would.
     */
    public static void runPending() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        boolean more = true;
        while (more) {
            more = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent service;
            while ((service = shadowApp.getNextStartedService()) != null) {
                more = true;
                ServiceController<? extends Service> controller = service(service);
                if (controller != null) {
                    controller.withIntent(service).startCommand(0, 1);
                }
            }
            more |= answer();
        }
    }

    /**
     * The running activity of that class, if the app started one.
     */
    public static <T extends Activity> T activity(Class<T> cls) {
        ActivityController<? extends Activity> controller = activities.get(cls.getName());
        return controller == null ? null : cls.cast(controller.get());
    }

    /**
     * The binder that the manifest's service for this intent hands out, creating the service on
     * the first bind; null when no service of the app answers the intent.
     */
    static IBinder bind(Intent intent) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // A bind from another thread: the service is made on the main thread, which the test
            // keeps running (runPending), as the system would answer it there.
            FutureTask<IBinder> onMain = new FutureTask<>(() -> bind(intent));
            new Handler(Looper.getMainLooper()).post(onMain);
            try {
                return onMain.get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException("the main thread did not answer the bind", e);
            }
        }
        ServiceController<? extends Service> controller = service(intent);
        return controller == null ? null : controller.get().onBind(intent);
    }

    static ComponentName component(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    @SuppressWarnings("unchecked")
    private static synchronized ServiceController<? extends Service> service(Intent intent) {
        ComponentName name = component(intent);
        if (name == null) {
            return null;
        }
        ServiceController<? extends Service> controller = services.get(name.getClassName());
        if (controller == null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name.getClassName());
                controller = Robolectric.buildService(cls, intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name.getClassName(), controller);
        }
        return controller;
    }

    /**
     * Handles the next activity that the app started: one of the app's own is launched (or
     * brought to the front with the new intent); a system screen started for a result gets its
     * answer, delivered to the app's top activity, which asked for it. True when there was one.
     */
    private static boolean answer() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return false;
        }
        Activity top = null;
        for (ActivityController<? extends Activity> controller : activities.values()) {
            if (!controller.get().isFinishing()) {
                top = controller.get();
            }
        }
        ShadowActivity.IntentForResult forResult = top == null ? null : shadowOf(top).peekNextStartedActivityForResult();
        if (forResult != null && forResult.intent.filterEquals(intent)) {
            shadowOf(top).getNextStartedActivityForResult();
        } else {
            forResult = null;
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        ActivityInfo own = info != null && info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())
                ? info.activityInfo : null;
        if (own != null) {
            ActivityController<? extends Activity> running = activities.get(own.name);
            if (running != null && !running.get().isFinishing()) {
                running.newIntent(intent);
            } else {
                launch(intent.setComponent(new ComponentName(own.packageName, own.name)));
            }
        } else if (forResult != null) {
            String key = intent.getAction() != null ? intent.getAction()
                    : intent.getComponent() != null ? intent.getComponent().getClassName() : "";
            Function<Intent, Instrumentation.ActivityResult> answer = answers.get(key);
            if (answer == null && intent.getComponent() != null) {
                answer = answers.get(intent.getComponent().getPackageName());
            }
            if (answer != null) {
                Instrumentation.ActivityResult result = answer.apply(intent);
                // The asking activity is paused under the system screen and resumes after its result.
                ActivityController<? extends Activity> asking = activities.get(top.getClass().getName());
                asking.pause();
                shadowOf(top).receiveResult(intent, result.getResultCode(), result.getResultData());
                asking.resume();
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            activities.put(cls.getName(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
