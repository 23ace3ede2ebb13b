/*
 * Runs one level of the shooter on the shared Board.board grid. resetPlay builds the grid from the
 * level's text rows. Each frame, advance then steps the animations, reads the aim, fire and swap
 * keys, and moves a fired shot in small steps until stick puts it into a free cell. resolve then
 * pops groups, drops the borbs left hanging, scores, and checks for a win, a loss and the next
 * turn. gameState links these steps: keys are read only at 0, the shot moves only at 1, and at 6
 * advance waits to call finish.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The play: a bubble shooter on the hex grid of Board. Left and right aim the launcher, fire
 * shoots, up swaps the launcher borb with the one in the slot. A shot bounces off the side walls
 * and sticks to the divebar or a borb; three or more of one colour pop, and what is left hanging
 * falls. The divebar drops a row each time ActionController reloads its shots; the level is won
 * when no borb, chest or boss is left and lost when a borb passes the danger line.
 */
public abstract class PlayField extends DialogScreen {
    public static SpriteSet dangerZoneSprite;
    public static SpriteSet divebarSprite;
    public static SpriteSet hudSprite;
    public static Animator hudAnimator;
    public static SpriteSet shroudSprite;
    public static Animator hudPanel;
    private static final Random RANDOM = new Random();

    public int currentLevel;
    public int selectedLevel;
    public int highestUnlockedLevel;
    public int viewX;
    public int viewWidth;
    public boolean gameInProgress;
    public boolean hasLevelIntro = true;
    /**
     * One flag per sprite index, filled by startLevel: the level's colours, the wild and chest
     * symbols, the obstacle and boss symbols, and most indexes from 25 up.
     */
    public boolean[] spritesNeeded = new boolean[31];
    private int mode;
    /**
     * When this is false, resetPlay seeds the level's random with the level number, so every
     * replay of a level gets the same sequence.
     */
    private boolean randomized;
    private int cursor;
    private final int[] candidates = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * The number of colours in the level (level data 0, set by resetPlay). isPlayable treats only
     * symbols below it as level colours.
     */
    private int candidateCount = 3;
    /** Aim, in FixedPointMath angle units from straight up; right is positive. */
    private int angle;
    /** 0 aiming, 1 a shot flying, 6 the level is over. */
    private int gameState;
    private boolean won;
    /**
     * The wall bounces of the current shot, cleared when it is fired. A pop after any bounce adds
     * to missCount.
     */
    private int bounces;
    /**
     * The chests placed by resetPlay. This count seeds pendingCount, and on a won level it sets
     * finalFlag when it is above zero.
     */
    private int chests;

    public static int randomIndex(int n) {
        // Uses the static generator, not the per-level random seeded in resetPlay. n must be
        // positive, because an n of 0 throws ArithmeticException.
        return Math.abs(RANDOM.nextInt()) % n;
    }

