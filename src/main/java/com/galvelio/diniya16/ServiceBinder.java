package com.galvelio.diniya16;

import android.app.Service;
import android.os.Binder;

/**
 * Local binder returned by AudioService and AudioCacheService; a bound client casts getService()
 * to the service's class.
 */
public class ServiceBinder extends Binder {

    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }

}
