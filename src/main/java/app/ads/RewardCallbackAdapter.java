package app.ads;

import app.ad.rewarded.RewardVideoDialog;

import com.baidu.game.unisdk.BDUniSDKRewardedVideoListener;

/**
 * Carries the game's rewarded video listener into RewardVideoDialog and its listeners; an error
 * code reaches the game as a show failure.
 */
public class RewardCallbackAdapter implements RewardVideoDialog.RewardListener {

    public final BDUniSDKRewardedVideoListener listener;

    public RewardCallbackAdapter(BDUniSDKRewardedVideoListener listener) {
        this.listener = listener;
    }

    public void onError(int code) {
        onShowFailed(code);
    }

    @Override
    public void onShowFailed(int code) {
        if (listener != null) {
            listener.onRewardedVideoAdShowFailed(code);
        }
    }
}
