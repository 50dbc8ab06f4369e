/**
 * Stores the latest payment callback in static status: -1 before any callback, 1 on success, 0
 * otherwise.
 */
public final class PaymentStatusListener implements PaymentCallback {
    
	//增加支付状态监听
	public static byte status=-1;
	public final void onPayResult(boolean paySucess) {
		if (paySucess) {
			status=1;
			System.out.println("callback-----支付成功");
			
		} else {
			status=0;
			System.out.println("callback-----未完成支付");
			
			
		}
	}


	
}
