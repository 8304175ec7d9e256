/*
 * Starts the game as a MIDlet. Static fields hold the instance, display and canvas; startApp
 * creates the canvas once, and destroyApp stops the game before exiting.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {

    static MainMidlet instance;
    static GameCanvas screen;
    static Display display;

    
    public MainMidlet() { instance=this; display=Display.getDisplay(this); }

    protected void startApp() {
        // Skipped when resuming after pause, because the canvas is already current.
        if (display.getCurrent()==null) {
            screen=new GameCanvas();
            display.setCurrent(screen);
            screen.startGame();
            screen.playIntro();
        }
    }

    protected void pauseApp() { }

    protected void destroyApp(boolean unconditional) {
        screen.stopGame();        
        notifyDestroyed();
    }
}
