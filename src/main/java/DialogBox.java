/*
 * Shows a chapter's dialogue in a two-line box at the bottom of the screen, typing one more
 * character per paint and paging on key presses. The constructor has ChapterScript load the
 * chapter, and load copies in the chapter's tables: portrait changes, event positions with marker
 * ids and places, image names and highlighted character indexes. paint and keyPressed share
 * position (first character of the page), textLimit (end of the revealed text), adv (characters
 * drawn) and the lineBreak, wrapPending and done flags. When position reaches an event position,
 * paint swaps the text for a short marker animation at that event's place, then returns to the
 * text.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogBox
{
    public Image talkImage;
    private Image tsImage;
    private int coord;
    private int y;
    private int cnt;
    public int position;
    private boolean lineBreak;
    private boolean wrapPending;
    private int textLimit;
    private int adv;
    private byte frame;
    private byte tick;
    private boolean visible;
    private boolean done;
    private int portrait;
    public boolean hidden;
    private int targetx;
    private int targety;
    private int tsid;
    private int[] eventpos;
    private int[] eventid;
    protected Image[] images;
    private int stage;
    int stepCount;
    private ChapterScript script;
    private int[] portraitImage;
    private int[] portraitStart;
    private int[] markerX;
    private int[] markerY;
    private int[] highlights;
    protected StringBuffer text;

    public DialogBox(int i)
    {
        stepCount = 3;
        coord = 0;
        y = 0;
        cnt = 0;
        position = 0;
        lineBreak = false;
        wrapPending = false;
        textLimit = 0;
        visible = true;
        hidden = true;
        stage = 0;
        // stage must be set before load runs, since load reads it to choose marker offsets.
        stage = i;
        script = new ChapterScript(this);
        script.loadChapter(i);
        // A missing image only prints a stack trace and leaves its field null.
        try
        {
            talkImage = Image.createImage("/herd/talk.png");
            tsImage = Image.createImage("/herd/ts.png");
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * Each table is copied into a new array. eventPositions, eventIds, markerXs and markerYs are
     * parallel by index, as are portraitStarts and portraitImages, whose values index images.
     */
    protected final void load(int portraitImages[], int portraitStarts[], int eventPositions[], int eventIds[],
            int markerXs[], int markerYs[], String imageNames[], int highlightOffsets[])
    {
        portraitImage = new int[portraitImages.length];
        for(int i = 0; i < portraitImages.length; i++)
            portraitImage[i] = portraitImages[i];

        portraitStart = new int[portraitStarts.length];
        for(int j = 0; j < portraitStarts.length; j++)
            portraitStart[j] = portraitStarts[j];

        eventpos = new int[eventPositions.length];
        for(int k = 0; k < eventpos.length; k++)
            eventpos[k] = eventPositions[k];

        eventid = new int[eventIds.length];
        for(int l = 0; l < eventid.length; l++)
            eventid[l] = eventIds[l];

        markerX = new int[markerXs.length];
        markerY = new int[markerYs.length];
        // Marker places are shifted by stage: stages 7 and 8 add 50 to y only, 18 and 19 add 32 to
        // x only, others add both, so marker (10, 20) in stage 3 becomes (42, 70).
        if(stage == 7 || stage == 8)
        {
            for(int i = 0; i < markerX.length; i++)
            {
                markerX[i] = markerXs[i];
                markerY[i] = markerYs[i] + 50;
            }

        } else
        if(stage == 18 || stage == 19)
        {
            for(int i = 0; i < markerX.length; i++)
            {
                markerX[i] = markerXs[i] + 32;
                markerY[i] = markerYs[i];
            }

        } else
        {
            for(int i = 0; i < markerX.length; i++)
            {
                markerX[i] = markerXs[i] + 32;
                markerY[i] = markerYs[i] + 50;
            }

        }
        // Entry i of imageNames names the file "/herd/<name>.png" and fills images[i].
        for(int i = 0; i < images.length; i++)
        {
            // The loop runs over images.length, so images must be allocated before load and
            // imageNames needs at least that many entries.
            String s = imageNames[i];
            try
            {
                images[i] = Image.createImage((new StringBuffer()).append("/herd/").append(s).append(".png").toString());
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        }

        highlights = new int[highlightOffsets.length];
        for(int i = 0; i < highlightOffsets.length; i++)
            highlights[i] = highlightOffsets[i];

    }

    /**
     * Drops the references held by the box; paint dereferences them, so the box must not be
     * painted afterwards.
     */
    public final void release()
    {
        script = null;
        talkImage = null;
        tsImage = null;
        text = null;
        for(int i = 0; i < images.length; i++)
            images[i] = null;

    }

    public final void keyPressed(int i)
    {
        if(hidden)
            return;
        if(!visible)
            return;
        // Only these four key codes act; presses while hidden or during a marker animation are
        // ignored.
        if(i == -5 || i == 53 || i == -2 || i == 56)
        {
            // Clearing done matters only when the page turns, so the next paint checks events at
            // the new position; mid-page it is set again below.
            if(done)
                done = false;
            // When the box is full or a '/' broke the page, the next page starts after the adv
            // characters drawn. With wrapPending set, the '/' itself is also skipped.
            if(lineBreak)
            {
                position += adv;
                textLimit = position;
                if(wrapPending)
                {
                    position++;
                    wrapPending = false;
                }
                coord = 0;
                y = 0;
                lineBreak = false;
            } else
            {
                // Mid-page, a press reveals up to 35 more characters at once and sets done, so no
                // event fires for this page until it turns.
                textLimit += 35;
                done = true;
            }
        }
    }

    public final void paint(Graphics g)
    {
        if(hidden)
            return;
        // Events are keyed on the page start, so each one triggers when a page beginning at its
        // position is first painted; done keeps it from firing on every paint.
        if(!done)
        {
            for(int i = 0; i < eventpos.length; i++)
                if(position == eventpos[i] && !done)
                {
                    tsid = eventid[i];
                    targetx = markerX[i];
                    targety = markerY[i];
                    visible = false;
                    done = true;
                }

        }
        if(visible)
        {
            StringBuffer buffer = text;
            Font font = GameMidlet.font;
            int xoffset = 53;
            coord = 0;
            y = 0;
            cnt = 0;
            // Raising textLimit by one per paint types the text out one character per frame, while
            // the page is redrawn from position each time.
            textLimit++;
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawImage(talkImage, 0, 260, 20);
            boolean notFound = true;
            for(int i = 0; i < portraitStart.length; i++)
                if(position == portraitStart[i])
                {
                    notFound = false;
                    portrait = i;
                    g.drawImage(images[portraitImage[i]], 0, 260, 20);
                }

            // no portrait starts here, keep the last one shown
            if(notFound)
                g.drawImage(images[portraitImage[portrait]], 0, 260, 20);
            // Text wraps at 160 pixels from x 53 onto a second row 30 pixels lower; overflowing
            // that row sets lineBreak so the next key press starts a page at the first undrawn
            // character.
            for(int i = position; i < textLimit; i++)
            {
                if(coord >= 160)
                {
                    if(y != 0)
                    {
                        lineBreak = true;
                        break;
                    }
                    y += 30;
                    coord = 0;
                }
                // A '/' forces a page break. At the very start of a page it is skipped by moving
                // position; elsewhere wrapPending makes the page turn step over it.
                if(buffer.charAt(i) == '/')
                {
                    if(coord == 0 && y == 0)
                        position++;
                    else
                    {
                        lineBreak = true;
                        wrapPending = true;
                    }
                    break;
                }
                // A '*' ends drawing at once and leaves adv from the previous paint.
                if(buffer.charAt(i) == '*')
                    return;
                g.setColor(0xffff99);
                // Characters whose index is listed in highlights are drawn in 0xff9900 instead of
                // 0xffff99.
                for(int e = 0; e < highlights.length; e++)
                    if(i == highlights[e])
                        g.setColor(0xff9900);

                g.drawChar(buffer.charAt(i), xoffset + coord, (275 - GameMidlet.font.getHeight() / 2) + y, 20);
                cnt++;
                coord += font.charWidth(buffer.charAt(i));
            }

            // keyPressed adds adv to position to start the next page; with 20 characters drawn,
            // position 0 becomes 20.
            adv = cnt;
            return;
        }
        // 16x16 marker animation, one row of six frames per marker id
        g.setClip(targetx, targety, 16, 16);
        // The sheet is offset 16 pixels per frame and 16 per id so the clip shows one cell: frame
        // 2 with tsid 3 exposes the cell at (32, 48).
        g.drawImage(tsImage, targetx - 16 * frame, targety - (tsid << 4), 20);
        // Restores the clip to the full 240 by 320 area.
        g.setClip(0, 0, 240, 320);
        // Frames advance every second paint, so the six frames last 12 paints before the text
        // returns.
        if((++tick) % 2 == 0)
            frame++;
        if(frame == 6)
        {
            frame = 0;
            tick = 0;
            visible = true;
        }
    }
}
