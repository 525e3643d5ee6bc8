/*
 * Arrays.asList wraps the array without copying, so the list is fixed-size and later changes to
 * the array show through it.
 */
package app.permission;

import java.util.Arrays;
import java.util.List;

/**
 * Turns a permission array into the list PermissionHelper checks.
 */
public final class PermissionArrays {
    public static List<String> asList(String[] permissions) {
        return Arrays.asList(permissions);
    }
}
