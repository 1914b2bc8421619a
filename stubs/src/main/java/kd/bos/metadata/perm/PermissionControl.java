package kd.bos.metadata.perm;

import java.util.Map;

/**
 * Host platform stand-in: which permissions a query controls, read from its stored metadata.
 */
public class PermissionControl {

    private final Map<String, Object> item;

    public PermissionControl(Map<String, Object> item) {
        this.item = item;
    }

    private boolean flag(String name) {
        return Boolean.parseBoolean(String.valueOf(item.get(name)));
    }

    public boolean isControlFunction() {
        return flag("ControlFunction");
    }

    public boolean isForbidDataPerm() {
        return flag("ForbidDataPerm");
    }

    public boolean isAnonymousUserControl() {
        return flag("AnonymousUserControl");
    }
}
