package com.zalvator.game.ui;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalvator.game.LoadingMusic;
import com.zalvator.game.R;

import java.io.InputStream;

// Loading screen: background art + logo + progress bar, replaced by the
// loading video (played straight off the APK asset) when one is shipped.
public class LoadingScreen {
    private static final String TAG = "LoadingScreen";
    private static final String VIDEO = "amrp/loading_video.mp4";
    private static final float VIDEO_VOLUME = 0.12f;
    /**
     * Each step adds 1%, so 100 steps plus the 500 ms start delay take about 90.5 s before the
     * fade-out begins.
     */
    private static final int UPDATE_INTERVAL = 900; // ms per 1% progress step

    private Activity activity;
    private ConstraintLayout mainLayout;
    private ProgressBar progressBar;
    private int progress = 0;
    private Runnable progressRunnable;
    private Handler handler;

    private TextureView videoView;
    private MediaPlayer video;
    private Surface videoSurface;
    private TextView musicView;
    private TextView statusView;
    private int videoW, videoH;
    private boolean videoStarted, videoDone, nativeReady;

    public LoadingScreen(Activity activity) {
        this.activity = activity;

        // Load the layout
        mainLayout = (ConstraintLayout) activity.getLayoutInflater()
                .inflate(R.layout.loadingscreen, null);
        activity.addContentView(mainLayout,
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT));

