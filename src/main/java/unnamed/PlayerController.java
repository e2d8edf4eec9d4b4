/*
 * Declares the playback commands a controller accepts, with seeks and events given as ints.
 */
package unnamed;

public interface PlayerController {
    void stop();

    void play();

    void release();

    void pause();

    void dispatchEvent(int type);

    void seekTo(int position);

    void complete();

    void resume();
}
