/*
 * Runs a speech box along the bottom of a 240x320 drawing area for a map scene. loadScene loads
 * portrait images per scene mode and builds two parallel tables. frameMap gives text offsets where
 * portraits change, and layerMap gives the image drawn for each. loadDialogue picks a script and
 * the slice of those tables it may use. Each paint calls drawText, which reveals one more
 * character from textPos and stops at a full two-line box, a '/' page mark or the '*' end mark.
 * onKeyPressed either turns the page or, once a shop mode sets awaitingInput, moves a cursor and
 * opens panels on the owning scene's game object.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One dialogue session tied to a MapScene, which it reads (game.game.chapter, game.game.random)
 * and changes when a script ends (dialogue flags, NPC alerted flags, inventory).
 */
public final class DialogueScreen
{

    /**
     * Zeroes the reveal counters and the remembered portrait, then loads the images for scene i.
     * No script is set here, so loadDialogue must run before the first paint that draws text,
     * because drawText reads textBuffer.
     */
    public DialogueScreen(int i, MapScene scene)
    {
        charX = 0;
        lineY = 0;
        charCount = 0;
        textPos = 0;
        textLimit = 0;
        portrait = 0;
        game = scene;
        // sceneId stays fixed while mode follows each loadScene call; the '*' handling in drawText
        // tests sceneId, not mode.
        sceneId = i;
        loadScene(sceneId);
    }

    /**
     * Empties every slot of both image arrays but keeps the arrays, and drops both portrait
     * tables. loadScene calls this first, so a new mode never draws a portrait left over from the
     * previous one; new tables must be built before drawText looks one up.
     */
    public final void releaseImages()
    {
        if(sceneImages != null)
        {
            for(int i = 0; i < sceneImages.length; i++)
                sceneImages[i] = null;

        }
        if(uiImages != null)
        {
            for(int j = 0; j < uiImages.length; j++)
                uiImages[j] = null;

        }
        frameMap = null;
        layerMap = null;
    }

    private void setText(String s)
    {
        dialogueDone = false;
        textBuffer = null;
        textBuffer = new StringBuffer(s);
    }

