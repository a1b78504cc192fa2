package com.zalvator.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zalvator.game.ui.AmrpDoc;
import com.zalvator.game.ui.LoadingScreen;
import com.zalvator.game.ui.NewsBanner;
import com.zalvator.launcher.session.LeaveReason;
import com.zalvator.launcher.util.GameData;
import com.zalvator.launcher.util.Lang;
import com.zalvator.launcher.util.LoadingAssets;
import com.zalvator.launcher.util.PreviewImages;

/**
 * The game screen: loads the engine and puts the loading screen and the overlays over it. The
 * public methods below are what the engine drives; each runs on the UI thread.
 */
public class SAMP extends Activity {

    private LoadingScreen loadingScreen;
    private AmrpDoc amrpDoc;
    private NewsBanner newsBanner;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Lang.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoadingAssets.install(this);
        GameData.init(this);
        GameData.loadNativeLibraries();
        loadingScreen = new LoadingScreen(this);
        amrpDoc = new AmrpDoc(this);
        newsBanner = new NewsBanner(this);
        LoadingMusic.start(this);
        KeepAliveService.start(this);
        PreviewImages.start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        KeepAliveService.setBackground(true);
        LoadingMusic.pause();
        loadingScreen.pauseVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        KeepAliveService.setBackground(false);
        LoadingMusic.resume(this);
        loadingScreen.resumeVideo();
    }

    @Override
    protected void onDestroy() {
        loadingScreen.destroy();
        KeepAliveService.stop(this);
        super.onDestroy();
    }

    /** A server line for the documents (`h|...`) and cards (`n|...`), as the server's bytes. */
    public void onServerLine(byte[] line) {
        runOnUiThread(() -> amrpDoc.onLine(AmrpDoc.decode(line)));
    }

    public void showNews(String message, int seconds) {
        runOnUiThread(() -> newsBanner.show(message, seconds));
    }

    public void setLoadingStatus(String text, boolean error) {
        runOnUiThread(() -> loadingScreen.setStatus(text, error));
    }

    /** The game screen is drawn: the loading screen and its music go. */
    public void onScreenReady() {
        runOnUiThread(() -> {
            loadingScreen.onNativeScreenReady();
            LoadingMusic.stop();
        });
    }

    /** The session ended: the reason is kept for the launcher and the screen closes. */
    public void onLeave(String kind, long until, String reason) {
        runOnUiThread(() -> {
            LeaveReason.save(this, new LeaveReason(kind, until, reason));
            finish();
        });
    }
}
