package com.obdetro.maintainpadcontractor.network;

/**
 * Answers of ServiceManager.fetchObject, always called on the main thread.
 */
public interface ServiceManagerCallbacks {
    void onSuccess(Object serviceResponse);

    void onError(ServiceError error);
}
