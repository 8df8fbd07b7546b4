// Stand-in for mediarouter-v7's MediaRouteSelector (a type only).
package android.support.v7.media;

public final class MediaRouteSelector {
    private MediaRouteSelector() {
    }
}
