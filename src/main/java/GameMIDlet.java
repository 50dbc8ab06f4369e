/*
 * Entry MIDlet: the constructor creates a single GameView, makes it the current screen and runs
 * GameView.init, while startApp and pauseApp pass on to the view's showNotify and hideNotify.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

//定义类继承 MIDlet
public class GameMIDlet extends MIDlet implements CommandListener
{
	/**
	 * Assigned in the constructor, so it is null until the platform instantiates this MIDlet.
	 */
	public static GameMIDlet instance;
	
	/**
	 * 构造函数
	 */
	public GameMIDlet() {
		instance = this;

		canvas = new GameView(this);

		display = Display.getDisplay(this);
		display.setCurrent(canvas);
		
		getAppProperty("palnum");
		GameView.init();
	}

	/**
	 * 应用程序开始
	 */
	public void startApp() {
		canvas.showNotify();
	}

	/**
	 * 应用程序暂停
	 */
	public void pauseApp() {
		canvas.hideNotify();
	}

	/**
	 * 应用程序销毁
	 */
	public void destroyApp(boolean unconditional) {
	}


	public void commandAction(Command c, Displayable d) {

	}

	
	/**
	 * 应用程序显示屏
	 */
	private static Display display;

	/**
	 * 游戏视图
	 */
	private static GameView canvas;

}
