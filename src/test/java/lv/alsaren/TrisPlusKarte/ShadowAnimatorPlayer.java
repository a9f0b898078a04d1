package lv.alsaren.TrisPlusKarte;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** SpotsDialog's endless animation would keep the paused looper busy forever: it does nothing here. */
@Implements(className = "dmax.dialog.AnimatorPlayer")
public class ShadowAnimatorPlayer {
    @Implementation
    protected void play() {
    }

    @Implementation
    protected void stop() {
    }
}
