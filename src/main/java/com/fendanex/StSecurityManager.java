package com.fendanex;

import java.security.Permission;

/**
 * {@code SecurityManager} that the host installs when it starts Java: a
 * {@code System.exit} from a class run through {@link Javacall} throws
 * {@link ExitException}, which ends that call instead of the host.
 * Everything else is permitted.
 */
@SuppressWarnings("removal")
public class StSecurityManager extends SecurityManager {

    /**
     * Thrown for any status, zero included.
     */
    @Override
    public void checkExit(int status) {
        throw new ExitException();
    }

    /**
     * Empty bodies grant every other permission, so only exit is intercepted.
     */
    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }
}
