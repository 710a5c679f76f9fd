/*
 * CA platform stand-in for local runs and tests: a refused request, carried up to the endpoint
 * dispatcher, which answers {"rtnCode":code,"rtnMsg":msg}.
 */
package stub.server;

public class CaError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public final int code;

    public CaError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
