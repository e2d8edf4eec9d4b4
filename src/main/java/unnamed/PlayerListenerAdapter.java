/*
 * Forwards each PlayerListener callback to the matching PlayerController method, one to one. The
 * only state it holds is the controller passed in at construction.
 */
package unnamed;

public final class PlayerListenerAdapter extends PlayerListener {
    public final PlayerController playerController;

    public PlayerListenerAdapter(PlayerController playerController) {
        this.playerController = playerController;
    }

    @Override
    public final void onStop() {
        this.playerController.stop();
    }

    @Override
    public final void onPlay() {
        this.playerController.play();
    }

    @Override
    public final void onRelease() {
        this.playerController.release();
    }

    @Override
    public final void onPause() {
        this.playerController.pause();
    }

    @Override
    public final void onEvent(PlayerEvent playerEvent) {
        // Only the event's type reaches the controller.
        this.playerController.dispatchEvent(playerEvent.getType());
    }

    @Override
    public final void onSeekTo(int i) {
        // The seek position is passed through unchanged, with no conversion or bounds check.
        this.playerController.seekTo(i);
    }

    @Override
    public final void onComplete() {
        this.playerController.complete();
    }

    @Override
    public final void onResume() {
        this.playerController.resume();
    }
}
