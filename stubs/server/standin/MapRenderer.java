/*
 * Stands in for Google's map renderer (the maps module of Google Play services), which Robolectric
 * does not have, so a MapFragment never hands out its GoogleMap: a GoogleMap whose camera goes
 * where the app moves it and tells the app's camera listener, as a drawn map does. Also stands in
 * for the platform's geocoder service, which is not here either: as on a device without it,
 * Geocoder throws IOException (Robolectric's would find nothing), and the app asks the HTTP
 * geocoder.
 */
package standin;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzl;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.BiFunction;

public final class MapRenderer {

    public final GoogleMap map;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private zzl cameraListener;

    public MapRenderer() {
        // Camera updates carry their target (a LatLng or a CameraPosition) as is.
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (method, args) -> ObjectWrapper.wrap(args[0])));
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, this::mapCall));
    }

    /** Moves the camera to the target and tells the app's camera listener. */
    private void moveTo(LatLng target) {
        camera = new CameraPosition(target, camera.zoom, 0, 0);
        try {
            if (cameraListener != null) cameraListener.onCameraChange(camera);
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object mapCall(Method method, Object[] args) {
        switch (method.getName()) {
            case "getCameraPosition":
                return camera;
            case "getUiSettings":
                return proxy(IUiSettingsDelegate.class, (uiMethod, uiArgs) -> null);
            case "setOnCameraChangeListener":
                cameraListener = (zzl) args[0];
                return null;
            case "moveCamera":
            case "animateCamera":
                Object target = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                moveTo(target instanceof CameraPosition ? ((CameraPosition) target).target : (LatLng) target);
                return null;
            default:
                return null;
        }
    }

    /** An implementation of the interface whose calls go to calls; unanswered primitives are 0/false. */
    private static <T> T proxy(Class<T> type, BiFunction<Method, Object[], Object> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            Object result = calls.apply(method, args);
            return result == null && method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                    ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : result;
        }));
    }

    /** Geocoder with no geocoder service behind it (for Robolectric's Config shadows). */
    @Implements(Geocoder.class)
    public static class NoGeocoderService {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            throw new IOException("Service not Available");
        }
    }
}
