// Stand-in for Google Play In-app Billing (IabHelper sample code): the result of a billing call.
package oms.mmc.pay.gmpay;

public class IabResult {
    public int response;
    String message;

    /**
     * The message is kept as given, while the Play sample appends the response description.
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + response + " " + message;
    }
}
