package com.mob;

/**
 * Stand-in for MobSDK (com.mob, not served: only in Mob's own repository). Only the member the app
 * calls; nothing is registered.
 */
public class MobSDK {

    public static void submitPolicyGrantResult(boolean granted) {
    }
}
