// Stand-in for the SMS billing SDK's PaymentCallback, which no registry serves:
// the listener that the billing dialog tells whether the purchase was paid.
public interface PaymentCallback {
    void onPayResult(boolean paySucess);
}