    public int getMode() {
        return mode;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setRandomized(boolean randomized) {
        this.randomized = randomized;
    }

    protected final boolean needsReset() {
        return false;
    }

    /** All chests of the level are taken (read by ScorePanel.onMove). */
    public final boolean isScrolling() {
        // pendingCount starts at the chest count in resetPlay, so a level without chests reads
        // true from its first frame.
        return pendingCount == 0;
    }

    public final int getLevelIndex() {
        return currentLevel;
    }

    protected final Card[] getItems() {
        return Board.board.cards;
    }

    /** Quick play: nothing is stored and no award is given. */
    public final boolean isFinished() {
        return ((LevelScreen) this).isQuickPlay();
    }

    protected final Board getField() {
        return Board.board;
    }

    protected final Card getCard(int idx) {
        return Board.board.cards[idx];
    }

    protected final int getCursor() {
        return cursor;
    }

    protected final void onTurnEnd() {
        gameState = 0;
    }

    protected final void selectCard(int idx) {
        cursor = idx;
    }

    /** A colour still on the grid (any colour once the grid holds no borb of the level's colours). */
    protected final boolean isPlayable(int symbol) {
        // Example with candidateCount 3 and colours 0 and 2 on the grid: symbol 2 gives true, 1
        // gives false and 9 gives true. Once no borb below 3 is left, every symbol gives true.
        boolean any = false;
        for (int i = 0; i < Board.ROWS * Board.COLS; i++) {
            Card c = Board.board.getCard(i);
            if (c != null && c.type == 0 && c.getSymbol() < candidateCount) { // wild or cheat colours: any
                if (c.getSymbol() == symbol) {
                    return true;
                }
                any = true;
            }
        }
        return !any || symbol == 9;
    }

    protected final boolean isForced() {
        return false;
    }

    protected final boolean isRestricted() {
        return true;
    }

    protected final boolean isRestrictedOnly() {
        return false;
    }

    /** Takes a free card of the pool, gives it the symbol and puts it at (tx, ty) in state. */
    protected final int pickIndex(int symbol, int tx, int ty, int state) {
        Card[] cards = Board.board.cards;
        int i = 0;
        // Takes the first inactive card. When every card before the last one is active, the last
        // card is used whatever its state.
        while (i < cards.length - 1 && cards[i].active) {
            i++;
        }
        cards[i].prepare();
        cards[i].active = true;
        cards[i].setSymbol(symbol);
        cards[i].moveTo(tx, ty);
        cards[i].setState(state);
        return i;
    }

    protected final int[] getCandidates() {
        return candidates;
    }

    protected final int getCandidateCount() {
        return candidateCount;
    }

    /** Fireworks of an award message: a burst of sparks. */
    public final void drawFrame(int layer, int index, int x, int y) {
        Particles.burst(x, y, 16);
    }

    private void message(int text) {
        if (isQueueEmpty()) {
            // A message is queued only when nothing is waiting, so a second message in the same
            // turn is dropped. Text 171 reads string 131243 and passes 12 (7 + 171 - 166) as the
            // fourth argument.
            enqueue(LangText.getText(131072 + text), null, null, 7 + text - 166, 0, -1);
        }
    }

    protected final void advance(int ms) {
        Board b = Board.board;
        // Animations, particles and cards step before the early return, so they keep moving while
        // a message shows or after the round ends.
        updateHud();
        if (update() || gameState == 6) {
            // endRound restarted clock 4, so finish runs 1500 ms after the round ended, and only
            // once the message queue is empty.
            if (gameState == 6 && GameClock.elapsed(4) > 1500 && isQueueEmpty()) {
                finish();
            }
            return;
        }
        if (anyGroupFlagged(KEYS_LEFT)) {
            // The aim moves 150 units per frame and stops at 5400, so a full swing from straight
            // up to either limit takes 36 frames.
            angle = Math.max(angle - 150, -5400);
        } else if (anyGroupFlagged(KEYS_RIGHT)) {
            angle = Math.min(angle + 150, 5400);
        }
        Card shot = getCard(cursor);
        // Fire and swap work only while aiming, and only once the launcher card (state 6) is in
        // place.
        if (gameState == 0 && shot.getState() == 6) {
            if (anyInGroupActive(KEYS_SELECT)) {
                shot.setState(1);
                shot.rank = 1;
                // At angle 0, sin is 0 and cos is positive, so vx is 0 and vy is negative. The
                // shot goes straight up because screen y grows downward.
                shot.vx = FixedPointMath.sin(angle) * 3;
                shot.vy = -FixedPointMath.cos(angle) * 3;
                onMove(shot);
                bounces = 0;
                gameState = 1;
            } else if (anyInGroupActive(KEYS_UP) && pickedIndex != -1 && getCard(pickedIndex).getState() == 7) {
                Card slot = getCard(pickedIndex);
                onSkip(shot);
                slot.moveTo(b.getX(), b.getY());
                slot.setState(6);
                selectCard(slot.getIndex());
                pickedIndex = -1;
                movesLeft--;
                offerCard(shot);
            }
        }
        // The shot takes up to four steps per frame, with the wall and contact tests after each
        // step. The loop stops as soon as stick takes the state away from 1.
        for (int i = 0; i < 4 && gameState == 1; i++) {
            shot.x += shot.vx;
            shot.y += shot.vy;
            int x = shot.x >> 12;
            // Past a wall, the shot is pinned half a cell inside it and vx flips, so it moves away
            // from the wall on the next step.
            if (x < Board.SIZE / 2 || x > width - Board.SIZE / 2) {
                shot.vx = -shot.vx;
                shot.x = (x < Board.SIZE / 2 ? Board.SIZE / 2 : width - Board.SIZE / 2) << 12;
                bounces++;
                countMiss();
            }
            if ((shot.y >> 12) - Board.SIZE / 2 <= b.ceiling() || touches(shot)) {
                stick(shot);
            }
        }
    }

    private boolean touches(Card shot) {
        for (int i = 0; i < Board.ROWS * Board.COLS; i++) {
            Card c = Board.board.getCard(i);
            if (c != null) {
                int dx = (c.x - shot.x) >> 12;
                int dy = (c.y - shot.y) >> 12;
                // Contact uses SIZE - 4 rather than SIZE, so a shot can graze a borb by a few
                // pixels without sticking.
                if (dx * dx + dy * dy < (Board.SIZE - 4) * (Board.SIZE - 4)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Puts the shot into the nearest free cell, then pops, drops and moves the turn on. */
    private void stick(Card shot) {
        Board b = Board.board;
        int x = shot.x >> 12;
        int y = shot.y >> 12;
        // The estimated row of the shot; only that row and the rows on either side are searched. A
        // y that is 2.5 row heights below the ceiling plus half a cell gives 2, so rows 1 to 3 are
        // checked.
        int near = (y - b.ceiling() - Board.SIZE / 2) / Board.ROW_HEIGHT;
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int r = near - 1; r <= near + 1; r++) {
            for (int c = 0; c < Board.COLS; c++) {
                if (b.valid(c, r) && b.at(c, r) == null) {
                    int dx = b.cellX(c, r) - x;
                    int dy = b.cellY(r) - y;
                    if (dx * dx + dy * dy < bestDistance) {
                        bestDistance = dx * dx + dy * dy;
                        best = r * Board.COLS + c;
                    }
                }
            }
        }
        if (best < 0) {
            endRound(false);
            return;
        }
        b.put(shot, best % Board.COLS, best / Board.COLS);
        resolve(shot);
    }

    private void resolve(Card shot) {
        Board b = Board.board;
        int before = score;
        shot.updateMoves();
        shot.checkMove();
        Card[] around = b.neighbours(shot.getColumn(), shot.getRow());
        // The first borb neighbour in the order neighbours returns decides the colour. If every
        // neighbour is wild or none is a borb, the shot stays wild.
        for (int k = 0; k < 6 && shot.getSymbol() == 9; k++) {
            // A fired wild borb takes the colour of a borb it touches.
            if (around[k] != null && around[k].type == 0) shot.setSymbol(around[k].getSymbol());
        }
        // The group is collected while status 4 still marks it, because unmark clears that status
        // before the pops change the board.
        int group = b.mark(shot, true);
        if (group >= 3) {
            Card[] popped = new Card[group];
            for (int i = 0, n = 0; i < Board.ROWS * Board.COLS; i++) {
                Card c = b.getCard(i);
                if (c != null && c.status == 4) {
                    popped[n++] = c;
                }
            }
            b.unmark();
            for (int i = 0; i < group; i++) {
                pop(popped[i]);
            }
            // The non-borb neighbours of each popped borb are hit, so a boss next to several
            // popped borbs loses one hit for each of them.
            for (int i = 0; i < group; i++) {
                Card[] next = b.neighbours(popped[i].getColumn(), popped[i].getRow());
                for (int k = 0; k < 6; k++) {
                    if (next[k] != null && next[k].type != 0) {
                        hit(next[k]);
                    }
                }
            }
            // After markAnchored, every card still without status 4 counts as hanging and is
            // removed to fall (state 3).
            b.markAnchored();
            for (int i = 0; i < Board.ROWS * Board.COLS; i++) {
                Card c = b.getCard(i);
                if (c != null && c.status != 4) {
                    b.remove(c);
                    onCollect(c);
                    c.setState(3);
                }
            }
            // hitCount counts pops in a row and drops back to 0 on a shot that pops nothing.
            hitCount++;
            wasHit = true;
            if (bounces > 0) {
                missCount++;
            }
            startPlayer(5, 0);
            // A group of 8 to 11 queues text 167, and a group of 12 or more queues text 168.
            if (group >= 8) {
                message(group >= 12 ? 168 : 167);
            }
        } else {
            hitCount = 0;
        }
        b.unmark();
        checkCombo();
        checkMilestones();
        checkAchievements();
        if (score > before) {
            showValue(score - before, shot.x >> 12, (shot.y >> 12) - Board.SIZE);
        }
        // Only type 2 obstacles may remain for a win; any other card left on the grid keeps the
        // level going.
        boolean left = false;
        for (int i = 0; i < Board.ROWS * Board.COLS; i++) {
            Card c = b.getCard(i);
            left |= c != null && c.type != 2;
        }
        if (!left) {
            endRound(true);
            return;
        }
        // When advanceTurn returns true, drop lowers the divebar by a row. When it returns false
        // and no moves are left, text 173 is queued instead.
        if (advanceTurn()) {
            b.drop();
            message(171);
            startPlayer(6, 0);
        } else if (movesLeft == 0) {
            message(173);
        }
        int lowest = b.cellY(b.lowestRow());
        // The level is lost once the lowest row's centre passes dangerY. Within two row heights of
        // that line, a warning is queued.
        if (lowest > dangerY()) {
            endRound(false);
            return;
        }
        if (lowest > dangerY() - 2 * Board.ROW_HEIGHT) {
            message(172);
        }
        gameState = 0;
    }

    private void pop(Card c) {
        Board.board.remove(c);
        Particles.burst(c.x >> 12, c.y >> 12, 6);
        if (c.getSymbol() == 9) {
            // A wild borb is a bonus: it comes back as the next borb or as one more shot.
            countSpecial();
            bonusCount++;
            message(179);
            // A wild borb that acceptDrop keeps in the slot (state 7) skips onHit and the popped
            // state.
            if (acceptDrop(c) && c.getState() == 7) {
                return;
            }
        }
        onHit(c);
        c.setState(2);
    }

    /** A chest, boss or obstacle next to a popped group: chests open, bosses lose a hit. */
    private void hit(Card c) {
        // A boss with more than one hit left loses one and stays. At 1 hit it is removed below and
        // turned into type 5. Chests (rank 11) and any other card are simply removed.
        if (c.rank == 12 && c.getValue() > 1) {
            onHit(c);
            c.setValue(c.getValue() - 1);
            Particles.burst(c.x >> 12, c.y >> 12, 10);
            return;
        }
        Board.board.remove(c);
        if (c.rank == 12) {
            onHit(c);
            c.type = 5;
            message(170);
        } else if (c.rank == 11) {
            message(169);
        }
        onHit(c);
        Particles.burst(c.x >> 12, c.y >> 12, 12);
        c.setState(2);
    }

    private int dangerY() {
        return Board.board.getY() - Board.SIZE - 8;
    }

    private void endRound(boolean won) {
        this.won = won;
        gameState = 6;
        Board.board.active = false;
        GameClock.reset(4);
        startPlayer(won ? 2 : 3, 0);
        if (won) {
            message(178);
        }
    }

    /** After the end of the level: the score, progress and the results or lost screen. */
    private void finish() {
        if (won) {
            // finalFlag is true when the level had chests, and multiplier takes the moves left
            // over.
            finalFlag = chests > 0;
            multiplier = movesLeft;
            checkAchievements();
        }
        finishRound(won);
        if (won && !isFinished()) {
            currentLevel++;
            // Progress moves on only after a won game that is not quick play. Winning level 44
            // makes currentLevel 45 but keeps highestUnlockedLevel and selectedLevel at 44, and at
            // 45 or more resetPlay returns with an empty grid.
            highestUnlockedLevel = Math.min(Math.max(highestUnlockedLevel, currentLevel), 44);
            selectedLevel = Math.min(currentLevel, 44);
            writeState(-1);
        }
        ((LevelScreen) this).setState(won ? 3 : 4);
    }

    protected final void paintPlayField(Graphics g) {
        Board b = Board.board;
        // The painting order sets the layers: background, ceiling band and divebar, danger line,
        // launcher HUD, aim dots, cards, sparks, shroud, and the text on top.
        paintBackground(g);
        g.setColor(0x303030);
        g.fillRect(0, 0, width, b.ceiling());
        divebarSprite.paintFrame(g, 0, -1, 0, b.ceiling() - divebarSprite.getFrameHeight(0));
        dangerZoneSprite.paintFrame(g, 0, -1, 0, dangerY());
        hudAnimator.draw(g, b.getX(), b.getY());
        if (gameState == 0) {
            for (int k = 1; k <= 4; k++) {
                // Four aim dots sit 20, 40, 60 and 80 pixels out along the aim, using the same
                // 12-bit shift as the shot positions. The outermost dot uses frame 0 and the
                // others use frame 1.
                LevelScreen.reticule.paintFrame(g, k < 4 ? 1 : 0, -1, b.getX() + (FixedPointMath.sin(angle) * 20 * k >> 12),
                        b.getY() - (FixedPointMath.cos(angle) * 20 * k >> 12));
            }
        }
        Card[] cards = b.cards;
        for (int i = 0; i < cards.length; i++) {
            if (cards[i].active) {
                cards[i].paint(g);
            }
        }
        Particles.paint(g);
        shroudSprite.paintFrame(g, 0, -1, 0, 0);
        char[] text = (new String(LangText.getText(131247)) + " " + score).toCharArray();
        getPlayerView().drawChars(g, text, 0, text.length, 2, 2, 4);
        text = (new String(LangText.getText(131246)) + " " + movesLeft).toCharArray();
        getPlayerView().drawChars(g, text, 0, text.length, width - 2, 2, 8);
        text = LangText.getText(131248);
        getTextFont().drawChars(g, text, 0, text.length, width - 4, height - 14, 8);
        if (currentLevel < 45) {
            text = (new String(LangText.getText(131249)) + " " + scores[currentLevel]).toCharArray();
            getTextFont().drawChars(g, text, 0, text.length, 4, height - 14, 4);
        }
        if (((LevelScreen) this).getState() == 2) {
            paintMessage(g);
        }
    }

    protected final void paintBackground(Graphics g) {
        g.drawImage(LevelScreen.getOffscreen(), 0, 0, 20);
    }

    protected final int getGameState() {
        return gameState;
    }

    protected final void updateHud() {
        hudAnimator.update(50);
        Particles.update();
        Card[] cards = Board.board.cards;
        for (int i = 0; i < cards.length; i++) {
            if (cards[i].active) {
                cards[i].update();
            }
        }
    }

    /** Loads the level (again) and sets up the grid, the launcher and the slot. */
    protected final void resetPlay() {
        LevelScreen.loadingAnimator = new Animator(LevelScreen.auxSprite, 0);
        Board b = Board.board;
        b.clear();
        Particles.clear();
        // At level 45 or above, the grid stays cleared and none of the setup below runs.
        if (currentLevel >= 45) {
            return;
        }
        LevelLoader.loadLevel(currentLevel);
        int boss = BaseCanvas.getLevelData(currentLevel, 4);
        setMode(boss == 0 ? -1 : boss + 3); // boss sprites 10..13: modes 13..16
        random = new Random(randomized ? System.currentTimeMillis() : currentLevel);
        candidateCount = BaseCanvas.getLevelData(currentLevel, 0);
        chests = 0;
        String[] rows = LevelLoader.rows;
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length(); c++) {
                // Row characters: '.' is empty and a digit is that colour; anything else starts as
                // symbol 16. Then 'c' becomes a chest, 'x' an obstacle with level data 3 as its
                // symbol, and 'B' a boss with its symbol from data 4 and data 7 hits.
                char ch = rows[r].charAt(c);
                if (ch == '.') {
                    continue;
                }
                Card card = getCard(pickIndex(ch <= '9' ? ch - '0' : 16, 0, 0, 0));
                if (ch == 'c') {
                    card.type = 1;
                    card.rank = 11;
                    chests++;
                } else if (ch == 'x') {
                    card.type = 2;
                    card.setSymbol(BaseCanvas.getLevelData(currentLevel, 3));
                } else if (ch == 'B') {
                    card.type = 1;
                    card.rank = 12;
                    card.setSymbol(BaseCanvas.getLevelData(currentLevel, 4));
                    card.setValue(BaseCanvas.getLevelData(currentLevel, 7));
                }
                b.put(card, c, r);
            }
        }
        reset();
        // The counters are set after reset(), and advanceTurn then runs with movesLeft at 0 and no
        // slot card picked.
        pendingCount = chests;
        finalFlag = false;
        multiplier = 0;
        maxMoves = BaseCanvas.getLevelData(currentLevel, 1);
        movesLeft = 0;
        pickedIndex = -1;
        cursor = 0;
        advanceTurn();
        angle = 0;
        gameState = 0;
        b.active = true;
    }

    protected final void showLevelIntro(int level) {
        if (isQueueEmpty() && level < 45) {
            // Level n shows string 131193 + n. It is queued only into an empty queue, and level 45
            // or above shows none.
            enqueue(LangText.getText(131193 + level), LangText.getText(131238), null, 21, 0, -1);
        }
    }

    protected final void releaseSprites() {
        Particles.clear();
        Board.board.active = false;
    }

    /** Called while the level loads (state 8): the message queue and the sprites it needs. */
    public final void startLevel() {
        DialogScreen.viewport = this;
        viewX = 0;
        viewWidth = width;
        shown = new boolean[15];
        resetQueue();
        gameInProgress = !((LevelScreen) this).isQuickPlay();
        for (int i = 0; i < spritesNeeded.length; i++) {
            // Example with level data 0 at 4 and data 2 at 0: indexes 0 to 3 and 25 to 30 are set,
            // except 26. With data 2 at 1 or more, 27 is left out instead.
            spritesNeeded[i] = i < BaseCanvas.getLevelData(currentLevel, 0) || i >= 25 && i != 26 + Math.min(1, BaseCanvas.getLevelData(currentLevel, 2));
        }
        String grid = LevelLoader.grids[currentLevel];
        // The wild (9) and chest (16) sprites are needed only when the grid contains them; the
        // obstacle and boss symbols are always needed.
        spritesNeeded[9] = grid.indexOf('9') >= 0;
        spritesNeeded[16] = grid.indexOf('c') >= 0;
        spritesNeeded[BaseCanvas.getLevelData(currentLevel, 3)] = true;
        spritesNeeded[BaseCanvas.getLevelData(currentLevel, 4)] = true;
    }

    /** Cheat codes: #6736 opens every level; the others act during play. */
    public final void runCommand(String code) {
        // #6736 works in any state. Every other code needs peekState 7, level state 2 and aiming,
        // or it is ignored.
        if (code.equals("#6736")) {
            highestUnlockedLevel = 44;
            writeState(-1);
            return;
        }
        if (peekState() != 7 || ((LevelScreen) this).getState() != 2 || gameState != 0) {
            return;
        }
        Card next = getCard(cursor);
        for (int k = 0; k < keyStates.length; k++) {
            keyStates[k] = 0; // the code's last digit must not also aim, swap or fire
        }
        if (code.startsWith("#7268")) {
            next.setSymbol(code.charAt(5) - '0');
        } else if (code.equals("#9466")) {
            endRound(true);
        } else if (code.equals("#9400")) {
            endRound(false);
        } else if (code.equals("#7267")) {
            addBonus();
        } else if (code.equals("#6679")) {
            movesLeft = maxMoves;
        } else if (code.equals("#7971")) {
            Board.board.drop();
        } else if (code.equals("#7972")) {
            next.setSymbol(9);
        } else if (code.equals("#7973")) {
            refreshPick();
        } else if (code.equals("#7974")) {
            resetPlay();
        } else if (code.equals("#7976")) {
            drawFrame(0, 0, width / 2, height / 2);
        } else if (code.equals("#7977")) {
            ((LevelScreen) this).setTutorialEnabled(false);
        } else if (code.equals("#7978")) {
            // Sets level 44 before the win, so finish moves on to 45, past the last level.
            currentLevel = 44;
            endRound(true);
        }
    }
}
