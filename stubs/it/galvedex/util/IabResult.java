// Stand-in for the in-app billing helper (it.galvedex.util, talking to the Play billing service, not
// served here): the service is never reached, so the app always stays unpaid.
// This file: the outcome of a billing operation.
package it.galvedex.util;

/**
 * Outcome of a billing operation: a response code (0 is success) and a message.
 */
public class IabResult {

    /**
     * Response code of success.
     */
    static final int RESPONSE_OK = 0;

    /**
     * Response code of an unavailable billing service.
     */
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
