// Stand-in for mediarouter-v7's MediaRouter: no media route (cast device) is ever found.
package android.support.v7.media;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public final class MediaRouter {
    private static final MediaRouter instance = new MediaRouter();

    private MediaRouter() {
    }

    public static MediaRouter getInstance(Context context) {
        return instance;
    }

    public List<RouteInfo> getRoutes() {
        return Collections.emptyList();
    }

    public static class RouteInfo {
        private RouteInfo() {
        }
    }
}
