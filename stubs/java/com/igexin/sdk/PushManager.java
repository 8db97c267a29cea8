/* Stand-in for the Getui push SDK (not served here): no network; the alias bound is kept in memory. */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

public class PushManager {
    private static PushManager instance;

    private Class<? extends Service> pushService;
    private Class<? extends GTIntentService> intentService;
    private String alias;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<? extends Service> serviceClass) {
        this.pushService = serviceClass;
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        this.intentService = serviceClass;
    }

    /** Binding succeeds at once; the alias is remembered. */
    public boolean bindAlias(Context context, String alias) {
        this.alias = alias;
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (alias != null && alias.equals(this.alias)) {
            this.alias = null;
            return true;
        }
        return false;
    }

    /** The alias bound now, or null. */
    public String getAlias() {
        return alias;
    }

    public Class<? extends GTIntentService> getIntentService() {
        return intentService;
    }

    public Class<? extends Service> getPushService() {
        return pushService;
    }
}
