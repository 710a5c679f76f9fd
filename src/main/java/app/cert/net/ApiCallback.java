/*
 * Callback contract for one request: a response body, a network failure, or no network.
 */
package app.cert.net;

public interface ApiCallback {

    void onResponse(String response);

    void onNetworkError();

    void onNoNetwork();
}
