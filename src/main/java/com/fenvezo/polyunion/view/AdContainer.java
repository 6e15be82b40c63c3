/*
 * Runs the poly splash. load picks a weighted source from the stored config and passes banlist
 * with the pick. The fenvezo platform goes straight to SplashAdLoader, while other platforms first
 * pass FenvezoPolyUtils.checkSdkAsync, whose answer MainThreadCheck hands back on the main thread.
 * onAdFailed bans the current position and calls load again with the latest failure message; when
 * no source is returned, the listener gets that message. destroy releases whichever loader was
 * created.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;

import adlistener.SplashAdListener;
import config.AdSlotConfig;

/**
 * The poly splash entry: picks a source for the slot from the stored config, has a third-party
 * source pass the SDK check, and shows it in container through SplashAdLoader. A failed source is
 * banned and the next one tried; with none left the listener hears the failure. The gdt source
 * needs an Activity as context.
 */
public class AdContainer {
    /**
     * View code of the splash slot type in the config (see FenvezoPolyUtils.pickWeightedSource).
     */
    private static final int SPLASH = 20151019;

    private Context context;
    private ViewGroup container;
    private String adroiid;
    private int width;
    private int height;
    private SplashAdListener listener;
    /**
     * Positions of sources that failed on this container; it only grows and is passed to every
     * pick.
     */
    private ArrayList<Integer> banlist = new ArrayList<>();
    private AdSlotConfig adSlot;
    private SplashAdLoader loader;

    /**
     * width and height are the fenvezo source's bid coordinates (0 for none).
     */
    public AdContainer(Context context, ViewGroup container, String adroiid, int width, int height, SplashAdListener listener) {
        this.context = context;
        this.container = container;
        this.adroiid = adroiid;
        this.width = width;
        this.height = height;
        this.listener = listener;
        // Loading starts in the constructor, so the listener must be ready before construction.
        // "no ad source" is the message when the very first pick finds nothing.
        load("no ad source");
    }

    private void load(String failure) {
        final AdSlotConfig slot = FenvezoPolyUtils.pickWeightedSource(context, adroiid, SPLASH, banlist);
        if (slot == null) {
            // failure is the message from the last source that failed, or "no ad source" on the
            // first pick.
            listener.onAdFailed(failure);
            return;
        }
        // Kept so onAdFailed knows which position to ban.
        adSlot = slot;
        if ("fenvezo".equals(slot.getPlatform())) {
            // The fenvezo platform skips the SDK check and loads at once.
            loader = new SplashAdLoader(context, this, slot, container, width, height);
            return;
        }
        // The loader is only created after the check's answer is back on the main thread.
        FenvezoPolyUtils.checkSdkAsync(context, slot.getAppId(), slot.getAdSlotId(), slot, new MainThreadCheck() {
            @Override
            void checked(String msg) {
                if (msg == null) {
                    loader = new SplashAdLoader(context, AdContainer.this, slot, container, width, height);
                } else {
                    // A failed check bans this source the same way a failed load does.
                    onAdFailed(msg);
                }
            }
        });
    }

    /**
     * Package-private access to the app's listener for classes in this package.
     */
    SplashAdListener getListener() {
        return listener;
    }

    void onAdFailed(String msg) {
        // Bans the source picked last, which is the one that just failed.
        banlist.add(adSlot.getPosition());
        load(msg);
    }

    public void destroy() {
        // loader stays null until a source is loaded, so an earlier destroy does nothing.
        if (loader != null) {
            loader.destroy();
        }
    }

    /**
     * The SDK check's answer: success, a rejection with a message, or an error.
     */
    public interface CheckCallback {
        void onSuccess();

        void onFailure(String msg);

        void onError();
    }

    /**
     * The SDK check answers on its own thread; this hands its answer (null when the source
     * passed) on to the main thread.
     */
    abstract static class MainThreadCheck implements CheckCallback {
        /**
         * Bound to the main looper, so checked runs on the main thread whatever thread calls back.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        abstract void checked(String msg);

        @Override
        public void onSuccess() {
            // null means the source passed, which checked in load takes as the go-ahead.
            post(null);
        }

        @Override
        public void onFailure(String msg) {
            post(msg);
        }

        @Override
        public void onError() {
            // An error becomes a fixed message, so it bans the source just like a rejection.
            post("sdk check error");
        }

        private void post(final String msg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    checked(msg);
                }
            });
        }
    }
}
