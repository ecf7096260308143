// Part of the Android host stand-in: a bind to one of the app's services reaches the real
// service's binder (Robolectric alone records the bind and connects nothing).
package stubs.host;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

@Implements(value = Instrumentation.class, isInAndroidSdk = false)
public class HostInstrumentationShadow extends ShadowInstrumentation {

    @Override
    protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
        ServiceConnectionDataWrapper given = super.getServiceConnectionDataWrapper(intent);
        ComponentName name = given.binderForBindService == null ? AndroidHost.component(intent) : null;
        if (name == null) {
            return given;
        }
        IBinder binder = AndroidHost.bind(intent);
        return new ServiceConnectionDataWrapper(name, binder);
    }
}
