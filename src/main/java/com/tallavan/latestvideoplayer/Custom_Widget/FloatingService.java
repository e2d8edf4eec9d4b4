/*
 * Plays a video with ExoPlayer inside a draggable window drawn over other apps, and records how
 * far the user watched. onCreate builds the overlay window and its drag and tap handling;
 * onStartCommand reads the video path and start offset from the intent, finds the child views,
 * then starts playback and wires the buttons. The player, seek bars and window layout are shared
 * through fields, so views must be looked up before startPlayback and the listener setup run.
 * Closing or returning to the full-screen activity saves a history entry first and then stops the
 * service, whose onDestroy removes the window and releases the player.
 */
package com.tallavan.latestvideoplayer.Custom_Widget;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tallavan.latestvideoplayer.MyAppActivity.VideoPlayActivity;
import com.tallavan.latestvideoplayer.R;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.util.Calendar;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import unnamed.PlayerPreferences;
import unnamed.VideoItem;
import unnamed.HistoryDatabase;

public class FloatingService extends Service {

    /**
     * Static, so the value outlives this service instance; the back button sets it to true just
     * before handing playback back to VideoPlayActivity.
     */
    public static boolean returnToActivity;
    public AudioManager audioManager;
    public View floatingView;
    public FrameLayout floatingFrame;
    public PlayerView playerView;
    public String videoUrl;
    public SimpleExoPlayer player;
    public TrackSelector trackSelector;
    public ImageView backButton, closeButton, pauseButton, playButton, screenSizeButton;
    public LinearLayout volumeLayout;
    public RelativeLayout rootContainer, controlLayout;
    /**
     * Offset in milliseconds that playback seeks to after preparing, taken from the
     * "video_duration" intent extra.
     */
    public long startPosition;
    public TextView nameText;
    public SeekBar seekBar, volumeSeekBar;
    /**
     * viewWidth is the collapsed window width in pixels, restored when leaving full-width mode;
     * videoPosition is passed through unchanged to VideoPlayActivity; currentVolume is the
     * STREAM_MUSIC index read at setup.
     */
    public int viewWidth, watchedPercent, videoPosition, currentVolume;
    /**
     * Wall-clock milliseconds of the last ACTION_DOWN, used to tell a tap from a drag.
     */
    public long touchStartTime;
    public DataSource.Factory dataSourceFactory;
    public HistoryDatabase historyDatabase;
    /**
     * True while the window spans the full screen width; also decides whether a tap shows or hides
     * the volume bar.
     */
    public boolean isExpanded;
    public PlayerPreferences playerPreferences;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    // Moves the seek bar along with playback once per second while playing
    public Runnable progressRunnable = new Runnable() {
        // The runnable reposts itself only while playWhenReady is true, so pausing ends the loop;
        // a later STATE_READY event in the player listener posts it again.
        public void run() {
            try {
                if (player != null) {
                    if (seekBar != null && null != player) {
                        if (player.getPlayWhenReady()) {
                            // Seek bar units are milliseconds, because its max is set to the
                            // player duration in onPlayerStateChanged.
                            seekBar.setProgress((int) player.getCurrentPosition());
                        }
                    }
                    if (player.getPlayWhenReady()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Relies on dataSourceFactory already being set by startPlayback. A progressive source reads
     * one media file, and DefaultExtractorsFactory picks the container parser from the stream
     * content.
     */
    public final MediaSource buildMediaSource(Uri uri) {
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        factory.setExtractorsFactory(new DefaultExtractorsFactory());
        return factory.createMediaSource(uri);
    }


    /**
     * Started, not bound, so binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        try {
            init();
            readScreenMetrics();
            // Marks the overlay as running in preferences; onDestroy clears it again.
            playerPreferences.setFloatingActive(true);

            floatingView = LayoutInflater.from(this).inflate(R.layout.floating_service_layout, null);
            // TYPE_APPLICATION_OVERLAY draws above other apps and needs the draw-over-apps
            // permission; FLAG_NOT_FOCUSABLE leaves key input to the windows underneath.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // With TOP|LEFT gravity, x and y are plain pixel offsets from the top-left corner,
            // which lets the drag code add raw finger deltas to them directly.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = 0;
            layoutParams.y = 100;

            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.addView(floatingView, layoutParams);
            }

            // Drags the window around; a short tap toggles the controls
            floatingView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
                public float touchX, touchY;
                public int startX, startY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            // Raw coordinates are screen-relative, so they stay consistent while
                            // the window itself moves under the finger.
                            touchX = event.getRawX();
                            touchY = event.getRawY();
                            touchStartTime = Calendar.getInstance().getTimeInMillis();
                            startX = layoutParams.x;
                            startY = layoutParams.y;
                            return true;

                        case MotionEvent.ACTION_MOVE:
                            // New position is the window position at touch-down plus the finger's
                            // travel. Example: down at (200,300) with the window at (0,100), then
                            // a move to (260,280) gives x=60, y=80.
                            int x = startX + (int) (event.getRawX() - touchX);
                            int y = startY + (int) (event.getRawY() - touchY);
                            layoutParams.x = x;
                            layoutParams.y = y;
                            windowManager.updateViewLayout(floatingView, layoutParams);
                            return true;

                        case MotionEvent.ACTION_UP:
                            long end = Calendar.getInstance().getTimeInMillis();
                            // A press under 150 ms counts as a tap and toggles the controls;
                            // longer presses are only drags. The volume bar follows the controls
                            // only in expanded mode, since collapsed mode keeps it hidden.
                            if (end - touchStartTime < 150) {
                                if (isControlVisible()) {
                                    controlLayout.setVisibility(View.GONE);
                                    if (isExpanded) {
                                        volumeLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    controlLayout.setVisibility(View.VISIBLE);
                                    if (isExpanded) {
                                        volumeLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            return true;
                    }
                    return false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only for VISIBLE; both GONE and INVISIBLE count as hidden.
     */
    public boolean isControlVisible() {
        if (controlLayout.getVisibility() != View.GONE) {
            if (controlLayout.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            playerPreferences.setFloatingActive(false);
            if (floatingView != null) {
                // Must come before the player is released and the service ends, or the overlay
                // view would stay on screen.
                windowManager.removeView(floatingView);
            }
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Registers a one-shot layout listener that later overwrites viewWidth with the measured
        // width; the next line reads whatever has been measured so far.
        captureViewWidth();
        viewWidth = floatingView.getMeasuredWidth();
        playerPreferences.setFloatingActive(true);
        // Without extras the previous videoUrl and offsets are kept, so a repeated start replays
        // the current video.
        if (intent != null && intent.getExtras() != null) {
            videoUrl = intent.getStringExtra("video_url");
            startPosition = intent.getLongExtra("video_duration", 0);
            videoPosition = intent.getIntExtra("v_position", 0);
        }

        // Views are looked up on every start, before initVolumeControl and startPlayback, which
        // both use these fields.
        floatingFrame = floatingView.findViewById(R.id.fl_floating);

        playerView = floatingView.findViewById(R.id.exo_popUp_playerView);
        controlLayout = floatingView.findViewById(R.id.rl_control_popUp);
        rootContainer = floatingView.findViewById(R.id.root_container);

        backButton = floatingView.findViewById(R.id.img_backToActivity_popUp);
        screenSizeButton = floatingView.findViewById(R.id.img_screenSize_popUp);
        playButton = floatingView.findViewById(R.id.img_play_popUp);
        pauseButton = floatingView.findViewById(R.id.img_pause_popUp);
        closeButton = floatingView.findViewById(R.id.img_close_popUp);

        nameText = floatingView.findViewById(R.id.tv_floating_name);

        seekBar = floatingView.findViewById(R.id.seek_popUp);
        volumeSeekBar = floatingView.findViewById(R.id.seek_volume_popUp);
        volumeLayout = floatingView.findViewById(R.id.ll_volume_seek);

        initVolumeControl();
        startPlayback();

        setButtonListeners();
        hideControls();
        // If the process is killed, the system does not recreate the service.
        return START_NOT_STICKY;
    }

    @SuppressLint("WrongConstant")
    public final void init() {
        // Runs first in onCreate because playerPreferences is used right after it and audioManager
        // is needed by the volume control.
        historyDatabase = new HistoryDatabase(getApplicationContext());
        playerPreferences = new PlayerPreferences(getApplicationContext());
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    public final void startPlayback() {
        try {
            // A start while running replaces the player, so the previous one is released first.
            releasePlayer();
            // Shows the last path segment as the title, e.g. "/sdcard/Movies/a.mp4" becomes
            // "a.mp4".
            nameText.setText(new File(videoUrl).getName());
            trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
            // DefaultDataSourceFactory chooses a reader from the URI scheme, covering local files
            // and content URIs as well as http.
            dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(),
                    Util.getUserAgent(getApplicationContext(), "SongShakes"),
                    new DefaultBandwidthMeter());
            Uri uri = Uri.parse(videoUrl);
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
            playerView.setPlayer(player);

            // prepare with resetPosition true and resetState false starts from the default
            // position; the seek on the next line then moves to the requested offset in
            // milliseconds.
            player.prepare(buildMediaSource(uri), true, false);
            player.seekTo(startPosition);
            player.setPlayWhenReady(true);
            // Listeners are attached after prepare, on the new player instance, since
            // releasePlayer discards the old one with its listeners.
            attachPlayerListeners();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void attachPlayerListeners() {
        try {
            if (player != null) {
                player.addListener(new Player.EventListener() {
                    @Override
                    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                        // Hides the play button whenever track selection changes, which happens
                        // once the media is prepared.
                        playButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {

                    }

                    @Override
                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        if (playbackState == Player.STATE_READY) {
                            // Sizes the seek bar in milliseconds once the duration is known, then
                            // starts the once-per-second progress loop.
                            seekBar.setMax((int) player.getDuration());
                            seekBar.postDelayed(progressRunnable, 1000);
                        } else if (playbackState == Player.STATE_ENDED) {
                            if (null != player) {
                                // Seeks to the default position of the first window; playWhenReady
                                // is left true, so the video starts over from the beginning.
                                player.seekTo(0, C.TIME_UNSET);
                            }
                        }
                    }

                    @Override
                    public void onTimelineChanged(Timeline timeline, int reason) {
                        Player.EventListener.super.onTimelineChanged(timeline, reason);
                    }

                    @Override
                    public void onIsPlayingChanged(boolean isPlaying) {
                        Player.EventListener.super.onIsPlayingChanged(isPlaying);
                    }

                    @Override
                    public void onPositionDiscontinuity(int reason) {

                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }

                    @Override
                    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
                        Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {

                    }

                    @Override
                    public void onSeekProcessed() {

                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {

                    }
                });
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek; progress set by progressRunnable reports
                    // fromUser false and is ignored, which keeps the two from feeding each other.
                    if (fromUser) {
                        if (null != player) {
                            player.seekTo(progress);

                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void releasePlayer() {
        if (player != null) {
            player.release();
            // Nulling the fields makes the null checks in the listeners and runnable skip the
            // released player.
            player = null;
            trackSelector = null;
        }
    }


    /**
     * Fills a local DisplayMetrics from the default display; no field is updated.
     */
    public final void readScreenMetrics() {
        try {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                display.getMetrics(displayMetrics);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void setButtonListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null && !player.getPlayWhenReady()) {
                    player.setPlayWhenReady(true);
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Switches the window between its measured width and full width
        screenSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing restores the captured viewWidth on the window and both inner
                // containers; expanding sets all three to MATCH_PARENT. Each level must change, or
                // the inner views would stay at the old width. The volume bar is shown only while
                // expanded.
                if (isExpanded) {
                    volumeLayout.setVisibility(View.GONE);

                    layoutParams.width = viewWidth;
                    windowManager.updateViewLayout(floatingView, layoutParams);

                    ViewGroup.LayoutParams params = floatingFrame.getLayoutParams();
                    params.width = viewWidth;
                    floatingFrame.setLayoutParams(params);
                    ViewGroup.LayoutParams ps = rootContainer.getLayoutParams();
                    ps.width = viewWidth;
                    rootContainer.setLayoutParams(ps);

                    isExpanded = false;

                } else {
                    volumeLayout.setVisibility(View.VISIBLE);

                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    windowManager.updateViewLayout(floatingView, layoutParams);

                    ViewGroup.LayoutParams params = floatingFrame.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    floatingFrame.setLayoutParams(params);
                    ViewGroup.LayoutParams ps = rootContainer.getLayoutParams();
                    ps.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    rootContainer.setLayoutParams(ps);

                    isExpanded = true;
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToActivity = true;
                // History is saved before stopSelf, because onDestroy releases the player that
                // saveHistory reads its position from.
                saveHistory();
                Intent intent = new Intent(getApplicationContext(), VideoPlayActivity.class);
                intent.putExtra("FROM", "popUp");
                intent.putExtra("video_position_service", videoPosition);
                // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses
                // an existing VideoPlayActivity by clearing the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                stopSelf();
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null && player.getPlayWhenReady()) {
                    player.setPlayWhenReady(false);
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves progress first, then stopSelf leads to onDestroy, which removes the window
                // and releases the player.
                saveHistory();
                stopSelf();
            }
        });
    }

    /**
     * The service starts with controls hidden; a short tap on the window shows them.
     */
    public final void hideControls() {
        controlLayout.setVisibility(View.GONE);
    }


    /**
     * Truncates both times to whole seconds before dividing. Example: current 90500 ms and total
     * 181000 ms give 90 / 181 * 100 = 49.7, returned as 49.
     */
    public int computePercent(long current, long total) {
        double current_size = (long) (int) (current / 1000);
        double total_size = (long) (int) (total / 1000);
        double result = (current_size / total_size) * 100.0;
        return (int) result;

    }

    // Updates the stored entry for this video, or adds a new one
    public void saveHistory() {
        try {
            // The percent and position both come from the live player, so this must run before
            // releasePlayer.
            watchedPercent = computePercent(player.getCurrentPosition(), player.getDuration());
            VideoItem mDbHistory = new VideoItem();
            boolean isHistory = false;
            // The first stored entry whose path contains videoUrl is updated under its existing
            // id; with no match a new row is inserted. Later matching entries are left unchanged.
            for (VideoItem history : historyDatabase.getAllVideos()) {
                if (history.getPath() != null && history.getPath().contains(videoUrl)) {
                    mDbHistory.setPath(videoUrl);
                    mDbHistory.setPosition(player.getCurrentPosition());
                    mDbHistory.setId(history.getId());
                    mDbHistory.setProgress(watchedPercent);
                    isHistory = true;
                    break;
                }
            }
            if (isHistory) {
                historyDatabase.updateHistory(mDbHistory);
            } else {
                historyDatabase.insertHistory(videoUrl, player.getCurrentPosition(), watchedPercent);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener removes itself on its first callback, so viewWidth is captured once, from the
     * first layout pass of the window.
     */
    public final void captureViewWidth() {
        floatingView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                floatingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                viewWidth = floatingView.getMeasuredWidth();

            }
        });
    }

    public final void initVolumeControl() {
        try {

            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress maps directly to the STREAM_MUSIC volume index; flag 0 changes the
                    // volume without the system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            if (audioManager != null) {
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }

            // Runs after the listener is attached, so setProgress also calls onProgressChanged and
            // writes the same volume back. At volume 0 the bar is left at its initial progress.
            if (currentVolume > 0) {
                volumeSeekBar.setProgress(currentVolume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
