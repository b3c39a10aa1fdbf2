/*
 * Shared single player for exhibit narration audio. startPlayer builds a URL from the image server
 * base and the item's audio path, or takes a full URL. play then either resumes a paused item with
 * the same URL, or releases the old MediaPlayer and prepares a new one asynchronously. The
 * prepared, playing and paused flags track progress. While the player is prepared and playing,
 * progressTask reports its position to the one callback every second on the main thread.
 * getExhibitId is -1 when nothing is loaded or a raw URL was played.
 */
package com.calvonex.smart.nhbwg.m.tool;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.calvonex.smart.nhbwg.m.base.AppConfigKt;
import com.calvonex.smart.nhbwg.m.bean.ExhibitInfo;
import com.calvonex.smart.nhbwg.m.bean.ExhibitListBean;

/**
 * 展品讲解播放器（单例，MediaPlayer）。同一时刻只有一个回调；时间单位为毫秒。
 * 暂停后再次 startPlayer 同一音频即继续播放（回调 restartPlayer）。
 */
public class OkPlayerManagerJ {

    public interface OkPlayerState {
        void startPlayer(int totalTime);

        void updatePlayerProgress(int progress);

        void pausePlayer();

        void stopPlayer();

        void restartPlayer();

        void completedPlayer();
    }

    private static OkPlayerManagerJ instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private OkPlayerState callBack;
    private String url;
    private int exhibitId = -1;
    private boolean prepared;
    private boolean playing; // 已请求播放（含准备中）
    private boolean paused;

    /**
     * Stops reposting itself once the player is gone, unprepared or not playing.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player == null || !prepared || !playing) return;
            if (callBack != null) callBack.updatePlayerProgress(player.getCurrentPosition());
            handler.postDelayed(this, 1000);
        }
    };

    /** context 未使用：MediaPlayer 直接播放 URL */
    public static OkPlayerManagerJ getInstance(Context context) {
        if (instance == null) instance = new OkPlayerManagerJ();
        return instance;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getExhibitId() {
        return exhibitId;
    }

    /**
     * Returns zero until preparation finishes, since the duration is unknown before then.
     */
    public int getTotalTime() {
        return prepared ? player.getDuration() : 0;
    }

    public OkPlayerState getCallBack() {
        return callBack;
    }

    public void setCallBack(OkPlayerState callBack) {
        this.callBack = callBack;
    }

    public void startPlayer(ExhibitListBean bean) {
        play(AppConfigKt.getBASE_URL_IMAGE() + bean.getAudio(), bean.getExhibit_id());
    }

    public void startPlayer(ExhibitInfo info) {
        play(AppConfigKt.getBASE_URL_IMAGE() + info.getAudio(), info.getExhibit_id());
    }

    /** url 为完整地址 */
    public void startPlayer(String url) {
        play(url, -1);
    }

    private void play(String url, int id) {
        // If the pause happened during preparation, only the flags change here. onPrepared later
        // starts playback and reports startPlayer instead of restartPlayer.
        if (paused && url.equals(this.url)) {
            paused = false;
            playing = true;
            if (prepared) {
                player.start();
                handler.post(progressTask);
                if (callBack != null) callBack.restartPlayer();
            }
            return;
        }
        // Any other URL, or the same URL when not paused, starts over with a fresh player.
        release();
        this.url = url;
        exhibitId = id;
        playing = true;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // prepared is set before this check, so a resume after a pause during preparation
                // can call start directly.
                if (!playing) return; // 准备期间被暂停
                mp.start();
                if (callBack != null) callBack.startPlayer(mp.getDuration());
                handler.post(progressTask);
            }
        });
        // 没有 OnErrorListener：出错时 MediaPlayer 也回调 onCompletion
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The finished player is kept and not released. Playing the same URL again still
                // builds a new player, because paused is now false.
                playing = false;
                paused = false;
                handler.removeCallbacks(progressTask);
                if (callBack != null) callBack.completedPlayer();
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            // A bad source is reported through completedPlayer, the same callback as a normal end.
            release();
            if (callBack != null) callBack.completedPlayer();
        }
    }

    public void pausePlayer() {
        // A pause before preparation only flips the flags; player.pause runs only once the player
        // is prepared.
        if (player == null || !playing) return;
        playing = false;
        paused = true;
        if (prepared) player.pause();
        handler.removeCallbacks(progressTask);
        if (callBack != null) callBack.pausePlayer();
    }

    public void stopPlayer() {
        if (player == null) return;
        release();
        if (callBack != null) callBack.stopPlayer();
    }

    private void release() {
        handler.removeCallbacks(progressTask);
        if (player != null) player.release();
        player = null;
        url = null;
        exhibitId = -1;
        prepared = false;
        playing = false;
        paused = false;
    }
}
