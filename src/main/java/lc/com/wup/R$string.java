/*
 * Holds one integer constant identifying the app_name string resource.
 */
package lc.com.wup;

public final class R$string {
    /**
     * Being static final, this value is inlined wherever referenced.
     */
    public static final int app_name   = 0x7f0d0026;
}