    /**
     * Sets the script for dialogue id i and the half-open index range [frameStart, frameEnd) of
     * frameMap that drawText scans for portrait changes. An id with no case changes nothing, and a
     * case that sets no range keeps the previous one.
     */
    final void loadDialogue(int i)
    {
        // Random variant 0..2: nextInt() % 3 lies in -2..2 before Math.abs folds it, e.g. -7 % 3 =
        // -1 gives 1. Taking the remainder first keeps Integer.MIN_VALUE out of abs. Ids with a
        // single script ignore j.
        int j = Math.abs(game.game.random.nextInt() % 3);
        switch(i)
        {
        default:
            break;

        case 1:
            // All three one-page variants use the single table entry 0.
            frameStart = 0;
            frameEnd = 1;
            switch(j)
            {
            case 0:
                setText("\u8FD9\u4E9B\u65E5\u5B50\u6751\u5916\u603B\u6709\u4E9B\u4E0D\u592A\u5E73\u3002/*");
                break;

            case 1:
                setText("\u524D\u4E9B\u65E5\u5B50\u6709\u4E00\u7FA4\u602A\u7269\u8FDB\u6751\u6363\u4E71\uFF0C\u591A\u4E8F\u674E\u957F\u8001\u548C\u767D\u5E08\u7236\u6D88\u706D\u4E86\u602A\u7269\u3002/*");
                break;

            case 2:
                setText("\u68EE\u6797\u91CC\u7684\u602A\u7269\u597D\u50CF\u8D8A\u5F80\u6DF1\u8D8A\u5371\u9669\uFF0C\u5343\u4E07\u4E0D\u53EF\u597D\u5947\u8FDB\u53BB\u3002/*");
                break;
            }
            break;

        case 2:
            // Each variant scans its own two-entry range so the second page can switch speakers.
            // In mode 1, variant 0 scans frameMap[2]=0 and frameMap[3]=31. Its first page is 30
            // characters with the '/' at offset 30, so the next page begins at 31 and
            // sceneImages[layerMap[3]] = sceneImages[3] replaces sceneImages[2].
            switch(j)
            {
            case 0:
                frameStart = 2;
                frameEnd = 4;
                setText("\u6751\u91CC\u5E74\u8F7B\u4EBA\u90FD\u8010\u4E0D\u4F4F\u5BC2\u5BDE\u53BB\u5916\u9762\u95EF\u8361\u4E86\uFF0C\u73B0\u5728\u53EA\u6709\u4F60\u4EEC\u51E0\u4E2A\u5728\u6751\u91CC\u3002/\u6211\u60F3\u5927\u5BB6\u90FD\u4F1A\u56DE\u6765\u7684\u3002/*");
                break;

            case 1:
                frameStart = 4;
                frameEnd = 6;
                setText("\u4F60\u4EEC\u5FEB\u53BB\u597D\u597D\u4FEE\u70BC\uFF0C\u522B\u8F9C\u8D1F\u767D\u5E08\u7236\u7684\u6559\u8BF2\u3002/\u662F\uFF0C\u6211\u4EEC\u8FD9\u5C31\u53BB\u4FEE\u70BC\u3002/*");
                break;

            case 2:
                frameStart = 6;
                frameEnd = 8;
                setText("\u767D\u5E08\u7236\u4E0D\u5728\u7684\u65F6\u540E\uFF0C\u6751\u91CC\u7684\u5B89\u5168\u5C31\u9760\u4F60\u4EEC\u4E86\u3002/\u653E\u5FC3\u5427\uFF0C\u6211\u4EEC\u7EDD\u4E0D\u4F1A\u8BA9\u602A\u7269\u8FDB\u6751\u91CC\u3002/*");
                break;
            }
            // Set after the inner switch because setText clears the flag.
            dialogueDone = true;
            break;

        case 3:
            frameStart = 1;
            frameEnd = 2;
            switch(j)
            {
            case 0:
                setText("\u6700\u8FD1\u5173\u5BB6\u755C\u7684\u7B3C\u5B50\u603B\u662F\u4E0D\u77E5\u9053\u88AB\u8C01\u6253\u5F00\uFF0C\u8DD1\u5F97\u6EE1\u6751\u90FD\u662F\u3002/*");
                break;

            case 1:
                setText("\u524D\u4E9B\u65E5\u5B50\u5728\u68EE\u6797\u91CC\u770B\u5230\u4E00\u4E2A\u5F88\u53EF\u6015\u7684\u602A\u7269\u3002\u8FD9\u6751\u5B50\u662F\u600E\u4E48\u4E86\uFF1F/*");
                break;

            case 2:
                setText("\u6CA1\u60F3\u5230\u8FD9\u4E48\u4E00\u4E2A\u4E0E\u4E16\u9694\u7EDD\u7684\u6751\u5B50\u4E5F\u6709\u9EBB\u70E6\u3002/*");
                break;
            }
            break;

        case 4:
            switch(j)
            {
            case 0:
                frameStart = 8;
                frameEnd = 9;
                setText("\u5916\u9762\u602A\u7269\u5F88\u591A\uFF0C\u4F46\u662F\u6211\u4E0D\u6015\u3002/*");
                break;

            case 1:
                frameStart = 8;
                frameEnd = 9;
                setText("\u6211\u4E5F\u60F3\u8DDF\u767D\u5CA9\u9E64\u5E08\u7236\u5B66\u4E60\u6B66\u529F\u3002/*");
                break;

            case 2:
                // Five entries, frameMap[10..14], one per page. In mode 1 they hold 0, 8, 21, 41
                // and 59. The first page is 7 characters with its '/' at 7, so page two starts at
                // 8; page two is 12 characters with its '/' at 20, so page three starts at 21.
                frameStart = 10;
                frameEnd = 15;
                setText("\u6765\u73A9\u6349\u8FF7\u85CF\u5427\u3002/\u6069\uFF0C\u4F60\u4EEC\u8981\u4E0D\u8981\u4E00\u8D77\u6765\u73A9\uFF1F/\u7B97\u4E86\uFF0C\u8FD8\u6709\u4E8B\u60C5\uFF0C\u4F60\u4EEC\u5343\u4E07\u522B\u8DD1\u51FA\u6751\u5B50\u73A9\u3002/\u54FC\uFF01\u65E0\u804A\u6B7B\u4E86\uFF0C\u5728\u6751\u91CC\u4E00\u4E0B\u5C31\u88AB\u627E\u5230\u3002/\u771F\u65E0\u804A\uFF0C\u8FD8\u662F\u4E0D\u73A9\u4E86\u3002/*");
                break;
            }
            break;

        case 5:
            switch(j)
            {
            case 0:
                frameStart = 9;
                frameEnd = 10;
                setText("\u6751\u91CC\u5C0F\u5029\u548C\u5C0F\u5B81\u603B\u662F\u4E0D\u77E5\u9053\u85CF\u5728\u54EA\u91CC\uFF0C\u5927\u5BB6\u90FD\u627E\u4E0D\u5230\u3002/*");
                break;

            case 1:
                frameStart = 9;
                frameEnd = 10;
                setText("\u5A18\u8DDF\u7239\u4E0D\u77E5\u9053\u4EC0\u4E48\u65F6\u5019\u56DE\u6765\u3002/*");
                break;

            case 2:
                frameStart = 10;
                frameEnd = 15;
                setText("\u6765\u73A9\u6349\u8FF7\u85CF\u5427\u3002/\u6069\uFF0C\u4F60\u4EEC\u8981\u4E0D\u8981\u4E00\u8D77\u6765\u73A9\uFF1F/\u7B97\u4E86\uFF0C\u8FD8\u6709\u4E8B\u60C5\uFF0C\u4F60\u4EEC\u5343\u4E07\u522B\u8DD1\u51FA\u6751\u5B50\u73A9\u3002/\u54FC\uFF01\u65E0\u804A\u6B7B\u4E86\uFF0C\u5728\u6751\u91CC\u4E00\u4E0B\u5C31\u88AB\u627E\u5230\u3002/\u771F\u65E0\u804A\uFF0C\u8FD8\u662F\u4E0D\u73A9\u4E86\u3002/*");
                break;
            }
            break;

        case 6:
            frameStart = 0;
            frameEnd = 1;
            switch(j)
            {
            case 0:
                setText("\u6700\u8FD1\u5C0F\u5B69\u603B\u662F\u4E0D\u542C\u8BDD\u8DD1\u6751\u5916\u53BB\uFF0C\u7167\u987E\u4ED6\u4EEC\u6211\u90FD\u7D2F\u6B7B\u4E86\u3002/*");
                break;

            case 1:
                setText("\u524D\u4E9B\u65E5\u5B50\u597D\u50CF\u542C\u5230\u674E\u56DB\u5BB6\u7684\u732A\u5728\u8BF4\u8BDD\uFF0C\u592A\u8BE1\u5F02\u4E86\u3002/*");
                break;

            case 2:
                setText("\u4F60\u77E5\u9053\u5728\u9053\u5177\u5E97\u53EF\u4EE5\u5408\u6210\u4E00\u4E9B\u5947\u602A\u7684\u5B9D\u77F3\u5417\uFF1F/*");
                break;
            }
            break;

        case 7:
            frameStart = 1;
            frameEnd = 2;
            switch(j)
            {
            case 0:
                setText("\u7531\u4E8E\u5916\u9762\u7684\u602A\u7269\u5C01\u9501\u4E86\u6751\u5B50\uFF0C\u6700\u8FD1\u83DC\u8272\u6709\u4E9B\u5C11\u3002/*");
                break;

            case 1:
                setText("\u597D\u50CF\uFF0C\u6BCF\u5BB6\u90FD\u6709\u4EBA\u628A\u4E00\u4E9B\u5403\u5F97\u4E1C\u897F\u5077\u5077\u85CF\u4E86\u8D77\u6765\u3002/*");
                break;

            case 2:
                setText("\u5509\uFF0C\u6700\u8FD1\u5C0F\u5B69\u8D8A\u6765\u8D8A\u95F9\u4E86\u3002/*");
                break;
            }
            break;

        // Shop greeting for the mode 22 grid. It starts the cursor on that grid's top-left slot
        // (4,173). farewell false lets the '/' after this page open the menu.
        case 8:
            frameStart = 0;
            // Reads frameMap.length, so loadScene must already have built the table. The shop
            // modes build a one-entry table, giving range [0,1) and the shop portrait at offset 0.
            frameEnd = frameMap.length;
            cursorCol = 4;
            cursorRow = 173;
            farewell = false;
            setText("\u6B22\u8FCE\u5149\u4E34\uFF0C\u672C\u5E97\u4EF7\u683C\u516C\u9053\uFF0C\u7AE5\u53DF\u65E0\u6B3A\u3002/*");
            break;

        // Farewell line. farewell true keeps the menu from reopening at its '/', so the
        // following '*' ends the dialogue.
        case 9:
            frameStart = 0;
            frameEnd = frameMap.length;
            farewell = true;
            setText("\u6B22\u8FCE\u4E0B\u6B21\u5149\u4E34\u3002/*");
            break;

        case 10:
            frameStart = 0;
            frameEnd = frameMap.length;
            // Resets the mode 21 menu to its top-level options with the cursor on the top-left
            // slot (4,169). farewell false lets the menu open once the greeting page ends.
            categoryMenu = false;
            cursorCol = 4;
            cursorRow = 169;
            farewell = false;
            setText("\u6B22\u8FCE\u5149\u4E34\uFF0C\u522B\u770B\u6211\u8FD9\u5E97\u5C0F\uFF0C\u53EF\u662F\u85CF\u6709\u5F88\u591A\u73CD\u8D35\u6B66\u5668\u7684\u3002/*");
            break;

        case 11:
            frameStart = 0;
            frameEnd = frameMap.length;
            // Plays the same role for the mode 21 shop that dialogue 9 plays for mode 22: its '/'
            // does not reopen the menu, so the '*' ends the text.
            farewell = true;
            setText("\u591A\u8C22\u60E0\u987E\u3002/*");
            break;

        case 12:
            frameStart = 2;
            frameEnd = 3;
            switch(j)
            {
            case 0:
                setText("\u6751\u5916\u6709\u9897\u5DE8\u5927\u7684\u8001\u6811\uFF0C\u5E38\u6709\u4EBA\u542C\u89C1\u6811\u5728\u6253\u9F3E\u5462\uFF0C\u771F\u6050\u6016\u3002/*");
                break;

            case 1:
                setText("\u6751\u5916\u6709\u4E2A\u67AF\u6811\u6D1E\u91CC\u6709\u5F88\u591A\u91CE\u517D\u602A\u7269\u3002/*");
                break;

            case 2:
                setText("\u6751\u957F\u8001\u4E86\uFF0C\u597D\u591A\u4E8B\u90FD\u7531\u674E\u957F\u8001\u505A\u4E3B\u3002/*");
                break;
            }
            break;

        case 13:
            frameStart = 3;
            frameEnd = 4;
            switch(j)
            {
            case 0:
                setText("\u6751\u91CC\u7684\u94C1\u57FA\u672C\u7528\u5149\u4E86\uFF0C\u6211\u4E5F\u95F2\u7740\u56DB\u5904\u6CA1\u4E8B\u5E72\u3002/*");
                break;

            case 1:
                setText("\u5E08\u7236\u8FD9\u4F1A\u6B63\u56E0\u4E3A\u6CA1\u94C1\u53EF\u6253\u53D1\u6101\u5462\u3002/*");
                break;

            case 2:
                setText("\u5982\u679C\u4F60\u6709\u5B9D\u77F3\u5E08\u7236\u4F1A\u7ED9\u4F60\u6253\u5230\u6B66\u5668\u88C5\u5907\u4E0A\u3002/*");
                break;
            }
            break;

        // An empty range matches no offset, so the portrait shown is whichever portrait was
        // left from earlier.
        case 14:
            frameStart = 0;
            frameEnd = 0;
            setText("\u674E\u957F\u8001\u6709\u4E8B\u627E\u4F60\u4EEC\uFF0C\u5FEB\u53BB\u89C1\u4ED6\u5427\u3002/*");
            break;

        case 15:
            frameStart = 0;
            frameEnd = 1;
            setText("\u53BB\u5BFB\u627E\u5750\u9A91\u7684\u5730\u65B9\u4E00\u5B9A\u5371\u673A\u56DB\u4F0F\uFF0C\u4F60\u4EEC\u4E00\u5B9A\u8981\u901A\u8FC7\u8FD9\u6B21\u8003\u9A8C\u3002/*");
            break;

        case 16:
            frameStart = 1;
            frameEnd = 2;
            setText("\u53BB\u68EE\u6797\u6DF1\u5904\u627E\u6211\u7684\u5750\u9A91\u5427\uFF0C\u90A3\u91CC\u6709\u4E0D\u5C11\u51F6\u731B\u602A\u7269\uFF0C\u6700\u597D\u6709\u6240\u89C9\u609F\u3002/*");
            break;

        case 17:
            frameStart = 0;
            frameEnd = 2;
            setText("\u6211\u4E0D\u5728\u671F\u95F4\u4F60\u4EEC\u6709\u6CA1\u6709\u5077\u61D2\uFF1F/\u5443\u2026\u5F53\u7136\u6CA1\u6709\u3002/*");
            break;

        case 18:
            frameStart = 0;
            frameEnd = 2;
            setText("\u62FF\u5230\u516B\u5366\u955C\u4E86\u5417\uFF1F/\u8FD8\u6CA1\u6709\u2026/*");
            break;

        case 19:
            frameStart = 0;
            frameEnd = 1;
            setText("\u7834\u89E3\u8FD8\u9700\u8981\u4E00\u6BB5\u65F6\u95F4\uFF0C\u4F60\u4EEC\u5148\u53BB\u8F6C\u8F6C\u5427\u3002/*");
            break;

        case 20:
            frameStart = 0;
            frameEnd = 2;
            setText("\u6D1E\u4E2D\u4E0D\u77E5\u9053\u662F\u600E\u6837\u7684\u602A\u7269\uFF0C\u4E00\u5B9A\u8981\u5C0F\u5FC3\u8C28\u614E\u3002/\u6069\uFF0C\u6211\u4F1A\u7167\u987E\u597D\u5927\u5BB6\u7684\u3002/*");
            break;

        case 21:
            frameStart = 0;
            frameEnd = 1;
            setText("\u5FEB\u53BB\u89C1\u4F60\u4EEC\u5E08\u7236\u5427\u3002/*");
            break;

        case 22:
            frameStart = 0;
            frameEnd = 2;
            setText("\u8BF7\u4E00\u5B9A\u5C06\u795D\u878D\u4E4B\u5251\u5E26\u56DE\u6765\u3002/\u60A8\u5C31\u653E\u5FC3\u5427\u3002/*");
            break;

        case 23:
            frameStart = 0;
            frameEnd = 1;
            setText("\u6709\u4E86\u6728\u7075\u73E0\u548C\u795D\u878D\u4E4B\u5251\u5C31\u80FD\u5EFA\u7ACB\u5F3A\u5927\u7684\u70C8\u706B\u7ED3\u754C\u62B5\u6297\u9B54\u65CF\uFF0C\u8FD9\u4E0B\u6751\u5B50\u7EC8\u4E8E\u5B89\u5168\u4E86\u3002/*");
            break;

        case 24:
            // No range is set here. The range from the last loadDialogue call stays in force; on a
            // fresh instance both ends are 0, so the remembered portrait 0 is drawn.
            switch(j)
            {
            case 0:
                setText("\u8FD9\u51E0\u5929\u603B\u89C9\u5F97\u6751\u91CC\u53EF\u80FD\u4F1A\u53D1\u751F\u4EC0\u4E48\u7978\u4E8B\u3002/*");
                break;

            case 1:
                setText("\u767D\u5CA9\u9E64\u548C\u6211\u9690\u5C45\u5728\u6B64\u4E00\u8F6C\u773C\u5C31\u7ECF\u8FC710\u5E74\u4E86\u3002/*");
                break;

            case 2:
                setText("\u9B54\u65CF\u597D\u50CF\u5F00\u59CB\u8822\u8822\u6B32\u52A8\uFF0C\u771F\u62C5\u5FC3\u4E16\u4E0A\u4F1A\u518D\u8D77\u52AB\u96BE\u3002/*");
                break;
            }
            break;

        case 26:
            // Four pages scanning frameMap[15..18], which mode 1 fills with 0, 34, 47 and 69.
            frameStart = 15;
            frameEnd = 19;
            setText("\u6B22\u8FCE\u6765\u5230\u7075\u5F71\u6751\uFF0C\u6211\u662F\u8FD9\u91CC\u7684\u6751\u957F\uFF0C\u6700\u8FD1\u6751\u5B50\u5916\u4E0D\u592A\u592A\u5E73\uFF0C\u4F60\u4EEC\u8981\u5C0F\u5FC3\u554A\u3002/\u6211\u4EEC\u662F\u6765\u627E\u767D\u5CA9\u9E64\u5E08\u4F2F\u7684\u3002/\u539F\u6765\u662F\u767D\u5CA9\u9E64\u5E08\u7236\u7684\u5F1F\u5B50\uFF0C\u4ED6\u5C31\u5728\u4E2D\u95F4\u7684\u623F\u95F4\u3002/\u8C22\u8C22\u3002/*");
            break;

        case 27:
            frameStart = 19;
            frameEnd = 20;
            setText("\u8FD8\u662F\u5148\u53BB\u627E\u767D\u5E08\u4F2F\u5427\u3002/*");
            break;

        case 99:
            // Scans frameMap[4..11], which mode 3 fills with 0, 14, 24, 65, 71, 109, 122 and 160.
            // A page starting at any other offset keeps the portrait of the previous match.
            frameStart = 4;
            frameEnd = 12;
            setText("\u54FC\u54E7\uFF0C\u770B\u6765\u4F60\u5BF9\u6211\u5F88\u611F\u5174\u8DA3\uFF1F/\u732A\u3001\u732A\u8BF4\u8BDD\u4E86\uFF01\uFF01\uFF01/\u5982\u4ECA\u5996\u602A\u90FD\u5927\u6447\u5927\u6446\u8FC7\u8857\u4E86\uFF0C\u732A\u4F1A\u8BF4\u8BDD\u53C8\u6709\u4EC0\u4E48\u7A00\u5947\uFF1F\u770B\u4F60\u6837\u5B50\u8FD8\u7B97\u806A\u660E\uFF0C\u6765\u731C\u4E2A\u95EE\u9898\u5427\u3002/\u4EC0\u4E48\u95EE\u9898\uFF1F/\u6709\u6B21\u6211\u9047\u5230\u4E00\u6761\u6CB3\uFF0C\u4E0A\u9762\u6709\u4E00\u5EA7\u65AD\u6865\uFF0C\u4F60\u731C\u6211\u662F\u600E\u4E48\u8FC7\u53BB\u7684\uFF1F/\uFF11\uFF0D\u6E38\u6CF3\u3000\uFF12\uFF0D\u5750\u8239/\u732A\u4E5F\u4F1A\u6E38\u6CF3\uFF1F\u6211\u731C\u662F\u5750\u8239\u3002/\u54C8\u54C8\uFF0C\u9519\u4E86\uFF01\u7B54\u6848\u662F\u201C\u732A\u201D\u6B63\u5728\u60F3\u3002\u8FD9\u9897\u4E5D\u5723\u4E39\u9001\u4F60\uFF0C\u597D\u597D\u60F3\u60F3\u6B63\u786E\u7B54\u6848\u5427\uFF0C\u54C8\u54C8\u3002/\u2026\u2026/*");
            // Set after setText for the same reason as in dialogue 2.
            dialogueDone = true;
            break;
        }
    }

