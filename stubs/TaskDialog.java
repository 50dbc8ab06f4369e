// Stand-in for the SMS billing SDK's TaskDialog, a billing service that is not rebuilt here.
// It shows the item, its price and the SMS that SmsPaymentCode builds from /dcn.bin, sends nothing
// (there is no SMS gateway), answers the listener unpaid and gives the display back to the game.
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public final class TaskDialog extends Form implements CommandListener {
    private final MIDlet midlet;
    private final Canvas canvas;
    private PaymentCallback listener;

    public TaskDialog(MIDlet midlet, Canvas canvas, String cpId, String gameId, String dataFlag, String action,
                      int price, String itemName, String itemText, String servicePhone) {
        super(itemName);
        this.midlet = midlet;
        this.canvas = canvas;
        GameRecord sms = SmsPaymentCode.createPaymentInfo(cpId, gameId, dataFlag, action, price);
        append(itemText + "\n");
        append("资费: " + price + "元\n");
        append("短信: " + sms.getCode() + " 发送到 " + sms.getName() + "\n");
        append("客服电话: " + servicePhone + "\n");
        append("此版本无短信网关, 不会发送短信。\n");
        addCommand(new Command("返回", Command.BACK, 1));
        setCommandListener(this);
    }

    public void setPaymentListener(PaymentCallback listener) {
        this.listener = listener;
    }

    public void commandAction(Command c, Displayable d) {
        if (listener != null) {
            listener.onPayResult(false);
        }
        Display.getDisplay(midlet).setCurrent(canvas);
    }
}
