/*
 * Wraps one MIDP Player for a sound resource: open creates it from a class-path stream and
 * prepares it, play moves it up to a prefetched state and starts it, stop halts it, and close
 * releases it and forgets it. Any failure in open or play closes the player and reports the
 * message in an error Alert shown over the current screen.
 */
package Belvono;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer
{
    Player player;
    private Helal app;

    /**
     * Creates a sound player bound to the given midlet.
     */
    public SoundPlayer(Helal midlet)
    {
        app = midlet;
    }

    /**
     * Stops playing sound.
     */
    final void stop()
    {
        if (player != null)
        {
            try
            {
                player.stop();
            }
            catch (MediaException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays sound.
     */
    final void play()
    {
        try
        {
            // UNREALIZED is realized, and CLOSED or REALIZED is prefetched; a player already
            // prefetched goes straight to start, and a null player throws into the generic catch.
            int state = player.getState();
            if (state == Player.CLOSED)
                player.prefetch();
            else if (state == Player.UNREALIZED)
                player.realize();
            else if (state == Player.REALIZED)
                player.prefetch();

            player.start();
        }
        catch (MediaException e)
        {
            // free allocated resources and show error message
            close();
            showError("MediaException: " + e.getMessage());
        }
        catch (SecurityException e)
        {
            close();
            showError("SecurityException: " + e.getMessage());
        }
        catch (Exception e)
        {
            close();
            showError("Exception: " + e.getMessage());
        }
    }

    /**
     * Opens audio file and initializes the player.
     */
    final void open(String media, String type)
    {
        try
        {
            // The media path is resolved on the class path, and type is the content type handed to
            // Manager.
            player = Manager.createPlayer(getClass().getResourceAsStream(media), type);
            player.prefetch();
            player.realize();
        }
        catch (IOException e)
        {
            close();
            showError("IOException: " + e.getMessage());
        }
        catch (MediaException e)
        {
            close();
            showError("MediaException: " + e.getMessage());
        }
        catch (SecurityException e)
        {
            close();
            showError("SecurityException: " + e.getMessage());
        }
        catch (Exception e)
        {
            close();
            System.out.println(e.getMessage());
            showError("Exception: " + e.getMessage());
        }
    }

    /**
     * Closes and releases the media player.
     */
    final void close()
    {
        if (player != null)
        {
            player.close();
            // Nulling the field makes stop skip this player, so a new one can only come from
            // another open.
            player = null;
        }
    }

    private void showError(String msg)
    {
        Alert alert = new Alert("Error", msg, null, AlertType.ERROR);
        Displayable dsp = app.display.getCurrent();

        // When an Alert is already showing, the new message is dropped; otherwise the alert
        // returns to the screen that was current when it closes.
        if (!(dsp instanceof Alert))
        {
            app.display.setCurrent(alert, dsp);
        }
    }
}
