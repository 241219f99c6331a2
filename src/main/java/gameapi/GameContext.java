/*
 * Shows a start screen with a centered logo and Start, Exit and Help commands. Building it also
 * loads the sprite images into Images' static fields. Start creates a LoadingForm, makes it the
 * current screen and runs it on a new thread. Exit goes through MIDlet1.exitApp, and Help shows a
 * modal instructions alert. Every screen change goes through MIDlet1.display, so startApp must set
 * that before any command arrives.
 */
package gameapi;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main background image with the entry points.
 *
 */
public class GameContext extends Canvas implements CommandListener {
    Image logo;

    Command exitCommand = new Command(LocalizedText.exitButton, Command.EXIT, 1);
    Command startCommand = new Command(LocalizedText.startButton, Command.SCREEN, 1);
    Command aboutCommand = new Command(LocalizedText.helpButton,
            Command.SCREEN, 1);
    private Alert aboutAlert;

    int logoX = 0;
    int logoY = 0;

    /**
     * Static and replaced on each Start press; before the first press it is null.
     */
    static LoadingForm gameRunner;

    public GameContext() {

        // The instance itself is discarded; the constructor is called only to fill Images' static
        // arrays before play begins.
        new Images();
        addCommand(startCommand);
        addCommand(exitCommand);
        addCommand(aboutCommand);
        setCommandListener(this);

        aboutAlert = new Alert(LocalizedText.helpButton);
        // With FOREVER the alert stays up until the user dismisses it.
        aboutAlert.setTimeout(Alert.FOREVER);
        aboutAlert.setString(LocalizedText.instructions);

        // If the logo fails to load, logo stays null and paint draws the blue fallback screen
        // instead.
        try {
            logo = Image.createImage("/logoimg.png");
            // This centers the logo. For example, a 176-pixel-wide screen and a 120-pixel logo
            // give (176-120)/2 = 28. A logo larger than the screen gives a negative offset, which
            // is clamped to 0 below.
            logoX = (getWidth() - logo.getWidth()) / 2;
            logoY = (getHeight() - logo.getHeight()) / 2;
            if (logoY < 0) {
                logoY = 0;
            }
            if (logoX < 0) {
                logoX = 0;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showGame() {
        MIDlet1.display.setCurrent(gameRunner);
    }

    public void showNotify() {

    }
    public void commandAction(Command c, Displayable d) {
        if (c == startCommand) {
            // A fresh form is made on every Start press. It becomes current before its thread
            // starts running.
            gameRunner = new LoadingForm(null);
            showGame();
            new Thread(gameRunner).start();
        } else if (c == exitCommand) {
            MIDlet1.exitApp();
        } else if (c == aboutCommand) {
            MIDlet1.display.setCurrent(aboutAlert);
        }
    }

    public void paint(Graphics g) {
        if (logo != null)
            g.drawImage(logo, logoX, logoY, Graphics.TOP | Graphics.LEFT);
        else {
            // The text is centered horizontally using the default font's width. With a TOP anchor,
            // its top edge sits at mid-height.
            g.setColor(0, 0, 255);  //blue
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0); //black
            g.drawString("Sorry logo not avaible",
                (getWidth() - Font.getDefaultFont().stringWidth("Sorry logo not avaible")) / 2,
                    getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        }
    }
}