    /**
     * Copies values into a new array, so the caller's array can be reused. When
     * BattleScreen.integrityCheck1() returns true it returns before building, and frameMap keeps
     * its prior value, which is null right after releaseImages.
     */
    private void setFrameMap(int values[])
    {
        if(BattleScreen.integrityCheck1())
            return;
        frameMap = new int[values.length];
        for(int i = 0; i < values.length; i++)
            frameMap[i] = values[i];

    }

    /**
     * Each entry is a sceneImages slot, so values must stay below the length of the sceneImages
     * array built alongside.
     */
    private void setLayerMap(int values[])
    {
        layerMap = new int[values.length];
        for(int i = 0; i < values.length; i++)
            layerMap[i] = values[i];

    }

    /**
     * Stores i as mode and, per mode, builds sceneImages with frameMap and layerMap of equal
     * length: portrait k begins at text offset frameMap[k] and is drawn from
     * sceneImages[layerMap[k]]. Modes without a case, and mode 23 before chapter 12, leave both
     * tables null after the release.
     */
    final void loadScene(int i)
    {
        // Release first so no slot or table from the previous mode survives into the new one.
        releaseImages();
        mode = i;
        switch(mode)
        {
        default:
            break;

        case 1:
        {
            sceneImages = new Image[8];
            // Unset entries stay 0, so many indices (0, 1, 2, 4, 6 and others) start at offset 0.
            // The dialogue's range decides which applies; dialogue 3 scans [1,2), so frameMap[1]=0
            // shows sceneImages[layerMap[1]] = sceneImages[1].
            int frames[] = new int[20];
            frames[3] = 31;
            frames[5] = 20;
            frames[7] = 21;
            frames[11] = 8;
            frames[12] = 21;
            frames[13] = 41;
            frames[14] = 59;
            frames[16] = 34;
            frames[17] = 47;
            frames[18] = 69;
            setFrameMap(frames);
            int layers[] = new int[20];
            layers[1] = 1;
            layers[2] = 2;
            layers[3] = 3;
            layers[4] = 2;
            layers[5] = 4;
            layers[6] = 2;
            layers[7] = 5;
            layers[8] = 6;
            layers[9] = 7;
            layers[10] = 6;
            layers[11] = 7;
            layers[12] = 4;
            layers[13] = 7;
            layers[14] = 6;
            layers[15] = 2;
            layers[16] = 3;
            layers[17] = 2;
            layers[18] = 3;
            layers[19] = 3;
            setLayerMap(layers);
            // A failing load throws before the later assignments run, so that slot and every later
            // slot stay null. The trace is printed and the method continues.
            try
            {
                sceneImages[0] = Image.createImage("/herd/lce.png");
                sceneImages[1] = Image.createImage("/herd/dyw.png");
                sceneImages[2] = Image.createImage("/herd/cz.png");
                sceneImages[3] = Image.createImage("/herd/xl_1.png");
                sceneImages[4] = Image.createImage("/herd/xl_8.png");
                sceneImages[5] = Image.createImage("/herd/lmy_2.png");
                sceneImages[6] = Image.createImage("/herd/xhz.png");
                sceneImages[7] = Image.createImage("/herd/xq_2.png");
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            break;
        }

        case 3:
        {
            sceneImages = new Image[8];
            // Twelve portrait entries with eight images; layerMap values run from 0 to 7.
            int frames[] = new int[12];
            frames[5] = 14;
            frames[6] = 24;
            frames[7] = 65;
            frames[8] = 71;
            frames[9] = 109;
            frames[10] = 122;
            frames[11] = 160;
            setFrameMap(frames);
            int layers[] = new int[12];
            layers[1] = 1;
            layers[2] = 2;
            layers[3] = 3;
            layers[4] = 4;
            layers[5] = 5;
            layers[6] = 4;
            layers[7] = 6;
            layers[8] = 4;
            layers[9] = 6;
            layers[10] = 4;
            layers[11] = 7;
            setLayerMap(layers);
            try
            {
                sceneImages[0] = Image.createImage("/herd/ad.png");
                sceneImages[1] = Image.createImage("/herd/lwe.png");
                sceneImages[2] = Image.createImage("/herd/xzy.png");
                sceneImages[3] = Image.createImage("/herd/cm_1.png");
                sceneImages[4] = Image.createImage("/herd/dudu.png");
                sceneImages[5] = Image.createImage("/herd/xl_6.png");
                sceneImages[6] = Image.createImage("/herd/xl_3.png");
                sceneImages[7] = Image.createImage("/herd/xl_4.png");
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            break;
        }

        case 21:
            // Loads eighteen menu graphics into slots 0..17. Both menu states drawn in paint index
            // into them.
            uiImages = new Image[20];
            try
            {
                uiImages[0] = Image.createImage("/ui/ma.png");
                uiImages[1] = Image.createImage("/ui/se.png");
                uiImages[2] = Image.createImage("/ui/bac.png");
                uiImages[3] = Image.createImage("/ui/xq.png");
                uiImages[4] = Image.createImage("/ui/qh.png");
                uiImages[5] = Image.createImage("/ui/mai.png");
                uiImages[6] = Image.createImage("/ui/mai1.png");
                uiImages[7] = Image.createImage("/ui/backw.png");
                uiImages[8] = Image.createImage("/ui/zbqh.png");
                uiImages[9] = Image.createImage("/ui/xqbs.png");
                uiImages[10] = Image.createImage("/ui/wqw.png");
                uiImages[11] = Image.createImage("/ui/fjw.png");
                uiImages[12] = Image.createImage("/ui/ssw.png");
                uiImages[13] = Image.createImage("/ui/fbw.png");
                uiImages[14] = Image.createImage("/ui/wq.png");
                uiImages[15] = Image.createImage("/ui/fj.png");
                uiImages[16] = Image.createImage("/ui/ss.png");
                uiImages[17] = Image.createImage("/ui/fb.png");
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            // Starts the two-state menu on its top-level options with the cursor on (4,169),
            // matching dialogue 10.
            categoryMenu = false;
            cursorCol = 4;
            cursorRow = 169;
            sceneImages = new Image[1];
            // A single portrait at offset 0 in slot 0, which is the range dialogues 10 and 11
            // scan.
            frameMap = new int[1];
            layerMap = new int[1];
            layerMap[0] = 0;
            frameMap[0] = 0;
            try
            {
                sceneImages[0] = Image.createImage("/herd/tj_1.png");
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            break;

        case 22:
            // Slot 0 is drawn twice in paint, as the background of both menu rows; the others are
            // option graphics.
            uiImages = new Image[8];
            try
            {
                uiImages[0] = Image.createImage("/fight/for.png");
                uiImages[1] = Image.createImage("/ui/ma.png");
                uiImages[2] = Image.createImage("/ui/se.png");
                uiImages[3] = Image.createImage("/ui/bs.png");
                uiImages[4] = Image.createImage("/ui/mai.png");
                uiImages[5] = Image.createImage("/ui/mai1.png");
                uiImages[6] = Image.createImage("/ui/bsh.png");
                uiImages[7] = Image.createImage("/ui/backw.png");
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            sceneImages = new Image[1];
            frameMap = new int[1];
            layerMap = new int[1];
            layerMap[0] = 0;
            frameMap[0] = 0;
            try
            {
                sceneImages[0] = Image.createImage("/herd/djs.png");
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            break;

        case 23:
            // Before chapter 12 nothing is loaded and both tables stay null.
            if(game.game.chapter < 12)
                break;
            try
            {
                if(game.game.chapter == 12)
                {
                    sceneImages = new Image[1];
                    setFrameMap(new int[1]);
                    setLayerMap(new int[1]);
                    sceneImages[0] = Image.createImage("/herd/yh_1.png");
                } else
                if(game.game.chapter == 17)
                {
                    // Both entries start at offset 0. With a range covering both, drawText draws
                    // slot 0 and then slot 1 over it at the same spot, and portrait ends as 1.
                    sceneImages = new Image[2];
                    setFrameMap(new int[2]);
                    int layers[] = new int[2];
                    layers[1] = 1;
                    setLayerMap(layers);
                    sceneImages[0] = Image.createImage("/herd/yh_3.png");
                    sceneImages[1] = Image.createImage("/herd/zdq_1.png");
                } else
                {
                    sceneImages = new Image[2];
                    int frames[] = new int[2];
                    // The second portrait takes over when a page begins at offset 14.
                    frames[1] = 14;
                    setFrameMap(frames);
                    int layers[] = new int[2];
                    layers[1] = 1;
                    setLayerMap(layers);
                    sceneImages[0] = Image.createImage("/herd/yh_1.png");
                    sceneImages[1] = Image.createImage("/herd/xl_4.png");
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            break;

        case 25:
            // The chapter picks the portrait set. Chapters 5–7, 9 and 13 add a second portrait
            // starting at offsets 9, 21 and 13. Chapters 8 and 11 and any other chapter from 10 up
            // use one portrait. Chapters below 5 use the single portrait shared with the
            // two-portrait sets.
            try
            {
                if(game.game.chapter < 5)
                {
                    sceneImages = new Image[1];
                    setFrameMap(new int[1]);
                    setLayerMap(new int[1]);
                    sceneImages[0] = Image.createImage("/herd/lzl_2.png");
                } else
                if(game.game.chapter == 5 || game.game.chapter == 6 || game.game.chapter == 7)
                {
                    sceneImages = new Image[2];
                    int frames[] = new int[2];
                    frames[1] = 9;
                    setFrameMap(frames);
                    int layers[] = new int[2];
                    layers[1] = 1;
                    setLayerMap(layers);
                    sceneImages[0] = Image.createImage("/herd/lzl_2.png");
                    sceneImages[1] = Image.createImage("/herd/xl_8.png");
                } else
                if(game.game.chapter == 8)
                {
                    sceneImages = new Image[1];
                    setFrameMap(new int[1]);
                    setLayerMap(new int[1]);
                    sceneImages[0] = Image.createImage("/herd/lzl_3.png");
                } else
                if(game.game.chapter == 9)
                {
                    sceneImages = new Image[2];
                    int frames[] = new int[2];
                    frames[1] = 21;
                    setFrameMap(frames);
                    int layers[] = new int[2];
                    layers[1] = 1;
                    setLayerMap(layers);
                    sceneImages[0] = Image.createImage("/herd/lzl_2.png");
                    sceneImages[1] = Image.createImage("/herd/lmy_1.png");
                } else
                if(game.game.chapter == 11)
                {
                    sceneImages = new Image[1];
                    setFrameMap(new int[1]);
                    setLayerMap(new int[1]);
                    sceneImages[0] = Image.createImage("/herd/lzl_3.png");
                } else
                if(game.game.chapter == 13)
                {
                    sceneImages = new Image[2];
                    int frames[] = new int[2];
                    frames[1] = 13;
                    setFrameMap(frames);
                    int layers[] = new int[2];
                    layers[1] = 1;
                    setLayerMap(layers);
                    sceneImages[0] = Image.createImage("/herd/lzl_2.png");
                    sceneImages[1] = Image.createImage("/herd/xl_3.png");
                } else
                {
                    sceneImages = new Image[1];
                    setFrameMap(new int[1]);
                    setLayerMap(new int[1]);
                    sceneImages[0] = Image.createImage("/herd/lzl_3.png");
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            break;
        }
    }

    /**
     * In text state, only fire ('5' or -5) acts: it turns the page or reveals more. With
     * awaitingInput set, each digit key is paired with a negative code and steers the shop cursor.
     * Returns at once when BattleScreen.integrityCheck1() is true.
     */
    public final void onKeyPressed(int i)
    {
        if(BattleScreen.integrityCheck1())
            return;
        if(awaitingInput)
        {
            // The mode 22 grid has columns 4 and 88 and rows 173 and 199. Moves only swap between
            // these values, so the cursor never leaves the four slots.
            if(mode == 22)
            {
                switch(i)
                {
                case 53: // '5'
                case -5: 
                    // Each action clears awaitingInput so paint goes back to drawText. After a
                    // one-page greeting, textPos already sits past the '/' on the '*', so the next
                    // drawText ends the dialogue.
                    if(cursorCol == 4 && cursorRow == 173)
                    {
                        game.game.openBuyPanel(1);
                        awaitingInput = false;
                    } else
                    if(cursorCol == 4 && cursorRow == 199)
                    {
                        game.game.openSellPanel();
                        awaitingInput = false;
                    } else
                    if(cursorCol == 88 && cursorRow == 173)
                    {
                        // Stored on the game object, which takes over drawing and input for
                        // crafting.
                        game.game.craftPanel = new CraftPanel(game.game);
                        awaitingInput = false;
                    } else
                    if(cursorCol == 88 && cursorRow == 199)
                    {
                        // Farewell: loads dialogue 9 and zeroes all reveal state so its text
                        // starts at offset 0. The cursor returns to (4,173) for the next visit.
                        loadDialogue(9);
                        charX = 0;
                        lineY = 0;
                        charCount = 0;
                        textPos = 0;
                        wrapPending = false;
                        lineBreak = false;
                        lineLength = 0;
                        textLimit = 0;
                        cursorCol = 4;
                        cursorRow = 173;
                        awaitingInput = false;
                    }
                    break;

                case 54: // '6'
                case -4: 
                    // Right only from the left column; the other three moves are likewise one-way
                    // swaps.
                    if(cursorCol == 4)
                        cursorCol = 88;
                    break;

                case 52: // '4'
                case -3: 
                    if(cursorCol == 88)
                        cursorCol = 4;
                    break;

                case 56: // '8'
                case -2: 
                    if(cursorRow == 173)
                        cursorRow = 199;
                    break;

                case 50: // '2'
                case -1: 
                    if(cursorRow == 199)
                        cursorRow = 173;
                    break;
                }
            } else
            switch(i)
            {
            case 53: // '5'
            case -5: 
                // The mode 21 grid has columns 4/88 and rows 169/187, plus a leave slot at
                // (4,205). With categoryMenu false, (4,169) only switches to the second set of
                // options; with categoryMenu true, the four slots open item menus 2..5. The leave
                // slot works in both states.
                if(cursorCol == 4 && cursorRow == 169)
                {
                    if(categoryMenu)
                    {
                        game.game.openBuyPanel(2);
                        awaitingInput = false;
                    } else
                    {
                        categoryMenu = true;
                    }
                } else
                if(cursorCol == 4 && cursorRow == 187)
                {
                    if(categoryMenu)
                    {
                        game.game.openBuyPanel(3);
                        awaitingInput = false;
                    } else
                    {
                        game.game.openSellPanel();
                        awaitingInput = false;
                    }
                } else
                if(cursorCol == 88 && cursorRow == 169)
                {
                    if(categoryMenu)
                    {
                        game.game.openBuyPanel(4);
                        awaitingInput = false;
                    } else
                    {
                        game.game.enhanceScreen = new EnhanceScreen(game.game);
                        awaitingInput = false;
                    }
                } else
                if(cursorCol == 88 && cursorRow == 187)
                {
                    if(categoryMenu)
                    {
                        game.game.openBuyPanel(5);
                        awaitingInput = false;
                    } else
                    {
                        game.game.gemScreen = new GemInlayScreen(game.game);
                        awaitingInput = false;
                    }
                } else
                if(cursorCol == 4 && cursorRow == 205)
                {
                    awaitingInput = false;
                    loadDialogue(11);
                    charX = 0;
                    lineY = 0;
                    charCount = 0;
                    textPos = 0;
                    wrapPending = false;
                    lineBreak = false;
                    lineLength = 0;
                    textLimit = 0;
                    cursorCol = 4;
                    cursorRow = 169;
                }
                break;

            case 54: // '6'
            case -4: 
                // Sideways moves work only on rows 169 and 187. The leave slot (4,205) is reached
                // only downward from (4,187) and left only upward to it.
                if(cursorCol == 4 && cursorRow <= 187)
                    cursorCol = 88;
                break;

            case 52: // '4'
            case -3: 
                if(cursorCol == 88 && cursorRow <= 187)
                    cursorCol = 4;
                break;

            case 56: // '8'
            case -2: 
                if(cursorRow == 169)
                    cursorRow = 187;
                else
                if(cursorRow == 187 && cursorCol == 4)
                    cursorRow = 205;
                break;

            case 50: // '2'
            case -1: 
                if(cursorRow == 187)
                    cursorRow = 169;
                else
                if(cursorRow == 205 && cursorCol == 4)
                    cursorRow = 187;
                break;
            }
        } else
        if(i == -5 || i == 53)
            if(lineBreak)
            {
                // advance to the next page of text
                textPos += lineLength;
                // textPos jumps past the characters drawn (lineLength), e.g. 20 from offset 31
                // gives 51. Setting textLimit to textPos restarts the one-character-per-frame
                // reveal there.
                textLimit = textPos;
                // wrapPending means the stop was at a '/', which is stepped over. In mode 21 or 22
                // this opens the menu unless farewell is set; then the following '*' ends the
                // dialogue.
                if(wrapPending)
                {
                    textPos++;
                    wrapPending = false;
                    if((mode == 21 || mode == 22) && !farewell)
                        awaitingInput = true;
                }
                charX = 0;
                lineY = 0;
                lineBreak = false;
            } else
            {
                // reveal more characters at once
                textLimit += 35;
            }
    }

    /**
     * Rebuilds the whole visible page each call from textPos, so charX, lineY and charCount
     * restart at 0. Its results for onKeyPressed are lineBreak, wrapPending and lineLength.
     */
    private void drawText(StringBuffer stringbuffer, int i, Font font, Graphics g)
    {
        charX = 0;
        lineY = 0;
        charCount = 0;
        // One more character revealed per paint.
        textLimit++;
        // Anchor 20 is Graphics.TOP | Graphics.LEFT; the box image sits at y 260.
        g.drawImage(game.game.talkImage, 0, 260, 20);
        int j = textPos;
        boolean notFound = true;
        // Every k in range whose offset equals textPos is drawn in order, and portrait keeps the
        // last match.
        for(int k = frameStart; k < frameEnd; k++)
            if(j == frameMap[k])
            {
                notFound = false;
                portrait = k;
                g.drawImage(sceneImages[layerMap[k]], 0, 260, 20);
            }

        // No page starts here, so the remembered portrait is redrawn; it begins as 0.
        if(notFound)
            g.drawImage(sceneImages[layerMap[portrait]], 0, 260, 20);
        for(int l = textPos; l < textLimit; l++)
        {
            // A character is drawn only while charX is under 160. The first overflow drops to the
            // second line at lineY 27; the second ends the page, so a box holds two lines.
            if(charX >= 160)
            {
                if(lineY == 0)
                {
                    lineY += 27;
                    charX = 0;
                } else
                {
                    lineBreak = true;
                    // In the shop modes a '/' right at the overflow point sets wrapPending, so the
                    // fire key skips it and opens the menu as for an early '/'. Elsewhere the '/'
                    // stays at the new textPos and the '/' branch below steps over it.
                    if(mode != 21 && mode != 22 || stringbuffer.charAt(l) != '/')
                        break;
                    wrapPending = true;
                    break;
                }
            }
            if(stringbuffer.charAt(l) != '/')
            {
                // '*' marks the end of the dialogue
                if(stringbuffer.charAt(l) == '*')
                {
                    // '*' closes the dialogue on the scene and the game, then clears this
                    // session's counters.
                    game.dialogueOpen = false;
                    game.game.dialogueActive = false;
                    // Scenes 1 and 3 put NPCs 0 and 1 back to not alerted.
                    if(sceneId == 1 || sceneId == 3)
                    {
                        game.actorGroup.npcs[0].alerted = false;
                        game.actorGroup.npcs[1].alerted = false;
                        // One-time chapter 17 event in scene 3: if NPC 4 is alerted, an item is
                        // added and the status view refreshed. npc4EventDone stops it from
                        // repeating.
                        if(game.game.chapter == 17 && !game.game.npc4EventDone && sceneId == 3 && game.actorGroup.npcs[4].alerted)
                        {
                            game.game.menu.status.addItem("\u4E5D\u5723\u4E39");
                            game.game.menu.status.refresh();
                            game.game.npc4EventDone = true;
                            game.actorGroup.npcs[4].alerted = false;
                        }
                    }
                    // Zeroing here makes the next script start at offset 0. textBuffer itself is
                    // left in place.
                    charX = 0;
                    lineY = 0;
                    charCount = 0;
                    textPos = 0;
                    wrapPending = false;
                    lineBreak = false;
                    lineLength = 0;
                    textLimit = 0;
                    return;
                }
                g.setColor(0xffff99);
                // Text starts 53 pixels from the left, and each line is centred on y 275 by
                // subtracting half the font height. With a 16-pixel font the lines land at y 267
                // and 294.
                g.drawChar(stringbuffer.charAt(l), 53 + charX, 275 - GameMidlet.font.getHeight() / 2 + lineY, 20);
                charCount++;
                // Advances by the real glyph width, so how many characters fit before 160 depends
                // on the font.
                charX += font.charWidth(stringbuffer.charAt(l));
                continue;
            }
            // '/' separates pages of text
            if(charX == 0 && lineY == 0)
            {
                textPos++;
            } else
            {
                // A '/' after some text ends the page; wrapPending lets the fire key skip it.
                lineBreak = true;
                wrapPending = true;
            }
            break;
        }

        // Number of characters drawn this frame. onKeyPressed adds it to textPos to reach the
        // first undrawn character.
        lineLength = charCount;
    }

    /**
     * With awaitingInput set, draws the shop menu for mode 22 or mode 21 over the box; otherwise
     * it draws the dialogue text.
     */
    public final void paint(Graphics g)
    {
        if(awaitingInput)
        {
            // Clipped so the box image fills only the 176x60 menu area at (32,260). The clip is
            // then reset to the full 240x320 area.
            g.setClip(32, 260, 176, 60);
            g.drawImage(game.game.talkImage, 32, 260, 20);
            g.setClip(0, 0, 240, 320);
            if(mode == 22)
            {
                g.drawImage(uiImages[0], 35, 267, 20);
                g.drawImage(uiImages[0], 35, 293, 20);
                // The cursor is drawn at (cursorCol + 32, cursorRow + 100), so (4,173) lands at
                // (36,273) and (88,199) at (120,299), beside option rows at y 269 and 295.
                g.drawImage(game.game.menu.images[20], cursorCol + 32, cursorRow + 50 + 50, 20);
                g.drawImage(uiImages[1], 55, 269, 20);
                g.drawImage(uiImages[2], 55, 295, 20);
                g.drawImage(uiImages[3], 139, 269, 20);
                g.drawImage(uiImages[4], 71, 270, 20);
                g.drawImage(uiImages[5], 71, 296, 20);
                g.drawImage(uiImages[6], 155, 270, 20);
                g.drawImage(uiImages[7], 155, 296, 20);
                g.drawImage(game.game.menu.images[46], 139, 295, 20);
            } else
            {
                // Same offset for mode 21: (4,169) goes to (36,269) and the leave slot (4,205) to
                // (36,305), next to the leave row at y 301.
                g.drawImage(game.game.menu.images[20], cursorCol + 32, cursorRow + 100, 20);
                // categoryMenu false shows the top-level options; true shows the second set of
                // options opened from (4,169). The leave row at y 301 is drawn in both.
                if(!categoryMenu)
                {
                    g.drawImage(uiImages[0], 55, 265, 20);
                    g.drawImage(uiImages[1], 55, 283, 20);
                    g.drawImage(uiImages[2], 55, 301, 20);
                    g.drawImage(uiImages[4], 139, 265, 20);
                    g.drawImage(uiImages[3], 139, 283, 20);
                    g.drawImage(uiImages[5], 71, 266, 20);
                    g.drawImage(uiImages[6], 71, 284, 20);
                    g.drawImage(uiImages[7], 71, 302, 20);
                    g.drawImage(uiImages[8], 155, 266, 20);
                    g.drawImage(uiImages[9], 155, 284, 20);
                } else
                {
                    g.drawImage(uiImages[14], 55, 265, 20);
                    g.drawImage(uiImages[15], 55, 283, 20);
                    g.drawImage(uiImages[16], 139, 265, 20);
                    g.drawImage(uiImages[17], 139, 283, 20);
                    g.drawImage(uiImages[10], 71, 266, 20);
                    g.drawImage(uiImages[11], 71, 284, 20);
                    g.drawImage(uiImages[12], 155, 266, 20);
                    g.drawImage(uiImages[13], 155, 284, 20);
                    g.drawImage(uiImages[2], 55, 301, 20);
                    g.drawImage(uiImages[7], 71, 302, 20);
                }
            }
        } else
        {
            drawText(textBuffer, 53, GameMidlet.font, g);
        }
    }

    /**
     * The scene id passed to the constructor, checked when '*' ends a script.
     */
    private int sceneId;
    /**
     * Portrait images for the current mode, indexed through layerMap.
     */
    private Image sceneImages[];
    /**
     * Menu graphics for the shop modes; the slot layout differs between modes 21 and 22.
     */
    Image uiImages[];
    /**
     * Text offset at which each portrait entry begins; it runs parallel to layerMap.
     */
    private int frameMap[];
    /**
     * sceneImages slot drawn for each frameMap entry.
     */
    private int layerMap[];
    /**
     * Current script; '/' splits pages and '*' ends it.
     */
    StringBuffer textBuffer;
    /**
     * Pixel x of the next character within the current line, reset each frame.
     */
    private int charX;
    /**
     * Line offset within the box: 0 for the first line and 27 for the second.
     */
    private int lineY;
    /**
     * Characters drawn in the current frame, copied into lineLength.
     */
    private int charCount;
    /**
     * Buffer offset where the current page begins; it is also the key for portrait lookup.
     */
    private int textPos;
    /**
     * Set when the page ended at a '/' that onKeyPressed must step over.
     */
    private boolean wrapPending;
    /**
     * Set when the page has stopped and the fire key should turn it.
     */
    private boolean lineBreak;
    /**
     * Characters shown on the current page, added to textPos on a page turn.
     */
    private int lineLength;
    /**
     * Exclusive end offset of the revealed text; it grows by one per paint and by 35 per fire
     * press.
     */
    private int textLimit;
    /**
     * frameMap index of the portrait last matched, reused while no entry matches textPos.
     */
    private int portrait;
    /**
     * Start of the frameMap index range that the current script may use.
     */
    private int frameStart;
    /**
     * Exclusive end of that range; when it equals frameStart, nothing is scanned.
     */
    private int frameEnd;
    /**
     * Cursor column on the shop grid: 4 or 88.
     */
    private int cursorCol;
    /**
     * Cursor row on the shop grid: 173 or 199 in mode 22, and 169, 187 or 205 in mode 21.
     */
    private int cursorRow;
    /**
     * Which set of mode 21 options is shown and acted on.
     */
    private boolean categoryMenu;
    /**
     * Cleared by setText; dialogues 2 and 99 set it afterwards.
     */
    private boolean dialogueDone;
    /**
     * Scene mode last passed to loadScene; 21 and 22 are the shop modes.
     */
    private int mode;
    /**
     * Owning scene; its game field carries chapter, randomness, panels and menus.
     */
    MapScene game;
    /**
     * When true, reaching a page end in a shop mode does not reopen the menu.
     */
    private boolean farewell;
    /**
     * True while the shop menu replaces the text and keys move the cursor.
     */
    private boolean awaitingInput;
}
