/*
 * Paints every screen of a 240x320 mahjong-style tile game onto an MIDP Graphics: the table during
 * play, meld and win results, the ranking, intro, game-over and two bonus mini-screens. The
 * constructor loads only the front page, and loadImages must succeed before any other draw method
 * runs, since those methods read the fields it fills. Public draw methods build each screen from
 * private helpers for the background, bordered panels, tile faces, portraits and title banners.
 * They read game state from static GameCanvas fields, and a few write back scores, timers or
 * flags. The static counters scrollOffset, slideStep and sliding advance once per draw call, so
 * animation speed follows the repaint rate.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class GameRenderer {
    /**
     * Strip of the ten digits 0..9 side by side. Each glyph is width/10 pixels wide and is picked
     * by shifting the strip left by the digit times that width.
     */
    private Image numImage;
    /**
     * Tile sheet of 17x32 cells. The column is the rank and the row is suit times 32, and each
     * face style of drawTileFace sits in its own band of five rows (160 px).
     */
    private Image markSheet;
    private Image selfImage;
    private Image actionImage0;
    private Image actionImage1;
    /**
     * Sheet of eight player portraits. drawPortrait cuts it into eight equal columns, while the
     * portrait choice and ranking cards use the tighter boxes in spriteSrcs and spriteSizes.
     */
    private Image chipImage;
    private Image closedNorthImage;
    private Image winTitleImage;
    /**
     * Indices 0..3 are filled by loadImages, and drawMeldResult picks one by its score argument.
     */
    private Image[] winTitleImages = new Image[4];
    Image pointerImage;

    private Image frontPageImage;
    /**
     * Banner pieces: 0 is the top-left title box, 1 the right-hand seat box, 2 the chi picker tray
     * and 4 the ranking card.
     */
    private Image[] titleBoxImages = new Image[5];
    private Image tableImage;
    private Image roundImage;
    /**
     * Two border styles, chosen by borderStyle % 2. The top half of each image is a panel's upper
     * edge and the bottom half its lower edge.
     */
    private Image[] borderImages = new Image[2];
    /**
     * 0 is the base backdrop, 1 an overlay revealed from the left by a growing clip width, and 2 a
     * layer slid in from the right by slideStep.
     */
    private Image[] gameBgImages = new Image[3];
    private Image bgPatternImage;
    private Image changeIconImage;
    private Image itemNameImage;
    /**
     * 0 holds the two door leaves side by side, split at its horizontal centre. 1 is a corner
     * piece and 2 a lower ornament, mirrored for the right side.
     */
    private Image[] doorImages = new Image[3];
    private Image drawBgImage;
    private Image welcomeBgImage;
    /**
     * Images for the reel mini-screen in drawCheatScreen. The second array holds the character
     * frames for drawSelectScreen, where entries 0..7 line up with the eight portrait indices.
     */
    private Image[] cheat01Images = new Image[7];
    private Image[] cheat02Images = new Image[10];
    /**
     * Shared between several screens. drawBackground steps it by 3 up to 240, drawWinSummary counts
     * it 0..30, and drawGameOver and drawIntroAnimation count it up from 0. A screen change
     * may need to zero it first.
     */
    static int scrollOffset = 0;
    /**
     * Frame of the portrait slide in drawSlideTiles, 0..4. drawBackground also reads it to place
     * the sliding backdrop layer.
     */
    static int slideStep = 0;
    /**
     * Set outside this class to start a portrait slide. drawSlideTiles clears it after the last
     * step.
     */
    static boolean sliding = false;
    /**
     * Base x added to the drifting pattern images on the win summary. It is only read in this
     * class.
     */
    static int bgOffset = 0;
    /**
     * Three {rank, suit} pairs chosen at timer 1 of the reel screen. Being static, they are kept
     * until the next timer 1.
     */
    private static int[][] randomPicks = new int[3][2];
    /**
     * One sprite reused by several methods to paint mirrored or rotated images. Each user sets the
     * image, reference pixel, position and transform again, because the last caller's transform
     * stays on it.
     */
    private Sprite sprite;
    /**
     * Left edges of the five button cells inside the action strip images. buttonWidth turns
     * neighbouring edges into cell widths.
     */
    private static final int[] buttonXs = new int[]{0, 26, 56, 84, 110};
    /**
     * The first pair, {13, 15}, is the x and y inset used for the drawn-game interior and the meld
     * result layout.
     */
    private static final int[][] panelInsets = new int[][]{{13, 15}, {11, 6}};
    /**
     * In MIDP's Font constants, 64, 0, 0 mean proportional face, plain style and medium size.
     */
    private static final Font titleFont = Font.getFont(64, 0, 0);
    /**
     * Source {x, y} of the eight portraits in the chip sheet. Each index matches spriteSizes and
     * the portrait values used elsewhere (0..7).
     */
    private static final int[][] spriteSrcs = new int[][]{{30, 14}, {132, 16}, {224, 17}, {326, 6}, {430, 14}, {512, 16}, {618, 16}, {732, 0}};
    /**
     * Width and height of each portrait box in the chip sheet, in the same order as spriteSrcs.
     */
    private static final int[][] spriteSizes = new int[][]{{38, 54}, {37, 52}, {50, 52}, {58, 64}, {42, 52}, {76, 54}, {52, 58}, {52, 66}};

    /**
     * Only the front page loads here, so drawFrontPage can run before loadImages. A failed load is
     * swallowed and leaves frontPageImage and sprite null. The sprite's first frame is half the
     * image in each direction, but later callers replace the image with setImage.
     */
    public GameRenderer() {
        try {
            this.frontPageImage = Image.createImage("/frontpage.png");
            this.sprite = new Sprite(this.frontPageImage, this.frontPageImage.getWidth() / 2, this.frontPageImage.getHeight() / 2);
        } catch (Exception e) {
        }
    }

    /**
     * Loads every other image inside one try block, so the first failing createImage aborts the
     * rest. All fields assigned after that point stay null, and later draws that use them fail.
     * The language-specific art is loaded after the shared loops and overwrites what they stored.
     */
    public final void loadImages() {
        try {
            this.markSheet = Image.createImage("/allmj0.png");
            this.chipImage = Image.createImage("/ch01.png");
            this.closedNorthImage = Image.createImage("/closednorth.png");
            this.numImage = Image.createImage("/nums.png");
            this.winTitleImage = Image.createImage("/wintitle.png");
            this.pointerImage = Image.createImage("/pointer.png");
            this.selfImage = Image.createImage("/self.png");
            for (int idx = 0; idx < 2; idx++) {
                this.gameBgImages[idx] = Image.createImage("/gamebg0" + (idx + 1) + ".png");
                this.borderImages[idx] = Image.createImage("/border0" + (idx + 1) + ".png");
            }
            for (int idx = 0; idx < 4; idx++) {
                this.titleBoxImages[idx] = Image.createImage("/titlebox0" + (idx + 1) + ".png");
                this.winTitleImages[idx] = Image.createImage("/wintitle02" + (idx + 1) + ".png");
                if (idx != 3) {
                    this.doorImages[idx] = Image.createImage("/door0" + (idx + 1) + ".png");
                }
            }
            // Chinese builds take the action strips and the first win title from /chi/, replacing
            // the image the loop above stored in winTitleImages[0].
            if (GameCanvas.language.equals("zh")) {
                this.actionImage0 = Image.createImage("/chi/action0.png");
                this.actionImage1 = Image.createImage("/chi/action1.png");
                this.winTitleImages[0] = Image.createImage("/chi/wintitle021.png");
            } else {
                this.actionImage0 = Image.createImage("/action0.png");
                this.actionImage1 = Image.createImage("/action1.png");
            }
            // Index 4 and the third backdrop sit outside the loops above, which cover only
            // titlebox01..04 and gamebg01..02.
            this.titleBoxImages[4] = Image.createImage("/titlebox05.png");
            this.gameBgImages[2] = Image.createImage("/gamebg03.png");
            this.tableImage = Image.createImage("/table.png");
            this.bgPatternImage = Image.createImage("/bgpattern01.png");
            this.changeIconImage = Image.createImage("/changeicon.png");
            this.itemNameImage = Image.createImage("/itemname01.png");
            this.roundImage = Image.createImage("/round.png");
            this.drawBgImage = Image.createImage("/drawbg.png");
            this.welcomeBgImage = Image.createImage("/welcomebg.png");
            this.cheat01Images[0] = Image.createImage("/cheat/cheat01a.png");
            this.cheat01Images[1] = Image.createImage("/cheat/cheat01b.png");
            this.cheat01Images[2] = Image.createImage("/cheat/cheat01c.png");
            this.cheat01Images[3] = Image.createImage("/cheat/cheat01d.png");
            this.cheat01Images[4] = Image.createImage("/cheat/cheat01e.png");
            this.cheat01Images[5] = Image.createImage("/cheat/cheat01f.png");
            this.cheat01Images[6] = Image.createImage("/cheat/cheat01g.png");
            this.cheat02Images[0] = Image.createImage("/cheat/cheat02a.png");
            this.cheat02Images[1] = Image.createImage("/cheat/cheat02b.png");
            this.cheat02Images[2] = Image.createImage("/cheat/cheat02c.png");
            this.cheat02Images[3] = Image.createImage("/cheat/cheat02d.png");
            this.cheat02Images[4] = Image.createImage("/cheat/cheat02e.png");
            this.cheat02Images[5] = Image.createImage("/cheat/cheat02f.png");
            this.cheat02Images[6] = Image.createImage("/cheat/cheat02g.png");
            this.cheat02Images[7] = Image.createImage("/cheat/cheat02h.png");
            this.cheat02Images[8] = Image.createImage("/cheat/cheat02i.png");
            this.cheat02Images[9] = Image.createImage("/cheat/cheat02j.png");
        } catch (Exception e) {
            System.out.println("null pointer");
        }
    }

    public final void drawFrontPage(Graphics g) {
        // Anchor 3 is HCENTER|VCENTER, so the image is centred on the screen centre (120, 160).
        g.drawImage(this.frontPageImage, 120, 160, 3);
    }

    /**
     * Draws a help panel from y 75 to 225. It shows the button cell btnIndex cut from actionImage1
     * at (12, 90), the title text strIndex1 to its right, and strIndex2 wrapped to 216 px below.
     * An out-of-range btnIndex leaves the panel empty, which also keeps buttonXs from being
     * indexed past its end.
     */
    public final void drawInfoPanel(Graphics g, int btnIndex, int strIndex1, int strIndex2) {
        drawBorderedPanel(g, 75, 150, false, 0);
        g.setFont(Font.getFont(64, 0, 8));
        if (btnIndex >= 0 && btnIndex <= 4) {
            g.setColor(255, 255, 255);
            drawImageClipped(g, this.actionImage1, 12, 90, buttonWidth(btnIndex), this.actionImage1.getHeight(), buttonXs[btnIndex], 0);
            g.drawString(Texts.get(strIndex1), 12 + buttonWidth(btnIndex), 90, 20);
            drawWrappedText(g, Texts.get(strIndex2), 12, 90 + this.actionImage1.getHeight(), 216);
        }
    }

    /**
     * Splits text into paragraphs at each newline and wraps each paragraph to maxWidth. lineHeight
     * holds the y offset of the next paragraph: after a paragraph with lineCount extra rows it
     * grows by (lineCount + 1) * textHeight + 2. The do-while runs at least once and stops when
     * the remainder is empty, so a trailing newline adds no blank paragraph.
     */
    private static void drawWrappedText(Graphics g, String text, int x, int y, int maxWidth) {
        int lineHeight = 0;
        g.setFont(Font.getFont(64, 0, 8));
        int textHeight = Font.getFont(64, 0, 8).getHeight();
        do {
            String line;
            int newlineIndex = text.indexOf("\n");
            if (newlineIndex != -1) {
                line = text.substring(0, newlineIndex);
                text = text.substring(newlineIndex + 1);
            } else {
                line = text;
                text = "";
            }
            int lineCount;
            if (GameCanvas.language.equals("zh")) {
                // fixed number of characters per line, based on the width of the first character
                int charsPerLine = maxWidth / Font.getFont(64, 0, 8).charWidth(line.charAt(0));
                lineCount = 0;
                // Example: maxWidth 216 and a 12-px first glyph give 18 characters per row. A
                // 40-character line is then drawn as 0..18, 18..36 and 36..40 on rows 0, 1 and 2,
                // each row textHeight + 1 apart.
                for (int charIdx = 0; charIdx < line.length(); charIdx += charsPerLine) {
                    if (charIdx + charsPerLine > line.length()) {
                        g.drawString(line.substring(charIdx, line.length()), x, (y + (lineCount * (textHeight + 1))) + lineHeight, 20);
                    } else {
                        g.drawString(line.substring(charIdx, charIdx + charsPerLine), x, (y + (lineCount * (textHeight + 1))) + lineHeight, 20);
                    }
                    // lineCount only rises when text remains past this row, so it ends as the
                    // index of the last row drawn, which the paragraph spacing below relies on.
                    if (charIdx + charsPerLine < line.length()) {
                        lineCount++;
                    }
                }
            } else {
                // split into words at spaces and hyphens, then wrap word by word
                String[] words = new String[line.length()];
                int wordIndex = 0;
                lineCount = 0;
                for (int i = 0; i < line.length(); i++) {
                    words[i] = "";
                }
                for (int charIdx = 0; charIdx < line.length(); charIdx++) {
                    if (line.charAt(charIdx) == ' ') {
                        wordIndex++;
                    } else if (line.charAt(charIdx) == '-') {
                        wordIndex++;
                        words[wordIndex] = words[wordIndex] + "-";
                    } else {
                        words[wordIndex] = words[wordIndex] + line.charAt(charIdx);
                    }
                }
                // xPos is the pen offset within the row. A word that does not fit moves whole to
                // the next row, and a word wider than maxWidth is still drawn in full. Glyphs are
                // drawn one at a time and advanced by their own width, and each word is followed
                // by a 3-px gap rather than the font's space width.
                int xPos = 0;
                for (int wordIdx = 0; wordIdx < wordIndex + 1; wordIdx++) {
                    int wordWidth = 0;
                    for (int charIdx = 0; charIdx < words[wordIdx].length(); charIdx++) {
                        wordWidth += Font.getFont(64, 0, 8).charWidth(words[wordIdx].charAt(charIdx));
                    }
                    if (xPos + wordWidth > maxWidth) {
                        xPos = 0;
                        lineCount++;
                    }
                    for (int charIdx = 0; charIdx < words[wordIdx].length(); charIdx++) {
                        g.drawString(new StringBuffer().append("").append(words[wordIdx].charAt(charIdx)).toString(), x + xPos, (y + (lineCount * textHeight)) + lineHeight, 20);
                        xPos += Font.getFont(64, 0, 8).charWidth(words[wordIdx].charAt(charIdx));
                    }
                    xPos += 3;
                }
            }
            // Only a paragraph that ended at a newline shifts the next one down, since the last
            // paragraph has nothing after it.
            if (newlineIndex != -1) {
                lineHeight += (lineCount * textHeight) + textHeight + 2;
            }
        } while (!text.equals(""));
    }

    /**
     * roundWind indexes GameCanvas.windTextIds. With flash set, the sliding background is drawn
     * only in state 25.
     */
    private void drawBackground(Graphics g, int roundWind, boolean flash) {
        // The black fill clears the whole screen, so every composite screen that starts here needs
        // no separate clear.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(this.gameBgImages[0], 0, 0, 20);
        // The overlay shows only its leftmost scrollOffset pixels. scrollOffset climbs 3 px per
        // call at the end of this method, from 0 to 240 and then back to 0, which is 81 frames per
        // cycle.
        drawImageClipped(g, this.gameBgImages[1], 0, 0, this.scrollOffset, this.gameBgImages[1].getHeight(), 0, 0);
        // The sliding layer's x is 240 - 120 * slideStep: step 0 puts it just off the right edge,
        // 1 at 120, 2 at 0, and 3 and 4 off to the left. slideStep is read here before
        // drawSlideTiles advances it in the same frame.
        if (flash && GameCanvas.currentState == 25) {
            g.drawImage(this.gameBgImages[2], 240 - (120 * this.slideStep), 0, 20);
        } else if (!flash) {
            g.drawImage(this.gameBgImages[2], 240 - (120 * this.slideStep), 0, 20);
        }
        // Clip width and source x are both the title box width minus 48, so the banner is shifted
        // left by that amount and only its last 48 px reach the screen. The wind text is then
        // drawn on it, anchored bottom-centre (33) at (6, 24).
        drawImageClipped(g, this.titleBoxImages[0], 0, 0, this.titleBoxImages[0].getWidth() - 48, this.titleBoxImages[0].getHeight(), this.titleBoxImages[0].getWidth() - 48, 0);
        g.setColor(255, 255, 255);
        g.drawString(Texts.get(GameCanvas.windTextIds[roundWind]), 6, 24, 33);
        // The seat box is placed flush with the right edge, and nextPlayer's seat name is written
        // 8 px inside it in magenta.
        this.sprite.setImage(this.titleBoxImages[1], this.titleBoxImages[1].getWidth(), this.titleBoxImages[1].getHeight());
        this.sprite.defineReferencePixel(0, 0);
        this.sprite.setPosition(240 - this.sprite.getWidth(), 0);
        // The mirror flips the title box so its rounded end faces the other
        // way at the right edge.
        this.sprite.setTransform(Sprite.TRANS_MIRROR);
        this.sprite.paint(g);
        g.setFont(Font.getFont(64, 0, 0));
        g.setColor(254, 0, 139);
        g.drawString(Texts.get(GameCanvas.seatTextIds[GameCanvas.nextPlayer]), (240 - this.sprite.getWidth()) + 8, 4, 20);
        // Draws enough copies of the table strip to span 240 px, plus one for the remainder. A
        // 64-px strip, for example, gives 240/64 + 1 = 4 copies covering 256 px, and anchor 36
        // (BOTTOM|LEFT) pins them to the screen bottom.
        for (int idx = 0; idx < (240 / this.tableImage.getWidth()) + 1; idx++) {
            g.drawImage(this.tableImage, idx * this.tableImage.getWidth(), 320, 36);
        }
        if (this.scrollOffset < 240) {
            this.scrollOffset += 3;
        } else {
            this.scrollOffset = 0;
        }
    }

    public final void drawBottomBar(Graphics g) {
        // Player 0's portrait sits at the left, with its bottom on y 247, the top of the bottom
        // band.
        drawPortrait(g, GameCanvas.players[0].portrait, 0, 247 - this.chipImage.getHeight());
        this.sprite.setImage(this.titleBoxImages[0], this.titleBoxImages[0].getWidth(), this.titleBoxImages[0].getHeight());
        this.sprite.defineReferencePixel(0, 0);
        // It reuses the top banner upside down as the bottom-right
        // box.
        this.sprite.setTransform(Sprite.TRANS_ROT180);
        this.sprite.setPosition(240 - this.sprite.getWidth(), 247 - this.sprite.getHeight());
        this.sprite.paint(g);
        g.setColor(254, 0, 179);
        g.drawString(Texts.get(22), 135, 242, 36);
        g.setColor(255, 255, 255);
        // The wind label index is (4 - turnStep) % 4: turnStep 1 gives 3, and turnStep 0 and 4
        // give 0. Anchor 40 (BOTTOM|RIGHT) aligns the label's right end to x 235.
        g.drawString(Texts.get(GameCanvas.windTextIds[(4 - GameCanvas.turnStep) % 4]), 235, 242, 40);
    }

    /**
     * Draws the top-left quarter of itemNameImage as a label at (x, y), then num as four digits
     * starting 4 px to its right. The bottoms of the digits line up with the bottom of the label.
     */
    private void drawNumber(Graphics g, int x, int y, int num) {
        int charWidth = this.numImage.getWidth() / 10;
        StringBuffer numStr = new StringBuffer();
        numStr.append(num);
        // pad to four digits with leading zeros
        while (numStr.length() < 4) {
            // insert(0, 0) adds the character 0, so 75 becomes 0075. Each character is parsed back
            // with Integer.parseInt, so num must not be negative.
            numStr.insert(0, 0);
        }
        drawImageClipped(g, this.itemNameImage, x, y, this.itemNameImage.getWidth() / 2, this.itemNameImage.getHeight() / 2, 0, 0);
        int positionX = (x + (this.itemNameImage.getWidth() / 2)) + 4;
        int positionY = (y + (this.itemNameImage.getHeight() / 2)) - this.numImage.getHeight();
        for (int idx = 0; idx < 4; idx++) {
            // Clips to one glyph cell and shifts the strip left by digit * charWidth, so that
            // digit's glyph lands in the cell. For digit 7 with 10-px glyphs, the strip starts 70
            // px left of the cell.
            g.setClip(positionX + (idx * charWidth), positionY, charWidth, this.numImage.getHeight());
            g.drawImage(this.numImage, (positionX + (idx * charWidth)) - (Integer.parseInt(new StringBuffer().append("").append(numStr.charAt(idx)).toString()) * charWidth), positionY, 20);
        }
        g.setClip(0, 0, 240, 320);
    }

    public final void drawModeTitle(Graphics g) {
        g.drawImage(this.roundImage, 120, 15, 17);
        // Each round wind draws its label twice: first in dark olive 1 px down-right as a shadow,
        // then in gold. Any other roundWind shows the round image alone, and anchor 17 is
        // TOP|HCENTER.
        switch (GameCanvas.roundWind) {
            case 0:
                g.setColor(136, 142, 0);
                g.drawString(Texts.get(29), 116, 56, 17);
                g.setColor(254, 214, 28);
                g.drawString(Texts.get(29), 115, 55, 17);
                return;
            case 1:
                g.setColor(136, 142, 0);
                g.drawString(Texts.get(21), 116, 56, 17);
                g.setColor(254, 214, 28);
                g.drawString(Texts.get(21), 115, 55, 17);
                return;
            case 2:
                g.setColor(136, 142, 0);
                g.drawString(Texts.get(13), 116, 56, 17);
                g.setColor(254, 214, 28);
                g.drawString(Texts.get(13), 115, 55, 17);
                return;
            case 3:
                g.setColor(136, 142, 0);
                g.drawString(Texts.get(24), 116, 56, 17);
                g.setColor(254, 214, 28);
                g.drawString(Texts.get(24), 115, 55, 17);
                return;
            default:
                return;
        }
    }

    public final void drawDiscards(Graphics g, int phase) {
        // Covers y 0..247 with a patterned panel, then lays the played tiles in rows of 13, 17 px
        // apart and 24 px down per row. For example, idx 27 is column 1 of row 2, at (26, 55).
        drawBorderedPanel(g, 0, 247, true, 1);
        if (GameCanvas.playedCount > 0) {
            for (int idx = 0; idx < GameCanvas.playedCount; idx++) {
                drawTileFace(g, GameCanvas.playedCards[idx], 9 + ((idx % 13) * 17), 7 + ((((idx / 13) << 5) * 3) / 4), 0);
            }
            // While tiles are on the table, the bottom bar blinks: it is drawn only when phase %
            // 12 is 0..3, four calls in every twelve. With no tiles played it is always drawn.
            if (phase % 12 < 0 || phase % 12 > 3) {
                return;
            }
        }
        drawBottomBar(g);
    }

    private void drawPlayerTiles(Graphics g, YakuScorer[] players, int activePlayer, int myIdx, int opponentIdx, Tile targetedTile, boolean showOpponentHand, Tile[] opponentHand, int opponentHandCount) {
        // In active phases 12 and 13 with myIdx not 0, players[myIdx]'s hand is shown face up in
        // the top row (y 74). Otherwise, when showOpponentHand is set, the opponent's hand shows
        // as closed tiles 14 px apart. They are drawn from the last index down, so lower indices
        // are painted on top.
        if ((activePlayer == 12 || activePlayer == 13) && myIdx != 0) {
            for (int tileIdx = players[myIdx].getTileCount() - 1; tileIdx >= 0; tileIdx--) {
                drawTileFace(g, players[myIdx].getTiles()[tileIdx], 9 + (tileIdx * 17), 74, 0);
            }
        } else if (showOpponentHand) {
            for (int tileIdx = players[opponentIdx].getTileCount() - 1; tileIdx >= 0; tileIdx--) {
                drawTileFace(g, players[opponentIdx].getTiles()[tileIdx], 9 + (tileIdx * 14), 74, 7);
            }
        }
        if (showOpponentHand) {
            // Opponent melds run leftwards from x 230, each taking three tile widths (51 px): meld
            // 0 sits at 179 and meld 1 at 128.
            for (int meldIdx = players[opponentIdx].getMeldCount() - 1; meldIdx >= 0; meldIdx--) {
                drawTileFace(g, players[opponentIdx].getMelds()[meldIdx], 230 - (3 * 17 * (meldIdx + 1)), 74, 0);
            }
        }
        // Player 0's melds start at x 0 in 51-px slots on the bottom row (y 261), and the hand
        // follows right after them at 1 + melds * 51.
        for (int meldIdx2 = 0; meldIdx2 < players[0].getMeldCount(); meldIdx2++) {
            drawTileFace(g, players[0].getMelds()[meldIdx2], meldIdx2 * 3 * 17, 261, 0);
        }
        // Player 0's hand uses face 0 in active phases 12/13 when myIdx is 0, and face 1 (the
        // sheet band 160 px lower) otherwise.
        if ((activePlayer == 12 || activePlayer == 13) && myIdx == 0) {
            for (int tileIdx2 = 0; tileIdx2 < players[0].getTileCount(); tileIdx2++) {
                drawTileFace(g, players[0].getTiles()[tileIdx2], 1 + (players[0].getMeldCount() * 3 * 17) + (tileIdx2 * 17), 261, 0);
            }
        } else {
            for (int tileIdx3 = 0; tileIdx3 < players[0].getTileCount(); tileIdx3++) {
                drawTileFace(g, players[0].getTiles()[tileIdx3], 1 + (players[0].getMeldCount() * 3 * 17) + (tileIdx3 * 17), 261, 1);
            }
        }
        // The middle panel, y 100..240, holds the pool of tiles passed as opponentHand, 13 per row
        // and 24 px per row.
        drawBorderedPanel(g, 100, 140, false, 1);
        int rows = opponentHandCount / 13;
        // only the last four rows fit on screen
        if (rows > 4) {
            int offset = 0;
            // The start index is rows * 13 - 52. For example, 70 tiles give rows 5 and start 13,
            // so 57 tiles fill rows 0..3 fully and the last 5 land in row 4 at y 203.
            for (int startIdx = (rows * 13) - 52; startIdx < opponentHandCount; startIdx++) {
                drawTileFace(g, opponentHand[startIdx], 9 + ((offset % 13) * 17), 107 + ((offset / 13) * 24), 0);
                offset++;
            }
        } else {
            for (int idx = 0; idx < opponentHandCount; idx++) {
                drawTileFace(g, opponentHand[idx], 9 + ((idx % 13) * 17), 107 + ((idx / 13) * 24), 0);
            }
        }
        // The given tile is drawn at the far right of the bottom row, x 223, with face 1.
        if (targetedTile != null) {
            drawTileFace(g, targetedTile, 223, 261, 1);
        }
    }

    /**
     * Returns the width of one button cell as the gap to the next edge in buttonXs, giving 26, 30,
     * 28 and 26 px for cells 0..3. The last cell runs to the strip's right edge, and indices past
     * the table give 0. Callers pass 0..4.
     */
    private int buttonWidth(int btnIndex) {
        if (btnIndex >= buttonXs.length) {
            return 0;
        }
        if (btnIndex == buttonXs.length - 1) {
            return this.actionImage1.getWidth() - buttonXs[btnIndex];
        }
        return buttonXs[btnIndex + 1] - buttonXs[btnIndex];
    }

    public final void drawGameScreen(Graphics g, int roundWind, int activeBtnMask, boolean flash, YakuScorer[] players, int activePlayer, int myIdx, int opponentIdx, Tile targetedTile, int myDrawCount, Tile[] opponentHand, int opponentHandCount) {
        // Builds the in-play frame. The order matters: drawBackground clears the screen, then the
        // portraits and tiles are drawn, and the action bar at y 225 goes on top last.
        drawBackground(g, roundWind, flash);
        drawSlideTiles(g, players, myDrawCount, opponentIdx);
        drawPlayerTiles(g, players, activePlayer, myIdx, opponentIdx, targetedTile, flash, opponentHand, opponentHandCount);
        g.drawImage(this.actionImage0, 0, 225, 20);
        // Each allowed action lights its cell by drawing the lit strip actionImage1 over
        // actionImage0 through a 24-px-high clip on that cell. The mask bits are tested by
        // GameCanvas helpers, and the quad cell also lights when canSelfKong() holds.
        if (GameCanvas.hasRun(activeBtnMask)) {
            g.setClip(12 + buttonXs[0], 231, this.buttonWidth(0), 24);
            g.drawImage(this.actionImage1, 12, 231, 20);
        }
        if (GameCanvas.hasTriplet(activeBtnMask)) {
            g.setClip(12 + buttonXs[1], 231, this.buttonWidth(1), 24);
            g.drawImage(this.actionImage1, 12, 231, 20);
        }
        if (GameCanvas.hasQuad(activeBtnMask) || GameCanvas.canSelfKong()) {
            g.setClip(12 + buttonXs[2], 231, this.buttonWidth(2), 24);
            g.drawImage(this.actionImage1, 12, 231, 20);
        }
        if (GameCanvas.canWin(activeBtnMask)) {
            g.setClip(12 + buttonXs[3], 231, this.buttonWidth(3), 24);
            g.drawImage(this.actionImage1, 12, 231, 20);
        }
        // Cell 4 is lit on every frame whatever the mask, and then the clip returns to the full
        // screen.
        g.setClip(12 + buttonXs[4], 231, this.buttonWidth(4), 24);
        g.drawImage(this.actionImage1, 12, 231, 20);
        g.setClip(0, 0, 240, 320);
    }

    public final void drawDrawnGame(Graphics g) {
        // The upper panel, y 0..196, is filled dark red inside the 13/15-px insets, which is the
        // rect (13, 15, 214, 166). drawBgImage stands bottom-centred on y 181, the inner bottom.
        drawBorderedPanel(g, 0, 196, false, 0);
        g.setColor(114, 39, 35);
        g.fillRect(panelInsets[0][0], panelInsets[0][1], 240 - (2 * panelInsets[0][0]), 196 - (2 * panelInsets[0][1]));
        g.drawImage(this.drawBgImage, 120, 196 - panelInsets[0][1], 33);
        drawTitleBanner(g, 2);
        drawBorderedPanel(g, 196, 51, false, 1);
        g.setColor(255, 255, 255);
        g.setFont(titleFont);
        // Centres the text in the lower 51-px panel: y = 196 + (51 - font height) / 2, with anchor
        // TOP|HCENTER.
        g.drawString(Texts.get(18), 120, 196 + ((51 - titleFont.getHeight()) / 2), 17);
    }

    public final void drawChiPicker(Graphics g, Tile[] player, int tileCount, int chiOptions, int roundWind, boolean flash, YakuScorer[] players, int playerIndex, int opponentIdx, int pendingIdx, Tile targetedTile, int opponentDrawCount, int selectedTileIdx) {
        // Builds the play screen, then shows a tray of the chi runs possible with the tile at
        // player[selectedTileIdx - 1], so selectedTileIdx must be at least 1. That tile's state is
        // set to 2, 3 or 4 to choose which run drawTileFace draws: rank-2..rank, rank-1..rank+1 or
        // rank..rank+2.
        drawBackground(g, roundWind, flash);
        drawSlideTiles(g, players, opponentDrawCount, pendingIdx);
        drawPlayerTiles(g, players, playerIndex, opponentIdx, pendingIdx, targetedTile, flash, player, selectedTileIdx);
        Tile targetTile = player[selectedTileIdx - 1].copy();
        // Two options use the full tray image, with slots at x 15 and 76. Option bit 4 takes the
        // first slot when bit 1 is absent, so chiOptions 6 puts bit 2 at 76 and bit 4 at 15.
        if (tileCount == 2) {
            g.drawImage(this.titleBoxImages[2], 0, 215, 20);
            if ((chiOptions & 1) == 1) {
                targetTile.state = 2;
                drawTileFace(g, targetTile, 15, 220, 0);
            }
            if ((chiOptions & 2) == 2) {
                targetTile.state = 3;
                drawTileFace(g, targetTile, 76, 220, 0);
            }
            if ((chiOptions & 4) == 4) {
                targetTile.state = 4;
                drawTileFace(g, targetTile, (chiOptions & 1) == 1 ? 76 : 15, 220, 0);
                return;
            }
            return;
        }
        // Three options need a 198-px tray. The left and right halves of titleBoxImages[2] go at
        // the ends, 5-px slices of its centre column fill the gap, and the runs sit 61 px apart at
        // 15, 76 and 137.
        if (tileCount == 3) {
            drawImageClipped(g, this.titleBoxImages[2], 0, 215, this.titleBoxImages[2].getWidth() / 2, this.titleBoxImages[2].getHeight(), 0, 0);
            drawImageClipped(g, this.titleBoxImages[2], (198 - (this.titleBoxImages[2].getWidth() / 2)), 215, this.titleBoxImages[2].getWidth() / 2, this.titleBoxImages[2].getHeight(), this.titleBoxImages[2].getWidth() / 2, 0);
            for (int idx = this.titleBoxImages[2].getWidth() / 2; idx < 198 - (this.titleBoxImages[2].getWidth() / 2); idx += 5) {
                drawImageClipped(g, this.titleBoxImages[2], idx, 215, 5, this.titleBoxImages[2].getHeight(), this.titleBoxImages[2].getWidth() / 2, 0);
            }
            if ((chiOptions & 1) == 1) {
                targetTile.state = 2;
                drawTileFace(g, targetTile, 15, 220, 0);
            }
            if ((chiOptions & 2) == 2) {
                targetTile.state = 3;
                drawTileFace(g, targetTile, 76, 220, 0);
            }
            if ((chiOptions & 4) == 4) {
                targetTile.state = 4;
                drawTileFace(g, targetTile, 137, 220, 0);
            }
        }
    }

    /**
     * Fills a full-width band from startY with dark brown, and optionally a blue 5-px grid inside
     * it. It then adds gold side strips at x 2, 6, 232 and 236, plus the border image's top and
     * bottom halves as the band's edges. borderStyle % 2 picks the border image.
     */
    public final void drawBorderedPanel(Graphics g, int startY, int panelHeight, boolean patterned, int borderStyle) {
        g.setColor(40, 29, 0);
        g.fillRect(0, startY, 240, panelHeight);
        if (patterned) {
            // The grid is inset by half the border image's height on the left and 3 px top and
            // bottom. A 20-px-high border, for example, gives innerX 10 and innerWidth 220, so the
            // grid spans x 10..230.
            int innerWidth = 240 - this.borderImages[borderStyle % 2].getHeight();
            int innerHeight = panelHeight - 6;
            int innerX = this.borderImages[borderStyle % 2].getHeight() / 2;
            int innerY = startY + 3;
            g.setColor(0, 18, 77);
            g.fillRect(innerX, innerY, innerWidth, innerHeight);
            g.setColor(0, 10, 129);
            // Vertical lines run to innerWidth / 5 + 1 so the last line reaches the inner right
            // edge. Horizontal lines stop at innerHeight / 5.
            for (int idx = 0; idx < (innerWidth / 5) + 1; idx++) {
                g.drawLine(innerX + (idx * 5), innerY, innerX + (idx * 5), innerY + innerHeight);
            }
            for (int idx2 = 0; idx2 < innerHeight / 5; idx2++) {
                g.drawLine(innerX, innerY + (idx2 * 5), innerX + innerWidth, innerY + (idx2 * 5));
            }
        }
        g.setColor(198, 159, 61);
        g.fillRect(2, startY, 2, panelHeight);
        g.fillRect(236, startY, 2, panelHeight);
        g.setColor(167, 121, 4);
        g.fillRect(6, startY, 2, panelHeight);
        g.fillRect(232, startY, 2, panelHeight);
        drawImageClipped(g, this.borderImages[borderStyle % 2], 0, startY, this.borderImages[borderStyle % 2].getWidth(), this.borderImages[borderStyle % 2].getHeight() / 2, 0, 0);
        drawImageClipped(g, this.borderImages[borderStyle % 2], 0, (startY + panelHeight) - (this.borderImages[borderStyle % 2].getHeight() / 2), this.borderImages[borderStyle % 2].getWidth(), this.borderImages[borderStyle % 2].getHeight() / 2, 0, this.borderImages[borderStyle % 2].getHeight() / 2);
    }

    /**
     * Draws the same frame as drawBorderedPanel over the whole 320-px height, without the brown
     * fill. It adds black 10-px bands at each side, the gold strips, and border 0's halves at the
     * top and bottom.
     */
    private void drawSideBorders(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 10, 320);
        g.fillRect(230, 0, 10, 320);
        g.setColor(198, 159, 61);
        g.fillRect(2, 0, 2, 320);
        g.fillRect(236, 0, 2, 320);
        g.setColor(167, 121, 4);
        g.fillRect(6, 0, 2, 320);
        g.fillRect(232, 0, 2, 320);
        drawImageClipped(g, this.borderImages[0], 0, 0, this.borderImages[0].getWidth(), this.borderImages[0].getHeight() / 2, 0, 0);
        drawImageClipped(g, this.borderImages[0], 0, 320 - (this.borderImages[0].getHeight() / 2), this.borderImages[0].getWidth(), this.borderImages[0].getHeight() / 2, 0, this.borderImages[0].getHeight() / 2);
    }

    /**
     * Win summary. winningYaku holds String entries followed by one Integer, the hand value. An
     * empty Vector makes lastElement throw, and a null Vector skips the details.
     */
    public final void drawWinSummary(Graphics g) {
        Vector cardData = GameCanvas.winningYaku;
        // A 5-px blue grid fills the screen: 48 vertical lines cover 240 px and 64 horizontal
        // lines cover 320 px.
        g.setColor(0, 18, 77);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0, 10, 129);
        for (int idx = 0; idx < 48; idx++) {
            g.drawLine(idx * 5, 0, idx * 5, 320);
        }
        for (int idx2 = 0; idx2 < 64; idx2++) {
            g.drawLine(0, idx2 * 5, 240, idx2 * 5);
        }
        // The four pattern strips drift right 9 px per frame as scrollOffset counts 0..30, up to
        // 270 px. Each has its own base offset plus a GameCanvas.randomInt(10) jitter, which makes
        // them shake.
        g.drawImage(this.bgPatternImage, bgOffset + (this.scrollOffset * 9) + GameCanvas.randomInt(10), 2, 20);
        g.drawImage(this.bgPatternImage, (bgOffset - 20) + (this.scrollOffset * 9) + GameCanvas.randomInt(10), 30, 20);
        g.drawImage(this.bgPatternImage, bgOffset + 10 + (this.scrollOffset * 9) + GameCanvas.randomInt(10), 50, 20);
        g.drawImage(this.bgPatternImage, (bgOffset - 10) + (this.scrollOffset * 9) + GameCanvas.randomInt(10), 105, 20);
        // This screen counts scrollOffset by 1 and wraps after 30, unlike the 3-px steps in
        // drawBackground, although the counter is shared.
        if (this.scrollOffset < 30) {
            this.scrollOffset++;
        } else {
            this.scrollOffset = 0;
        }
        drawTitleBanner(g, 3);
        g.drawImage(this.titleBoxImages[1], 0, 46, 20);
        g.setColor(254, 0, 197);
        g.drawString(Texts.get(GameCanvas.seatTextIds[GameCanvas.winnerIndex]), 23, 52, 20);
        // The panel starts 30 px above the winner's portrait and ends at y 247, the bottom of the
        // portrait.
        drawBorderedPanel(g, (247 - this.chipImage.getHeight()) - 30, this.chipImage.getHeight() + 30, false, 1);
        drawPortrait(g, GameCanvas.players[GameCanvas.winnerIndex].portrait, 0, 247 - this.chipImage.getHeight());
        int[] typeFlags = new int[]{0, 0, 0, 0};
        if (cardData != null) {
            // the last element holds the hand value, the others are hand entries
            int winningHand = ((Integer) cardData.lastElement()).intValue();
            // powerResult, taken from GameCanvas.powerOfTwo, is shown as the four-digit figure
            // that drawNumber draws at (159, 223).
            int powerResult = GameCanvas.powerOfTwo(winningHand);
            int horizontalOffset = 0;
            // Side effect: marks GameCanvas as loaded whenever a win summary with details is drawn.
            GameCanvas.isLoaded = true;
            // The hand value is shown with at least two digits, so 8 becomes 08. It starts one
            // portrait width (chipImage width / 8) from the left with its bottom at y 232, and the
            // right half of itemNameImage follows 5 px after the last digit.
            String numberStr = new StringBuffer().append("").append(winningHand).toString();
            if (winningHand < 10) {
                numberStr = new StringBuffer().append("0").append(numberStr).toString();
            }
            int digitWidth = this.numImage.getWidth() / 10;
            for (int digitIdx = 0; digitIdx < numberStr.length(); digitIdx++) {
                g.setClip((this.chipImage.getWidth() / 8) + (digitIdx * digitWidth), 232 - this.numImage.getHeight(), digitWidth, this.numImage.getHeight());
                g.drawImage(this.numImage, ((this.chipImage.getWidth() / 8) + (digitIdx * digitWidth)) - (Integer.parseInt(new StringBuffer().append(numberStr.charAt(digitIdx)).append("").toString()) * digitWidth), 232 - this.numImage.getHeight(), 20);
            }
            g.setClip(0, 0, 240, 320);
            int powerPositionX = ((this.chipImage.getWidth() / 8) + (numberStr.length() * digitWidth)) + 5;
            drawImageClipped(g, this.itemNameImage, powerPositionX, 232 - this.itemNameImage.getHeight(), this.itemNameImage.getWidth() / 2, this.itemNameImage.getHeight(), this.itemNameImage.getWidth() / 2, 0);
            drawNumber(g, 159, 223, powerResult);
            // Title slices are 3/11 of winTitleImage's width and placed top-right so they end at x
            // 225. How far the image is shifted picks the slice: CYC7 from 3/11, WYC3 from 6/11,
            // TTW3 from 0 and PW1 from 9/11 of the width.
            int baseX = 225 - ((this.winTitleImage.getWidth() * 3) / 11);
            int secondRowX = 15 + this.winTitleImage.getHeight();
            // Walks every entry but the last, which is the hand value. horizontalOffset counts the
            // title entries so they take no tile column; tiles go at chipImage width/8 + 17 *
            // (tileIdx - horizontalOffset). For example, entries CYC7 then EP1 put the EP1 tile in
            // column 0.
            for (int tileIdx = 0; tileIdx < cardData.size() - 1; tileIdx++) {
                String cardNotation = (String) cardData.elementAt(tileIdx);
                if (cardNotation.equals("CYC7")) {
                    g.setClip(baseX, 10, (this.winTitleImage.getWidth() * 3) / 11, this.winTitleImage.getHeight());
                    g.drawImage(this.winTitleImage, baseX - ((this.winTitleImage.getWidth() * 3) / 11), 10, 20);
                    g.setClip(0, 0, 240, 320);
                    horizontalOffset++;
                } else if (cardNotation.equals("WYC3")) {
                    g.setClip(baseX, 10, (this.winTitleImage.getWidth() * 3) / 11, this.winTitleImage.getHeight());
                    g.drawImage(this.winTitleImage, baseX - ((this.winTitleImage.getWidth() * 6) / 11), 10, 20);
                    g.setClip(0, 0, 240, 320);
                    horizontalOffset++;
                } else if (cardNotation.equals("TTW3")) {
                    // TTW3 and PW1 drop to a second row at y 15 + the title height once an earlier
                    // title entry has been drawn, so two titles do not overlap.
                    if (horizontalOffset > 0) {
                        g.setClip(baseX, secondRowX, (this.winTitleImage.getWidth() * 3) / 11, this.winTitleImage.getHeight());
                        g.drawImage(this.winTitleImage, baseX, secondRowX, 20);
                    } else {
                        g.setClip(baseX, 10, (this.winTitleImage.getWidth() * 3) / 11, this.winTitleImage.getHeight());
                        g.drawImage(this.winTitleImage, baseX, 10, 20);
                    }
                    horizontalOffset++;
                    g.setClip(0, 0, 240, 320);
                } else if (cardNotation.equals("PW1")) {
                    if (horizontalOffset > 0) {
                        g.setClip(baseX, secondRowX, (this.winTitleImage.getWidth() * 3) / 11, this.winTitleImage.getHeight());
                        g.drawImage(this.winTitleImage, baseX - ((this.winTitleImage.getWidth() * 9) / 11), secondRowX, 20);
                    } else {
                        g.setClip(baseX, 10, (this.winTitleImage.getWidth() * 3) / 11, this.winTitleImage.getHeight());
                        g.drawImage(this.winTitleImage, baseX - ((this.winTitleImage.getWidth() * 9) / 11), 10, 20);
                    }
                    g.setClip(0, 0, 240, 320);
                    horizontalOffset++;
                } else if (cardNotation.substring(0, cardNotation.length() - 1).equals("CM")) {
                    g.drawImage(this.selfImage, (this.chipImage.getWidth() / 8) + (17 * (tileIdx - horizontalOffset)), 247 - this.chipImage.getHeight(), 20);
                } else if (cardNotation.substring(0, cardNotation.length() - 1).equals("E") || cardNotation.substring(0, cardNotation.length() - 1).equals("EP")) {
                    if (typeFlags[0] == 0) {
                        drawImageClipped(g, this.markSheet, (this.chipImage.getWidth() / 8) + (17 * (tileIdx - horizontalOffset)), 247 - this.chipImage.getHeight(), 17, 32, 0, 96);
                        typeFlags[0] = 1;
                    }
                } else if (cardNotation.substring(0, cardNotation.length() - 1).equals("S") || cardNotation.substring(0, cardNotation.length() - 1).equals("SP")) {
                    if (typeFlags[1] == 0) {
                        drawImageClipped(g, this.markSheet, (this.chipImage.getWidth() / 8) + (17 * (tileIdx - horizontalOffset)), 247 - this.chipImage.getHeight(), 17, 32, 17, 96);
                        typeFlags[1] = 1;
                    }
                } else if (cardNotation.substring(0, cardNotation.length() - 1).equals("W") || cardNotation.substring(0, cardNotation.length() - 1).equals("WP")) {
                    if (typeFlags[2] == 0) {
                        drawImageClipped(g, this.markSheet, (this.chipImage.getWidth() / 8) + (17 * (tileIdx - horizontalOffset)), 247 - this.chipImage.getHeight(), 17, 32, 34, 96);
                        typeFlags[2] = 1;
                    }
                } else if (cardNotation.substring(0, cardNotation.length() - 1).equals("N") || cardNotation.substring(0, cardNotation.length() - 1).equals("NP")) {
                    if (typeFlags[3] == 0) {
                        drawImageClipped(g, this.markSheet, (this.chipImage.getWidth() / 8) + (17 * (tileIdx - horizontalOffset)), 247 - this.chipImage.getHeight(), 17, 32, 51, 96);
                        typeFlags[3] = 1;
                    }
                } else if (cardNotation.substring(0, cardNotation.length() - 1).equals("M")) {
                    drawImageClipped(g, this.markSheet, (this.chipImage.getWidth() / 8) + (17 * (tileIdx - horizontalOffset)), 247 - this.chipImage.getHeight(), 17, 32, 68, 96);
                } else if (cardNotation.substring(0, cardNotation.length() - 1).equals("F")) {
                    drawImageClipped(g, this.markSheet, (this.chipImage.getWidth() / 8) + (17 * (tileIdx - horizontalOffset)), 247 - this.chipImage.getHeight(), 17, 32, 85, 96);
                } else if (cardNotation.substring(0, cardNotation.length() - 1).equals("P")) {
                    drawImageClipped(g, this.markSheet, (this.chipImage.getWidth() / 8) + (17 * (tileIdx - horizontalOffset)), 247 - this.chipImage.getHeight(), 17, 32, 102, 96);
                }
            }
        }
    }

    public final void drawRoundScreen(Graphics g, int roundWind, boolean flash, YakuScorer[] players, int activePlayer, int myIdx, int opponentIdx, Tile targetedTile, int myDrawCount, Tile[] opponentHand, int opponentHandCount) {
        // Uses the same layering as drawGameScreen, without the action bar.
        drawBackground(g, roundWind, flash);
        drawSlideTiles(g, players, myDrawCount, opponentIdx);
        drawPlayerTiles(g, players, activePlayer, myIdx, opponentIdx, targetedTile, flash, opponentHand, opponentHandCount);
    }

    // slides the previous portrait out and the current one in; returns true when the slide has finished
    private boolean drawSlideTiles(Graphics g, YakuScorer[] players, int previousIdx, int currentIdx) {
        // Portraits stand on the table strip, so their top is 320 minus the table and portrait
        // heights. The resting x is 120 - chipImage width / 16, half a portrait left of centre.
        int tileY = 320 - this.tableImage.getHeight() - this.chipImage.getHeight();
        if (this.sliding) {
            // Each slide step moves half the distance from the resting x to the right edge. With
            // an 800-px chip sheet, portraits are 100 wide, rest at 70, and slideAmount is 85.
            // Step 0 draws the old portrait at 70 and the new one at 240, step 1 at -15 and 155,
            // and steps 2 and 3 draw the new one at rest.
            int slideAmount = (240 - (120 - (this.chipImage.getWidth() / 16))) / 2;
            if (this.slideStep < 2) {
                drawPortrait(g, players[previousIdx].portrait, (120 - (this.chipImage.getWidth() / 16)) - (this.slideStep * slideAmount), tileY);
                drawPortrait(g, players[currentIdx].portrait, 240 - (this.slideStep * slideAmount), tileY);
                this.slideStep++;
            } else if (this.slideStep < 4) {
                drawPortrait(g, players[currentIdx].portrait, 120 - (this.chipImage.getWidth() / 16), tileY);
                this.slideStep++;
            } else {
                drawPortrait(g, players[currentIdx].portrait, 120 - (this.chipImage.getWidth() / 16), tileY);
                this.slideStep = 0;
                this.sliding = false;
                return true;
            }
        } else {
            drawPortrait(g, players[currentIdx].portrait, 120 - (this.chipImage.getWidth() / 16), tileY);
        }
        return false;
    }

    /**
     * Eight portraits in two rows of four, centered on cellXs, with their bottoms at cellY + 9.
     * selected 0..7 picks the column (% 4) and row (/ 4) of the highlight box.
     */
    public final void drawPortraitChoice(Graphics g, int selected, int height) {
        int[] cellXs = new int[]{35, 90, 146, 198};
        int[] cellYs = new int[]{110, 200};
        int[] cellSizeOffsets = new int[]{48, 56};
        drawBorderedPanel(g, 0, height, true, 0);
        for (int idx = 0; idx < 4; idx++) {
            drawImageClipped(g, this.chipImage, cellXs[idx] - (spriteSizes[idx][0] / 2), ((cellYs[0] - 5) + 14) - spriteSizes[idx][1], spriteSizes[idx][0], spriteSizes[idx][1], spriteSrcs[idx][0], spriteSrcs[idx][1]);
            drawImageClipped(g, this.chipImage, cellXs[idx] - (spriteSizes[idx + 4][0] / 2), ((cellYs[1] - 5) + 14) - spriteSizes[idx + 4][1], spriteSizes[idx + 4][0], spriteSizes[idx + 4][1], spriteSrcs[idx + 4][0], spriteSrcs[idx + 4][1]);
        }
        g.setColor(0, 255, 250);
        // The highlight box is 48x56, with its bottom at the bottom of the cell's portrait.
        // selected 5 gives column 1 and row 1, a box at (66, 153).
        g.drawRect(cellXs[selected % 4] - (cellSizeOffsets[0] / 2), ((cellYs[selected / 4] + 14) - 5) - cellSizeOffsets[1], cellSizeOffsets[0], cellSizeOffsets[1]);
        // The title banner is drawn last so it covers the top of the panel.
        drawTitleBanner(g, 0);
    }

    // nearest-neighbour scaling
    private static Image scaleImage(Image sourceImage, int targetWidth, int targetHeight) {
        // Reads all source pixels with getRGB, then copies source pixel ((x * sw) / tw, (y * sh) /
        // th) into each target pixel (x, y). Scaling 51 to 61, for example, maps target x 60 to
        // source x 50. Alpha is kept through createRGBImage's processAlpha flag, and both pixel
        // arrays are allocated on every call.
        int sourceWidth = sourceImage.getWidth();
        int sourceHeight = sourceImage.getHeight();
        int[] sourcePixels = new int[sourceWidth * sourceHeight];
        sourceImage.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] targetPixels = new int[targetWidth * targetHeight];
        for (int y = 0; y < targetHeight; y++) {
            int targetBase = y * targetWidth;
            int sourceBase = ((y * sourceHeight) / targetHeight) * sourceWidth;
            for (int x = 0; x < targetWidth; x++) {
                targetPixels[targetBase + x] = sourcePixels[sourceBase + ((x * sourceWidth) / targetWidth)];
            }
        }
        return Image.createRGBImage(targetPixels, targetWidth, targetHeight, true);
    }

    public final void drawMeldResult(Graphics g, int score, int result, YakuScorer[] players, int titleIndex, Tile winningTile, int extraFlags, int[] isWinner) {
        // Shows a player's meld or result. It draws a panel over y 100..250 with the title text
        // and the portrait of players[result]. The meld tiles are rendered into an off-screen
        // image scaled 1.2 times, and winTitleImages[score] is scaled by extraFlags. The meld kind
        // comes from the bits of isWinner[result] paired with score, and score 4 builds no meld.
        Image image = Image.createImage(51, 32);
        Graphics imageG = image.getGraphics();
        drawBorderedPanel(g, 100, 150, true, 0);
        g.setColor(254, 0, 197);
        g.setFont(Font.getFont(64, 0, 8));
        g.drawString(Texts.get(titleIndex), 20, 128, 20);
        drawPortrait(g, players[result].portrait, 15, 240 - this.chipImage.getHeight());
        Tile[] meldTiles = new Tile[4];
        // The first matching case wins. Bit 8 with score 1 is three equal tiles, and bit 16 or 32
        // with score 2 is four equal tiles on a 68-px image. Bits 1, 2 and 4 with score 0 are runs
        // that end at, centre on and start from winningTile's rank.
        if (score != 4) {
            if ((isWinner[result] & 8) == 8 && score == 1) {
                for (int tileIdx = 0; tileIdx < 3; tileIdx++) {
                    meldTiles[tileIdx] = new Tile(winningTile.suit, winningTile.rank);
                }
                image = Image.createImage(51, 32);
                imageG = image.getGraphics();
            } else if ((isWinner[result] & 16) == 16 && score == 2) {
                for (int tileIdx2 = 0; tileIdx2 < 4; tileIdx2++) {
                    meldTiles[tileIdx2] = new Tile(winningTile.suit, winningTile.rank);
                }
                image = Image.createImage(68, 32);
                imageG = image.getGraphics();
            } else if ((isWinner[result] & 32) == 32 && score == 2) {
                for (int tileIdx3 = 0; tileIdx3 < 4; tileIdx3++) {
                    meldTiles[tileIdx3] = new Tile(winningTile.suit, winningTile.rank);
                }
                image = Image.createImage(68, 32);
                imageG = image.getGraphics();
            } else if ((isWinner[result] & 1) == 1 && score == 0) {
                for (int tileIdx4 = 0; tileIdx4 < 3; tileIdx4++) {
                    meldTiles[tileIdx4] = new Tile(winningTile.suit, winningTile.rank - 2 + tileIdx4);
                }
                image = Image.createImage(51, 32);
                imageG = image.getGraphics();
            } else if ((isWinner[result] & 2) == 2 && score == 0) {
                for (int tileIdx5 = 0; tileIdx5 < 3; tileIdx5++) {
                    meldTiles[tileIdx5] = new Tile(winningTile.suit, winningTile.rank + (tileIdx5 - 1));
                }
                image = Image.createImage(51, 32);
                imageG = image.getGraphics();
            } else if ((isWinner[result] & 4) == 4 && score == 0) {
                for (int tileIdx6 = 0; tileIdx6 < 3; tileIdx6++) {
                    meldTiles[tileIdx6] = new Tile(winningTile.suit, winningTile.rank + tileIdx6);
                }
                image = Image.createImage(51, 32);
                imageG = image.getGraphics();
            }
        }
        // The 68-px fill covers both image widths, and the tiles go 17 px apart with face 0.
        imageG.setColor(0, 0, 0);
        imageG.fillRect(0, 0, 68, 32);
        for (int tileIdx7 = 0; tileIdx7 < 4; tileIdx7++) {
            if (meldTiles[tileIdx7] != null) {
                drawTileFace(imageG, meldTiles[tileIdx7], tileIdx7 * 17, 0, 0);
            }
        }
        // Both result images are centred on x = 220 - image width, which is 169 for a three-tile
        // meld.
        int imageX = 220 - image.getWidth();
        // windowTop places the title below the meld. A 32-px image gives panelHeight (int) 38.4 =
        // 38 and windowTop 100 + (28 + 38 + 150 - 15) / 2 = 200.
        int panelHeight = (int) (1.2d * image.getHeight());
        int windowTop = 100 + ((((28 + panelHeight) + 150) - panelInsets[0][1]) / 2);
        // When no case above matched, meldTiles[0] stays null and no meld image is drawn.
        if (meldTiles[0] != null) {
            g.drawImage(scaleImage(image, (int) (1.2d * image.getWidth()), (int) (1.2d * image.getHeight())), imageX, 128, 17);
        }
        // extraFlags of 0 or less scales the title 3x, exactly 1 scales it 2x, and 2 or more draws
        // it unscaled. Anchor 3 centres it.
        if (extraFlags <= 0) {
            g.drawImage(scaleImage(this.winTitleImages[score], this.winTitleImages[score].getWidth() * 3, this.winTitleImages[score].getHeight() * 3), imageX, windowTop, 3);
        } else if (extraFlags < 2) {
            g.drawImage(scaleImage(this.winTitleImages[score], this.winTitleImages[score].getWidth() << 1, this.winTitleImages[score].getHeight() << 1), imageX, windowTop, 3);
        } else {
            g.drawImage(this.winTitleImages[score], imageX, windowTop, 3);
        }
    }

    private void drawPortrait(Graphics g, int index, int x, int y) {
        // Cuts the chip sheet into eight equal columns. With an 800-px sheet, index 3 copies
        // source x 300..400 at full height.
        drawImageClipped(g, this.chipImage, x, y, this.chipImage.getWidth() / 8, this.chipImage.getHeight(), (index * this.chipImage.getWidth()) / 8, 0);
    }

    // faces 0 and 1 lay meld tiles out to the right, faces 2, 3 and 8 to the left; faces 7, 9 and 10 show a closed tile
    private void drawTileFace(Graphics g, Tile tile, int x, int y, int faceIndex) {
        // For faces 0 and 1, a single tile comes from band face * 160, but their multi-tile states
        // read the face-0 band. Faces 2, 3 and 8 use their own band throughout and put the second
        // and third tiles 17 and 34 px left of x. Any other face draws nothing, and each path that
        // clips restores the full clip at the end.
        int suit = tile.suit;
        int rank = tile.rank;
        if (faceIndex == 7) {
            g.drawImage(this.closedNorthImage, x, y, 20);
            return;
        }
        if (faceIndex == 9) {
            g.drawImage(this.closedNorthImage, x, y, 20);
            return;
        }
        if (faceIndex == 10) {
            g.drawImage(this.closedNorthImage, x, y, 20);
            return;
        }
        if (faceIndex == 0 || faceIndex == 1) {
            int sx = rank * 17;
            int sy = (suit << 5) + ((faceIndex * 5) * 32);
            if (tile.state == 0) {
                g.setClip(x, y, 17, 32);
                g.drawImage(this.markSheet, x - sx, y - sy, 20);
            } else if (tile.state == 2) {
                g.setClip(x, y, 17, 32);
                g.drawImage(this.markSheet, x - ((rank - 2) * 17), y - (suit << 5), 20);
                g.setClip(x + 17, y, 17, 32);
                g.drawImage(this.markSheet, (x - ((rank - 1) * 17)) + 17, y - (suit << 5), 20);
                g.setClip(x + 34, y, 17, 32);
                g.drawImage(this.markSheet, (x - sx) + 17 + 17, y - (suit << 5), 20);
            } else if (tile.state == 3) {
                g.setClip(x, y, 17, 32);
                g.drawImage(this.markSheet, x - ((rank - 1) * 17), y - (suit << 5), 20);
                g.setClip(x + 17, y, 17, 32);
                g.drawImage(this.markSheet, (x - sx) + 17, y - (suit << 5), 20);
                g.setClip(x + 34, y, 17, 32);
                g.drawImage(this.markSheet, (x - ((rank + 1) * 17)) + 17 + 17, y - (suit << 5), 20);
            } else if (tile.state == 4) {
                g.setClip(x, y, 17, 32);
                g.drawImage(this.markSheet, x - sx, y - (suit << 5), 20);
                g.setClip(x + 17, y, 17, 32);
                g.drawImage(this.markSheet, (x - ((rank + 1) * 17)) + 17, y - (suit << 5), 20);
                g.setClip(x + 34, y, 17, 32);
                g.drawImage(this.markSheet, (x - ((rank + 2) * 17)) + 17 + 17, y - (suit << 5), 20);
            } else if (tile.state == 5) {
                g.setClip(x, y, 17, 32);
                g.drawImage(this.markSheet, x - sx, y - (suit << 5), 20);
                g.setClip(x + 17, y, 17, 32);
                g.drawImage(this.markSheet, (x - sx) + 17, y - (suit << 5), 20);
                g.setClip(x + 34, y, 17, 32);
                g.drawImage(this.markSheet, (x - sx) + 17 + 17, y - (suit << 5), 20);
            } else if (tile.state == 6 || tile.state == 7) {
                g.setClip(x, y, 17, 32);
                g.drawImage(this.markSheet, x - sx, y - (suit << 5), 20);
                g.setClip(x + 11, y, 17, 32);
                g.drawImage(this.markSheet, (x - sx) + 11, y - (suit << 5), 20);
                g.setClip(x + 22, y, 17, 32);
                g.drawImage(this.markSheet, (x - sx) + 22, y - (suit << 5), 20);
                g.setClip(x + 34, y, 17, 32);
                g.drawImage(this.markSheet, (x - sx) + 34, y - (suit << 5), 20);
            }
        } else if (faceIndex == 8 || faceIndex == 3 || faceIndex == 2) {
            int sx2 = rank * 17;
            int sy2 = (suit << 5) + ((faceIndex * 5) * 32);
            if (tile.state == 0) {
                g.setClip(x, y, 17, 32);
                g.drawImage(this.markSheet, x - sx2, y - sy2, 20);
            } else if (tile.state == 2) {
                g.setClip(x, y, 17, 32);
                g.drawImage(this.markSheet, (x - sx2) + 17 + 17, y - sy2, 20);
                g.setClip(x - 17, y, 17, 32);
                g.drawImage(this.markSheet, (x - sx2) + 17 - 17, y - sy2, 20);
                g.setClip(x - 34, y, 17, 32);
                g.drawImage(this.markSheet, (x - sx2) - 17 - 17, y - sy2, 20);
            } else if (tile.state == 3) {
                g.setClip(x, y, 17, 32);
                g.drawImage(this.markSheet, (x - sx2) + 17, y - sy2, 20);
                g.setClip(x - 17, y, 17, 32);
                g.drawImage(this.markSheet, (x - sx2) - 17, y - sy2, 20);
                g.setClip(x - 34, y, 17, 32);
                g.drawImage(this.markSheet, (x - sx2) - 17 - 17 - 17, y - sy2, 20);
            } else if (tile.state == 4) {
                g.setClip(x, y, 17, 32);
                g.drawImage(this.markSheet, x - sx2, y - sy2, 20);
                g.setClip(x - 17, y, 17, 32);
                g.drawImage(this.markSheet, (x - sx2) - 17 - 17, y - sy2, 20);
                g.setClip(x - 34, y, 17, 32);
                g.drawImage(this.markSheet, (x - sx2) - 17 - 17 - 17 - 17, y - sy2, 20);
            } else if (tile.state == 5) {
                g.setClip(x, y, 17, 32);
                g.drawImage(this.markSheet, x - sx2, y - sy2, 20);
                g.setClip(x - 17, y, 17, 32);
                g.drawImage(this.markSheet, (x - sx2) - 17, y - sy2, 20);
                g.setClip(x - 34, y, 17, 32);
                g.drawImage(this.markSheet, (x - sx2) - 17 - 17, y - sy2, 20);
            } else if (tile.state == 6 || tile.state == 7) {
                g.setClip(x, y, 17, 32);
                g.drawImage(this.markSheet, x - sx2, y - sy2, 20);
                g.setClip(x - 11, y, 17, 32);
                g.drawImage(this.markSheet, (x - sx2) - 11, y - sy2, 20);
                g.setClip(x - 22, y, 17, 32);
                g.drawImage(this.markSheet, (x - sx2) - 22, y - sy2, 20);
                g.setClip(x - 34, y, 17, 32);
                g.drawImage(this.markSheet, (x - sx2) - 34, y - sy2, 20);
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws the top-left banner for one of five titles in the small font, with the text in white
     * at (5, 4). Index 4 and above share the default text.
     */
    private void drawTitleBanner(Graphics g, int titleIndex) {
        g.setFont(Font.getFont(64, 0, 8));
        String titleText;
        switch (titleIndex) {
            case 0:
                titleText = Texts.get(19);
                break;
            case 1:
                titleText = Texts.get(15);
                break;
            case 2:
                titleText = Texts.get(18);
                break;
            case 3:
                titleText = Texts.get(16);
                break;
            default:
                titleText = Texts.get(17);
                break;
        }
        // The banner width is the text width + 35. For index 0 the box is stretched: left half at
        // 0, right half ending at bannerWidth, and 1-px copies of the centre column between. A
        // 60-px text and an 80-px box give halves at 0..40 and 55..95 with 15 fill columns.
        int bannerWidth = Font.getFont(64, 0, 8).stringWidth(titleText) + 35;
        if (titleIndex == 0) {
            drawImageClipped(g, this.titleBoxImages[0], 0, 0, this.titleBoxImages[0].getWidth() / 2, this.titleBoxImages[0].getHeight(), 0, 0);
            drawImageClipped(g, this.titleBoxImages[0], bannerWidth - (this.titleBoxImages[0].getWidth() / 2), 0, this.titleBoxImages[0].getWidth() / 2, this.titleBoxImages[0].getHeight(), this.titleBoxImages[0].getWidth() / 2, 0);
            for (int idx = this.titleBoxImages[0].getWidth() / 2; idx < bannerWidth - (this.titleBoxImages[0].getWidth() / 2); idx++) {
                drawImageClipped(g, this.titleBoxImages[0], idx, 0, 1, this.titleBoxImages[0].getHeight(), this.titleBoxImages[0].getWidth() / 2, 0);
            }
        } else if (titleIndex == 3) {
            // Index 3 draws the right half at x 13 and then the left half over it at 0, giving a
            // short box w/2 + 13 wide. Other indices use the whole image.
            drawImageClipped(g, this.titleBoxImages[0], 13, 0, this.titleBoxImages[0].getWidth() / 2, this.titleBoxImages[0].getHeight(), this.titleBoxImages[0].getWidth() / 2, 0);
            drawImageClipped(g, this.titleBoxImages[0], 0, 0, this.titleBoxImages[0].getWidth() / 2, this.titleBoxImages[0].getHeight(), 0, 0);
        } else {
            g.drawImage(this.titleBoxImages[0], 0, 0, 20);
        }
        // 16777215 is 0xFFFFFF, white.
        g.setColor(16777215);
        g.drawString(titleText, 5, 4, 20);
    }

    /**
     * Draws a 106-px-high card on the left half. It uses the top 40 rows of titleBoxImages[4],
     * then a 4-px slice from row 38 repeated to stretch it, then the rest of the image ending at
     * startY + 106. The portrait box stands at x 17, with its bottom 4 px above the card's end.
     */
    private void drawPlayerCard(Graphics g, int startY, int playerIdx, int rank) {
        drawImageClipped(g, this.titleBoxImages[4], 0, startY, this.titleBoxImages[4].getWidth(), 40, 0, 0);
        for (int offsetY = 0; offsetY < 106 - this.titleBoxImages[4].getHeight(); offsetY += 4) {
            drawImageClipped(g, this.titleBoxImages[4], 0, startY + 40 + offsetY, this.titleBoxImages[4].getWidth(), 4, 0, 38);
        }
        drawImageClipped(g, this.titleBoxImages[4], 0, (startY + 106) - (this.titleBoxImages[4].getHeight() - 40), this.titleBoxImages[4].getWidth(), this.titleBoxImages[4].getHeight() - 40, 0, 40);
        drawImageClipped(g, this.chipImage, 17, (startY + 106) - 4 - spriteSizes[GameCanvas.players[playerIdx].portrait][1], spriteSizes[GameCanvas.players[playerIdx].portrait][0], spriteSizes[GameCanvas.players[playerIdx].portrait][1], spriteSrcs[GameCanvas.players[playerIdx].portrait][0], spriteSrcs[GameCanvas.players[playerIdx].portrait][1]);
        g.setColor(254, 0, 197);
        g.setFont(titleFont);
        // The seat name is right-aligned (TOP|RIGHT) 10 px inside the card. The score below is
        // moved left by half the label width + 4 + four digit widths, so it also ends near that
        // edge.
        g.drawString(Texts.get(GameCanvas.seatTextIds[playerIdx]), this.titleBoxImages[4].getWidth() - 10, startY + 3, 24);
        int tileOffset = (this.itemNameImage.getWidth() / 2) + 4 + ((4 * this.numImage.getWidth()) / 10);
        drawNumber(g, (this.titleBoxImages[4].getWidth() - 10) - tileOffset, (startY + 3) + g.getFont().getHeight() + 5, GameCanvas.playerScores[playerIdx]);
        g.setColor(254, 0, 197);
        g.setFont(Font.getFont(64, 0, 16));
        // The place number is drawn in the large font, anchored BOTTOM|RIGHT 10 px above the
        // card's end.
        g.drawString(new StringBuffer().append("").append(rank).toString(), this.titleBoxImages[4].getWidth() - 10, ((startY + 106) - 10), 40);
    }

    private void drawOpponentCard(Graphics g, int tileY, int playerIdx, int rank) {
        // Right-hand counterpart of drawPlayerCard at x 120, built from the mirrored card image on
        // the shared sprite. It uses a clip per part instead of drawImageClipped. It restores the
        // caller's font at the end, and the clip is reset by the drawImageClipped call for the
        // portrait.
        Font savedFont = g.getFont();
        g.setClip(120, tileY, this.titleBoxImages[4].getWidth(), 40);
        this.sprite.setImage(this.titleBoxImages[4], this.titleBoxImages[4].getWidth(), this.titleBoxImages[4].getHeight());
        this.sprite.defineReferencePixel(0, 0);
        this.sprite.setPosition(120, tileY);
        this.sprite.setTransform(Sprite.TRANS_MIRROR);
        this.sprite.paint(g);
        // Each pass clips a 4-px band at tileY + 40 + offset and moves the sprite down by offset.
        // The band therefore shows the image rows from 40 onward, so the middle stretches like
        // drawPlayerCard's.
        for (int offset = 0; offset < 106 - this.titleBoxImages[4].getHeight(); offset += 4) {
            g.setClip(120, tileY + 40 + offset, this.titleBoxImages[4].getWidth(), 4);
            this.sprite.setPosition(120, tileY + offset);
            this.sprite.paint(g);
        }
        g.setClip(120, (tileY + 106) - (this.titleBoxImages[4].getHeight() - 40), this.titleBoxImages[4].getWidth(), this.titleBoxImages[4].getHeight() - 40);
        this.sprite.setPosition(120, (tileY + 106) - this.titleBoxImages[4].getHeight());
        this.sprite.paint(g);
        // The portrait is right-aligned 17 px inside the card, while the name, score and place
        // number are left-aligned at x 130.
        drawImageClipped(g, this.chipImage, (120 + this.titleBoxImages[4].getWidth() - spriteSizes[GameCanvas.players[playerIdx].portrait][0]) - 17, (tileY + 106) - 4 - spriteSizes[GameCanvas.players[playerIdx].portrait][1], spriteSizes[GameCanvas.players[playerIdx].portrait][0], spriteSizes[GameCanvas.players[playerIdx].portrait][1], spriteSrcs[GameCanvas.players[playerIdx].portrait][0], spriteSrcs[GameCanvas.players[playerIdx].portrait][1]);
        g.setColor(254, 0, 197);
        g.setFont(titleFont);
        g.drawString(Texts.get(GameCanvas.seatTextIds[playerIdx]), 130, tileY + 3, 20);
        int scoreX = 120 + 10;
        int scoreY = (tileY + 3) + g.getFont().getHeight() + 5;
        drawNumber(g, scoreX, scoreY, GameCanvas.playerScores[playerIdx]);
        g.setColor(254, 0, 197);
        g.setFont(Font.getFont(64, 0, 16));
        g.drawString(new StringBuffer().append("").append(rank).toString(), 130, (tileY + 106) - 10, 36);
        g.setFont(savedFont);
    }

    public final void drawRanking(Graphics g) {
        // Orders the four players by score, highest first. Each player is added at the end and
        // moved forward by swaps, and any swap resets comparisons to -1 so the scan restarts from
        // the front. Ties keep the lower player index first, so scores 100, 300, 200, 300 give the
        // order 1, 3, 2, 0.
        int[] playerIndices = new int[4];
        int[] scores = new int[4];
        int indices = 1;
        playerIndices[0] = 0;
        scores[0] = GameCanvas.playerScores[0];
        // sort players by score, highest first
        while (indices < 4) {
            playerIndices[indices] = indices;
            scores[indices] = GameCanvas.playerScores[indices];
            int comparisons = 0;
            while (comparisons < indices) {
                if (scores[comparisons] < scores[comparisons + 1]) {
                    int temp = scores[comparisons];
                    scores[comparisons] = scores[comparisons + 1];
                    scores[comparisons + 1] = temp;
                    int tempIndex = playerIndices[comparisons];
                    playerIndices[comparisons] = playerIndices[comparisons + 1];
                    playerIndices[comparisons + 1] = tempIndex;
                    comparisons = -1;
                }
                comparisons++;
            }
            indices++;
        }
        g.setColor(0, 18, 77);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0, 10, 129);
        for (int idx = 0; idx < 48; idx++) {
            g.drawLine(idx * 5, 0, idx * 5, 320);
        }
        for (int idx2 = 0; idx2 < 64; idx2++) {
            g.drawLine(0, idx2 * 5, 240, idx2 * 5);
        }
        // Places 1 and 3 go on the left and places 2 and 4 on the right, in rows at y 35 and 141.
        // The banner is drawn last.
        drawPlayerCard(g, 35, playerIndices[0], 1);
        drawOpponentCard(g, 35, playerIndices[1], 2);
        drawPlayerCard(g, 141, playerIndices[2], 3);
        drawOpponentCard(g, 141, playerIndices[3], 4);
        drawTitleBanner(g, 1);
    }

    public final void drawGameOver(Graphics g) {
        // The door animation runs on scrollOffset, which rises by 1 per call and stops at 10, so a
        // caller must zero it first. rectSize is the door art height plus 28 px of frame, for
        // example 178 for a 100-px door and 25-px corners.
        int rectSize = 28 + this.doorImages[0].getHeight() + (2 * this.doorImages[1].getHeight());
        drawBorderedPanel(g, 0, rectSize, true, 0);
        g.setColor(12, 8, 8);
        // During steps 0..5, a dark curtain grows from the top at twice the speed of the one from
        // the bottom. With rectSize 178, the inner 150 px grow by 20 and 10 px per step and meet
        // at step 5. Later steps fill the whole inner area.
        if (this.scrollOffset <= 5) {
            g.fillRect(13, 14, 214, (((rectSize - 28) << 1) / 3 / 5) * this.scrollOffset);
            g.fillRect(13, (rectSize - 14) - (((rectSize - 28) / 3 / 5) * this.scrollOffset), 214, ((rectSize - 28) / 3 / 5) * this.scrollOffset);
        } else {
            g.fillRect(13, 14, 214, rectSize - 28);
        }
        // The lower ornament is drawn at the left and, through the mirrored sprite, at the right,
        // both resting on the lower corner pieces.
        g.drawImage(this.doorImages[2], 13, ((rectSize - 14) - this.doorImages[2].getHeight()) - this.doorImages[1].getHeight(), 20);
        this.sprite.setImage(this.doorImages[2], this.doorImages[2].getWidth(), this.doorImages[2].getHeight());
        this.sprite.defineReferencePixel(0, 0);
        this.sprite.setPosition((227 - this.doorImages[2].getWidth()), ((rectSize - 14) - this.doorImages[2].getHeight()) - this.doorImages[1].getHeight());
        this.sprite.setTransform(Sprite.TRANS_MIRROR);
        this.sprite.paint(g);
        g.drawImage(this.doorImages[1], 13, 14, 20);
        // The four corner pieces use anchors TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT so
        // they hug the 13..227 frame.
        g.drawImage(this.doorImages[1], 227, 14, 24);
        g.drawImage(this.doorImages[1], 13, rectSize - 14, 36);
        g.drawImage(this.doorImages[1], 227, rectSize - 14, 40);
        // After step 5, each leaf shows width * (step - 5) / 10 of its half, taken from the door
        // image's centre line and growing in from the frame sides. By step 10 both halves are
        // shown in full, while earlier steps show a fixed strip of width / 10.
        if (this.scrollOffset > 5) {
            drawImageClipped(g, this.doorImages[0], 13, 14 + this.doorImages[1].getHeight(), (this.doorImages[0].getWidth() * (this.scrollOffset - 5)) / 10, this.doorImages[0].getHeight(), (this.doorImages[0].getWidth() / 2) - ((this.doorImages[0].getWidth() * (this.scrollOffset - 5)) / 10), 0);
            drawImageClipped(g, this.doorImages[0], 227 - ((this.doorImages[0].getWidth() * (this.scrollOffset - 5)) / 10), 14 + this.doorImages[1].getHeight(), (this.doorImages[0].getWidth() * (this.scrollOffset - 5)) / 10, this.doorImages[0].getHeight(), this.doorImages[0].getWidth() / 2, 0);
        } else {
            drawImageClipped(g, this.doorImages[0], 13, 14 + this.doorImages[1].getHeight(), this.doorImages[0].getWidth() / 10, this.doorImages[0].getHeight(), (this.doorImages[0].getWidth() / 2) - 20, 0);
            drawImageClipped(g, this.doorImages[0], 227 - (this.doorImages[0].getWidth() / 10), 14 + this.doorImages[1].getHeight(), this.doorImages[0].getWidth() / 10, this.doorImages[0].getHeight(), this.doorImages[0].getWidth() / 2, 0);
        }
        // Banner 4 uses the default title text.
        drawTitleBanner(g, 4);
        if (this.scrollOffset < 10) {
            this.scrollOffset++;
        }
        drawBorderedPanel(g, rectSize, 247 - rectSize, false, 1);
        g.setColor(255, 255, 255);
        g.setFont(titleFont);
        g.drawString(Texts.get(17), 120, rectSize + (((247 - rectSize) - g.getFont().getHeight()) / 2), 17);
    }

    /**
     * Copies the clipWidth x clipHeight area at (imageX, imageY) of image to (clipX, clipY), by
     * clipping to the target and shifting the whole image. It always leaves the clip at the full
     * 240x320 screen, so any clip the caller set beforehand is lost.
     */
    private static void drawImageClipped(Graphics g, Image image, int clipX, int clipY, int clipWidth, int clipHeight, int imageX, int imageY) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.drawImage(image, clipX - imageX, clipY - imageY, 20);
        g.setClip(0, 0, 240, 320);
    }

    public final void drawPointer(Graphics g, int x, int y) {
        // (x, y) is the pointer's bottom-left corner.
        g.drawImage(this.pointerImage, x, y - this.pointerImage.getHeight(), 20);
    }

    public final void drawNextButton(Graphics g) {
        // The icon is bottom-centred at (120, 318). The label is drawn black at the bottom-right
        // corner, then in orange 1 px up and left, giving a shadowed caption. The small font is
        // left set afterwards.
        g.drawImage(this.changeIconImage, 120, 318, 33);
        g.setFont(Font.getFont(64, 0, 0));
        g.setColor(0, 0, 0);
        g.drawString(Texts.get(11), 240, 320, 40);
        g.setColor(255, 139, 0);
        g.drawString(Texts.get(11), 239, 319, 40);
        g.setFont(Font.getFont(64, 0, 8));
    }

    public final void drawIntroAnimation(Graphics g) {
        // textY is worked out from whatever font the Graphics already holds. The welcome image
        // holds three frames side by side: scrollOffset 0..1 shows frame 0 with text 14, and 2..3
        // shows frame 1 with text 27. At 4 or more it shows frame 2 with text 25, and the counter
        // stops rising.
        int textY = 196 + ((51 - g.getFont().getHeight()) / 2);
        drawBorderedPanel(g, 0, 196, false, 0);
        if (this.scrollOffset < 2) {
            drawImageClipped(g, this.welcomeBgImage, 13, 17, this.welcomeBgImage.getWidth() / 3, this.welcomeBgImage.getHeight(), 0, 0);
            drawBorderedPanel(g, 196, 51, false, 1);
            g.setColor(255, 255, 255);
            g.drawString(Texts.get(14), 120, textY, 17);
            this.scrollOffset++;
            return;
        }
        if (this.scrollOffset < 4) {
            drawImageClipped(g, this.welcomeBgImage, 13, 17, this.welcomeBgImage.getWidth() / 3, this.welcomeBgImage.getHeight(), this.welcomeBgImage.getWidth() / 3, 0);
            drawBorderedPanel(g, 196, 51, false, 1);
            g.setColor(255, 255, 255);
            g.drawString(Texts.get(27), 120, textY, 17);
            this.scrollOffset++;
            return;
        }
        drawImageClipped(g, this.welcomeBgImage, 13, 17, this.welcomeBgImage.getWidth() / 3, this.welcomeBgImage.getHeight(), (this.welcomeBgImage.getWidth() * 2) / 3, 0);
        drawBorderedPanel(g, 196, 51, false, 1);
        g.setColor(255, 255, 255);
        g.drawString(Texts.get(25), 120, textY, 17);
    }

    public static void drawDialog(Graphics g, String playerName, int progress) {
        // Being static, this needs no loaded images. It draws a blue 212x75 box at (14, 45) with a
        // double orange outline, then message 33 while progress is 0 or 34 otherwise. playerName
        // is filled in by Texts.format, and the text is wrapped to 202 px.
        g.setColor(0, 18, 77);
        g.fillRect(14, 45, 212, 75);
        g.setColor(182, 109, 0);
        g.drawRect(13, 44, 214, 77);
        g.drawRect(14, 45, 212, 75);
        g.setColor(255, 255, 255);
        if (progress == 0) {
            drawWrappedText(g, Texts.format(33, new String[]{playerName}), 19, 50, 202);
        } else {
            drawWrappedText(g, Texts.format(34, new String[]{playerName}), 19, 50, 202);
        }
    }

    public final void drawCheatScreen(Graphics g, int timer) {
        // Draws one frame of a mini-screen chosen by timer: 1..14 shows the three-reel panel,
        // 15..20 a scene over the table, and any other value only a black screen. The panel stage
        // also rolls the picks and can change GameCanvas.playerScores[0] and messageTimer.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        int matchCount = 0;
        // The two tests send 15..20 to the scene branch and return for everything outside 1..20.
        if (timer <= 0 || timer >= 15) {
            if (timer < 15 || timer > 20) {
                return;
            }
            int[][] posn = new int[][]{{32, 84}, {66, 56}, {94, 70}, {90, 104}};
            g.drawImage(this.gameBgImages[0], 0, 0, 20);
            // Here the overlay wipe width is the timer itself, 15..20 px, on two stacked copies of
            // the backdrop.
            drawImageClipped(g, this.gameBgImages[1], 0, 0, timer, this.gameBgImages[1].getHeight(), 0, 0);
            g.drawImage(this.gameBgImages[0], 0, this.gameBgImages[0].getHeight(), 20);
            drawImageClipped(g, this.gameBgImages[1], 0, this.gameBgImages[0].getHeight(), timer, this.gameBgImages[1].getHeight(), 0, 0);
            for (int idx = 0; idx < 240 / this.tableImage.getWidth() + 1; idx++) {
                g.drawImage(this.tableImage, idx * this.tableImage.getWidth(), 150, 20);
            }
            g.setClip(0, 0, 240, 320);
            this.drawSideBorders(g);
            this.drawPortrait(g, GameCanvas.players[0].portrait, 120 - this.chipImage.getWidth() / 8, 150 - this.chipImage.getHeight());
            // Portraits 2 and 5 take the left half of cheat01Images[6], and all others the right
            // half.
            if (GameCanvas.players[0].portrait == 2 || GameCanvas.players[0].portrait == 5) {
                drawImageClipped(g, this.cheat01Images[6], 120, 150 - this.cheat01Images[6].getHeight(), this.cheat01Images[6].getWidth() / 2, this.cheat01Images[6].getHeight(), 0, 0);
            } else {
                drawImageClipped(g, this.cheat01Images[6], 120, 150 - this.cheat01Images[6].getHeight(), this.cheat01Images[6].getWidth() / 2, this.cheat01Images[6].getHeight(), this.cheat01Images[6].getWidth() / 2, 0);
            }
            for (int idx = 0; idx < 4; idx++) {
                // (timer + idx) % 2 switches each figure between the two halves of its image every
                // frame, with neighbours out of phase.
                drawImageClipped(g, this.cheat01Images[4], posn[idx][0], posn[idx][1], this.cheat01Images[4].getWidth() / 2, this.cheat01Images[4].getHeight(), (timer + idx) % 2 * this.cheat01Images[4].getWidth() / 2, 0);
            }
            return;
        }
        // Tiles the left half of cheat01Images[1] over the whole screen, one column and row more
        // than fit, so the edges are covered.
        for (int i = 0; i < 240 / (this.cheat01Images[1].getWidth() / 2) + 1; ++i) {
            for (int j2 = 0; j2 < 320 / this.cheat01Images[1].getHeight() + 1; ++j2) {
                drawImageClipped(g, this.cheat01Images[1], i * this.cheat01Images[1].getWidth() / 2, j2 * this.cheat01Images[1].getHeight(), this.cheat01Images[1].getWidth() / 2, this.cheat01Images[1].getHeight(), 0, 0);
            }
        }
        int x = (240 - this.cheat01Images[0].getWidth()) / 2;
        int y = (320 - this.cheat01Images[0].getHeight()) / 2;
        g.setClip(0, 0, 240, 320);
        g.drawImage(this.cheat01Images[0], x, y, 20);
        this.drawSideBorders(g);
        if (timer == 1) {
            // pick three random tiles; the honour suit has only seven ranks
            for (int idx = 0; idx < 3; ++idx) {
                int rank = GameCanvas.randomInt(9);
                int suit = GameCanvas.randomInt(4);
                if (suit == 3) {
                    rank = GameCanvas.randomInt(7);
                }
                randomPicks[idx][0] = rank;
                randomPicks[idx][1] = suit;
            }
        }
        // Timers 8..14 show the picks. matchCount counts the picks equal to the first, which
        // always matches itself, so it is 1..3. At other panel timers, the reels spin by flipping
        // frame halves on timer parity.
        if (timer >= 8 && timer < 15) {
            matchCount = 0;
            for (int idx = 0; idx < 3; ++idx) {
                int dx = randomPicks[idx][0] * 17;
                int dy = randomPicks[idx][1] << 5;
                g.drawImage(this.cheat01Images[2], x + 20 + idx * 52, y + 12, 20);
                // Each pick is cut from the tile sheet's face-0 band at column rank * 17 and row
                // suit * 32, and centred in its reel; the reels are 52 px apart.
                g.setClip(x + 40 - 8 + idx * 52, y + 32 - 16, 17, 32);
                g.drawImage(this.markSheet, x + 40 - 8 + idx * 52 - dx, y + 32 - 16 - dy, 20);
                g.setClip(0, 0, 240, 320);
                if (randomPicks[idx][0] == randomPicks[0][0] && randomPicks[idx][1] == randomPicks[0][1]) {
                    ++matchCount;
                }
            }
        } else {
            for (int idx = 0; idx < 3; ++idx) {
                drawImageClipped(g, this.cheat01Images[3], x + 20 + idx * 52, y + 12, this.cheat01Images[3].getWidth() / 2, this.cheat01Images[3].getHeight(), timer % 2 * this.cheat01Images[3].getWidth() / 2, 0);
            }
        }
        // Three equal picks at timer 8 add 100 to player 0's score while it is below 10000. At
        // timer 14, anything but three equal picks sets messageTimer to 21. Both checks rely on
        // matchCount being set in the 8..14 branch of the same call.
        if (timer == 8 && matchCount == 3 && GameCanvas.playerScores[0] < 10000) {
            GameCanvas.playerScores[0] += 100;
        }
        if (timer == 14 && matchCount != 3) {
            GameCanvas.messageTimer = 21;
        }
    }

    public final void drawSelectScreen(Graphics g, int counter) {
        // counter drives the animation: the backdrop wipe width, which player gets the cheat02
        // overlay (counter % 4), and the falling figure. The positions put players 0 and 1 side by
        // side at the table centre and players 2 and 3 in the bottom corners, each portrait
        // standing on its y.
        int[][] positions = new int[][]{{120 - this.chipImage.getWidth() / 8, 247 - this.chipImage.getHeight() - 10}, {120, 247 - this.chipImage.getHeight() - 10}, {0, 247}, {240 - this.chipImage.getWidth() / 8, 247}};
        g.setColor(22, 17, 95);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(this.gameBgImages[0], 0, 6, 20);
        drawImageClipped(g, this.gameBgImages[1], 0, 6, counter, this.gameBgImages[1].getHeight(), 0, 0);
        g.drawImage(this.gameBgImages[0], 0, 6 + this.gameBgImages[0].getHeight(), 20);
        drawImageClipped(g, this.gameBgImages[1], 0, 6 + this.gameBgImages[0].getHeight(), counter, this.gameBgImages[1].getHeight(), 0, 0);
        for (int idx = 0; idx < 240 / this.tableImage.getWidth() + 1; idx++) {
            g.drawImage(this.tableImage, idx * this.tableImage.getWidth(), 247 - this.chipImage.getHeight() - 10, 20);
        }
        for (int idx = 0; idx < 4; ++idx) {
            this.drawPortrait(g, GameCanvas.players[idx].portrait, positions[idx][0], positions[idx][1] - this.chipImage.getHeight());
            if (counter % 4 != idx) continue;
            g.drawImage(this.cheat02Images[GameCanvas.players[idx].portrait], positions[idx][0], positions[idx][1] - this.chipImage.getHeight(), 20);
        }
        // Counter values 0..3 lower the figure from the top to y 15, 35 and 50, switching between
        // the halves of cheat02Images[8]. From 4 on, it bobs between 50 and 45 with counter
        // parity.
        if (counter == 0) {
            drawImageClipped(g, this.cheat02Images[8], 120 - this.cheat02Images[8].getWidth() / 4, 0, this.cheat02Images[8].getWidth() / 2, this.cheat02Images[8].getHeight(), this.cheat02Images[8].getWidth() / 2, 0);
        } else if (counter == 1) {
            g.drawImage(this.cheat02Images[9], 120 - this.cheat02Images[9].getWidth() / 2, 15 - this.cheat02Images[9].getHeight(), 20);
            drawImageClipped(g, this.cheat02Images[8], 120 - this.cheat02Images[8].getWidth() / 4, 15, this.cheat02Images[8].getWidth() / 2, this.cheat02Images[8].getHeight(), 0, 0);
        } else if (counter == 2) {
            g.drawImage(this.cheat02Images[9], 120 - this.cheat02Images[9].getWidth() / 2, 35 - this.cheat02Images[9].getHeight(), 20);
            drawImageClipped(g, this.cheat02Images[8], 120 - this.cheat02Images[8].getWidth() / 4, 35, this.cheat02Images[8].getWidth() / 2, this.cheat02Images[8].getHeight(), this.cheat02Images[8].getWidth() / 2, 0);
        } else if (counter == 3) {
            g.drawImage(this.cheat02Images[9], 120 - this.cheat02Images[9].getWidth() / 2, 50 - this.cheat02Images[9].getHeight(), 20);
            drawImageClipped(g, this.cheat02Images[8], 120 - this.cheat02Images[8].getWidth() / 4, 50, this.cheat02Images[8].getWidth() / 2, this.cheat02Images[8].getHeight(), 0, 0);
        } else {
            g.drawImage(this.cheat02Images[9], 120 - this.cheat02Images[9].getWidth() / 2, 50 - 5 * (counter % 2) - this.cheat02Images[9].getHeight(), 20);
            drawImageClipped(g, this.cheat02Images[8], 120 - this.cheat02Images[8].getWidth() / 4, 50 - 5 * (counter % 2), this.cheat02Images[8].getWidth() / 2, this.cheat02Images[8].getHeight(), counter % 2 * this.cheat02Images[8].getWidth() / 2, 0);
        }
        g.setClip(0, 0, 240, 320);
        // The side borders go on last so they frame everything.
        this.drawSideBorders(g);
    }
}
