/*
 * Abstract callbacks, one per PlayerController command by name, with events arriving as
 * PlayerEvent objects rather than ints.
 */
package unnamed;

public abstract class PlayerListener {
    public abstract void onStop();

    public abstract void onPlay();

    public abstract void onRelease();

    public abstract void onPause();

    public abstract void onEvent(PlayerEvent playerEvent);

    public abstract void onSeekTo(int i);

    public abstract void onComplete();

    public abstract void onResume();
}
