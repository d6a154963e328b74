/*
 * Shows a title image with a "Loading..." caption, then hands control to the midlet. startLoading
 * schedules a one-shot timer task that calls finishLoading on the timer thread. finishLoading
 * cancels the timer and calls midlet.startAfterSplash, which sets up the level and shows the game.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas
{
    private final MunkeyMIDlet midlet;
    private final Displayable nextScreen;

    private Image titleImage;
    private Timer timer = new Timer();

    public SplashCanvas(MunkeyMIDlet midlet, Displayable nextScreen)
    {
        this.midlet = midlet;
        this.nextScreen = nextScreen;

        try
        {
            titleImage = Image.createImage("/title.png");
        }
        catch (IOException e)
        {   // try and continue if the image is missing
            titleImage = null;
        }
    }

    public void startLoading()
    {
        if (timer != null)
            timer.cancel(); // cancel the existing timer before creating a new one
        timer = new Timer();

        TimerTask task = new TimerTask()
        {
            public void run()
            {
                if (timer != null)
                    finishLoading();
            }
        };
        // The 1 ms delay moves level setup onto the timer thread, so startLoading returns at once.
        timer.schedule(task, 1);
    }

    private void finishLoading()
    {
        // Cancelling from inside the task lets the timer thread end once this run finishes.
        timer.cancel();
        
        midlet.startAfterSplash(nextScreen);
    }

    public void keyPressed(int keyCode)
    {
    }

    public void paint(Graphics g)
    {
        int ih = titleImage != null ? titleImage.getHeight() : 0;
        int sw = getWidth();
        int sh = getHeight();

        Font lf = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

        int anchor = Graphics.HCENTER | Graphics.TOP;
        // Centres the image in the height left above the caption, e.g. sh 200, ih 100, font 15:
        // 200 >= 119, so y = (100 - 19) / 2 = 40.
        int y = sh - ih;
        // leave room for the loading text below the image when it fits
        if (sh >= ih + 4 + lf.getHeight())
            y -= 4 + lf.getHeight();
        y = y / 2;

        if (titleImage != null)
            g.drawImage(titleImage, sw / 2, y, anchor);

        // Places the caption near the bottom, e.g. 200 - 30 + 2 = 172.
        y = sh - lf.getHeight() * 2 + 2;

        g.setFont(lf);
        g.setColor(0x000000);
        // A black copy one pixel down and right gives the yellow text a shadow.
        g.drawString("Loading...", sw / 2 + 1, y + 1, anchor);
        g.setColor(0xffff00);
        g.drawString("Loading...", sw / 2, y, anchor);
    }
}