        initializeViews();
        startProgressAnimation();
        startVideo();
    }

    private void initializeViews() {
        progressBar = mainLayout.findViewById(R.id.progressBar2);
        handler = new Handler(Looper.getMainLooper());
        setAsset(mainLayout.findViewById(R.id.loadingBg), "amrp/loading_bg.png");
        setAsset(mainLayout.findViewById(R.id.imageView3), "amrp/loading_logo.png");
        statusView = mainLayout.findViewById(R.id.loadingStatus);
        musicView = mainLayout.findViewById(R.id.loadingMusic);
        // The choice is stored through LoadingMusic, so a playing video is re-levelled at once and
        // the label redrawn to match.
        musicView.setOnClickListener(v -> {
            boolean off = !LoadingMusic.isOff(activity);
            LoadingMusic.setOff(activity, off);
            applyVideoVolume();
            showMusicLabel();
        });
    }

    private void setAsset(ImageView view, String asset) {
        if (view == null) return;
        try (InputStream in = activity.getAssets().open(asset)) {
            Bitmap b = BitmapFactory.decodeStream(in);
            if (b != null) view.setImageBitmap(b);
        } catch (Exception ignored) {
            // Missing/undecodable art only loses that piece of the screen, never
            // the loading screen itself.
        }
    }

    private void startVideo() {
        // This only checks that the asset can be opened and then closes it. openFd also fails on a
        // compressed asset, so the video must be stored uncompressed to play.
        try (AssetFileDescriptor ignored = activity.getAssets().openFd(VIDEO)) {
        } catch (Exception e) {
            // No video asset -> the app logo + bar stand alone.
            Log.i(TAG, "no loading video (" + e.getMessage() + ")");
            return;
        }
        videoView = mainLayout.findViewById(R.id.loadingVideo);
        videoView.setVisibility(View.VISIBLE);
        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
                openVideo(new Surface(st));
            }
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
                fitVideo(); // orientation changes have to re-fit, not only video-size changes
            }
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                releaseVideo();
                // Returning true lets TextureView release the SurfaceTexture itself once the
                // player is gone.
                return true;
            }
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {}
        });
    }

    private void openVideo(Surface surface) {
        // If the surface is offered again while a player exists, a second player is never built.
        if (video != null) { surface.release(); return; } // spurious re-available
        videoSurface = surface;
        try (AssetFileDescriptor afd = activity.getAssets().openFd(VIDEO)) {
            MediaPlayer mp = new MediaPlayer();
            // Set at once, so the release after a failed setup below also frees this player, and
            // before prepareAsync so the identity check in the prepared listener passes.
            video = mp;
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
            // The asset sits inside the APK file, so the player needs its offset and length, not
            // just the descriptor.
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mp.setSurface(surface);
            mp.setLooping(false);
            mp.setOnCompletionListener(p -> {
                videoDone = true;
                Log.i(TAG, "loading video ended, its last frame stays");
            });
            mp.setOnVideoSizeChangedListener((p, w, h) -> { videoW = w; videoH = h; fitVideo(); });
            mp.setOnPreparedListener(p -> {
                // releaseVideo clears the field first, so a player released before it finished
                // preparing must not start.
                if (video != p) return; // released mid-prepare
                applyVideoVolume();
                p.start();
                // This flag gates pauseVideo and resumeVideo, so neither touches a player that is
                // still preparing.
                videoStarted = true;
                // The video is now the screen background: hide the static art and logo.
                mainLayout.findViewById(R.id.loadingBg).setVisibility(View.GONE);
                mainLayout.findViewById(R.id.imageView3).setVisibility(View.GONE);
                showMusicLabel();
                musicView.setVisibility(View.VISIBLE);
                Log.i(TAG, "loading video started");
            });
            mp.setOnErrorListener((p, what, extra) -> {
                Log.i(TAG, "loading video error " + what + "/" + extra);
                videoFailed();
                return true; // handled: no completion callback follows
            });
            mp.prepareAsync();
        } catch (Exception e) {
            Log.i(TAG, "loading video cannot open (" + e.getMessage() + ")");
            videoFailed();
        }
    }

    // Video gone (broken file, codec failure): restore the art + logo so the
    // screen is never a bare black box, and hide if the native side is already ready.
    private void videoFailed() {
        releaseVideo();
        if (videoView != null) videoView.setVisibility(View.GONE);
        mainLayout.findViewById(R.id.loadingBg).setVisibility(View.VISIBLE);
        mainLayout.findViewById(R.id.imageView3).setVisibility(View.VISIBLE);
        musicView.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        // onNativeScreenReady skips hiding while a player is held, so a failure after that point
        // must hide the screen here.
        if (nativeReady) hide();
    }

    // Center-cropped, aspect preserved.
    private void fitVideo() {
        // This waits until both the video size and the view size are known. Whichever arrives last
        // triggers the fit.
        if (videoView == null || videoW <= 0 || videoH <= 0) return;
        float vw = videoView.getWidth(), vh = videoView.getHeight();
        if (vw <= 0 || vh <= 0) return;
        // TextureView stretches the frame to the view, and the matrix undoes that. For a 1280x720
        // video in a 1080x1920 view, scale = max(0.84, 2.67) = 2.67, giving sx = 3.16 and sy = 1.0
        // about the centre, so the sides are cropped.
        float scale = Math.max(vw / videoW, vh / videoH);
        Matrix m = new Matrix();
        m.setScale(videoW * scale / vw, videoH * scale / vh, vw / 2f, vh / 2f);
        videoView.setTransform(m);
    }

    private void applyVideoVolume() {
        if (video == null) return;
        float v = LoadingMusic.isOff(activity) ? 0f : VIDEO_VOLUME;
        // Volume can be set on a player in any state; a player in a state that rejects it just
        // keeps its previous level.
        try { video.setVolume(v, v); } catch (Exception ex) { }
    }

    private void showMusicLabel() {
        boolean off = LoadingMusic.isOff(activity);
        musicView.setText(off ? "MUSIC OFF" : "MUSIC ON");
        musicView.setTextColor(off ? 0xFFFFBEBE : 0xFFFFFFFF); // pink when off, white when on
    }

    private void releaseVideo() {
        videoStarted = false;
        if (videoSurface != null) { videoSurface.release(); videoSurface = null; }
        if (video == null) return;
        MediaPlayer mp = video;
        // The field is cleared before stop and release so callbacks still queued from this player
        // see it as stale.
        video = null;
        try { mp.stop(); } catch (Exception ignored) { }
        mp.release();
    }

    // Pauses a started video; resumeVideo continues it while the screen is shown
    // and the video has not ended.
    public void pauseVideo() {
        if (video != null && videoStarted) {
            try { video.pause(); } catch (Exception ignored) { }
        }
    }

    public void resumeVideo() {
        // A video that has ended keeps its last frame and is never restarted, and nothing plays
        // behind a hidden screen.
        if (video != null && videoStarted && !videoDone
                && mainLayout.getVisibility() == View.VISIBLE) {
            try { video.start(); } catch (Exception ignored) { }
        }
    }

    /**
     * While a player is held, the screen stays up until the progress run completes, the video
     * fails, or hide() is called.
     */
    public void onNativeScreenReady() {
        nativeReady = true;
        // No video playing: nothing else will hide us.
        if (video == null) hide();
    }

    // A status line shown over the video while it plays; trouble lines get a
    // warning tint.
    public void setStatus(String text, boolean error) {
        if (statusView == null) return;
        statusView.setText(text);
        statusView.setTextColor(error ? 0xFFFF8A80 : 0xFFDDE4E0);
        // Only over the video, and only for non-empty text.
        statusView.setVisibility(video != null && text != null && !text.isEmpty()
                ? View.VISIBLE : View.GONE);
    }

    private void startProgressAnimation() {
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (progress < 100) {
                    progress++;
                    progressBar.setProgress(progress);
                    // The runnable reposts itself. hide() removes it, which stops the run at any
                    // step.
                    handler.postDelayed(this, UPDATE_INTERVAL);
                } else {
                    onLoadingComplete();
                }
            }
        };
        handler.postDelayed(progressRunnable, 500); // Start animation after 0.5 seconds
    }

    // Fades the screen out, then hides it.
    private void onLoadingComplete() {
        Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        mainLayout.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                hide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    public void hide() {
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
        // Hiding always drops the player, so the video is gone after any hide.
        releaseVideo();
        if (mainLayout != null) {
            mainLayout.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (mainLayout != null) {
            mainLayout.setVisibility(View.VISIBLE);
            progress = 0;
            progressBar.setProgress(0);
            // Only the progress run restarts here; the video is not reopened.
            startProgressAnimation();
        }
    }

    public void destroy() {
        // hide() runs while the handler is still referenced, so pending progress steps are removed
        // before it is dropped.
        hide();
        handler = null;
        progressRunnable = null;
    }
}
