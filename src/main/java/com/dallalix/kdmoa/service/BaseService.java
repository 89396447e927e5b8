package com.dallalix.kdmoa.service;

import android.app.Service;

/**
 * Base class of the app's services (InitService, UpdateService).
 */
public abstract class BaseService extends Service {

}
