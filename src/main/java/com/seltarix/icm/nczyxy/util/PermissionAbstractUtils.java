package com.seltarix.icm.nczyxy.util;

/** A permissions result written with the callers' method names. */
public abstract class PermissionAbstractUtils implements PermissionsUtils.IPermissionsResult {

    public abstract void PassPermissons();

    public abstract void ForbitPermissons();

    @Override
    public void passPermissons() {
        PassPermissons();
    }

    @Override
    public void forbitPermissons() {
        ForbitPermissons();
    }
}
