/*
 * Exception carrying an IabResult; the int-and-message constructors wrap their arguments in a new
 * IabResult, and every constructor ends in the last one, which takes the result's message as the
 * exception message.
 */
package oms.mmc.pay.gmpay;

public class IabException extends Exception {
    IabResult mResult;

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabResult getResult() {
        return mResult;
    }
}
