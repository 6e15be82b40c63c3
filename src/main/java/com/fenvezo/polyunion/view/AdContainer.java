package com.fenvezo.polyunion.view;

/**
 * The poly splash entry. Only the SDK check's callback is here yet: the poly SDK issue (9)
 * completes this class.
 */
public class AdContainer {

    public interface CheckCallback {
        void onSuccess();

        void onFailure(String msg);

        void onError();
    }
}
