/*
 * Keeps a level's score and achievement counters during play and builds the end-of-round summary
 * that is drawn on the canvas. Per-event methods such as onHit, onCollect, onBonus, onMove and
 * onSkip update the counters. checkCombo, checkMilestones and checkAchievements turn those
 * counters into points and unlock achievements through enqueue, which marks achieved[] and appends
 * to achievedOrder. reset allocates achievedOrder and sets levelIndex and bestDelta, so it must
 * run before the other methods each round. finishRound adds the end bonuses, stores a new best
 * into scores, and lays out the rows that paintScrollArrows draws from firstEntry, entryOffset and
 * scrollPos.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ScorePanel extends BaseCanvas
{
  /**
   * Right-aligned detail text for each entry, parallel to entries, such as "3X50" or "+400"; it is
   * null for a spacer row.
   */
  private char[][] entryDetails;
  /**
   * Wrapped label lines for each summary entry, filled by addEntry. A null slot is a spacer that
   * still takes one row.
   */
  char[][][] entries;

  /**
   * Left x for labels, set in finishRound from the width of frame 6.
   */
  private int textX;
  /**
   * Right x at which value text is right-aligned: the canvas width less the width of frame 7.
   */
  private int infoX;
  /**
   * Y of the title row: the height of top frame 4 plus one small-font row.
   */
  private int listTop;
  /**
   * Bottom limit for the stacked value blocks, one small-font row above the bottom frame.
   */
  private int bottomY;

  /**
   * Total rows across all entries. A wrapped entry counts one row per line and a spacer counts
   * one.
   */
  public int totalLines;
  /**
   * Number of entry rows that fit. finishRound clamps it to totalLines when no scrolling is
   * needed.
   */
  public int visibleCount;
  public boolean hasScroll;

  /**
   * Index of the entry drawn on the first visible row; finishRound sets it to 0.
   */
  public int firstEntry;
  /**
   * Wrapped-line index inside firstEntry where drawing starts.
   */
  public int entryOffset;
  /**
   * Row offset of the window. It is compared with totalLines to decide whether the down arrow is
   * shown.
   */
  public int scrollPos;

  private int entryCount;

  /**
   * Best score for each level, indexed by levelIndex; totalScore is their sum.
   */
  protected int[] scores;
  protected int score;
  protected int totalScore;
  /**
   * reset does not clear this, so it keeps counting rank-1 moves across rounds until it reaches
   * 100 in onMove.
   */
  protected int consecutiveHits = 0;
  boolean wasHit;
  /**
   * Consecutive turns that ended without wasHit. Turns flagged by skipFlag neither add to it nor
   * reset it.
   */
  public int idleRounds;

  private char[][][] valueLines;
  private char[][] valueTexts;

  boolean finalFlag;
  private int roundHits;
  private int doubleHits;
  int lastCount;
  int pendingCount;
  private int bonusHits;
  private boolean scrolling;
  private int bestDelta;
  private int tripleHits;

  private int levelIndex;
  private int smallBonus;
  private int bigBonus;
  private int midBonus;

  private int cardCount;
  private int singleHits;
  public int level;

  private int totalDoubles;
  private int totalTriples;
  private int totalSingles;

  private int roundBonus;
  private int totalHits;
  private int pendingBonus;
  private boolean skipFlag;

  private int skipCount;
  int turnMisses;
  int hitCount;
  int comboScore;
  int streak;
  int missCount;

  private int specialCount;
  public int bonusCount;

  public int turnHits;

  int turnOther;

  int multiplier;

  int countA;
  int countB;
  int countC;
  int countD;
  int countE;

  // achievement ids in the order they were unlocked this round
  private int[] achievedOrder;
  /**
   * Next free slot in achievedOrder. Each append is guarded by its achieved[id] flag, so ids 0 to
   * 14 fill at most the 15 slots that reset allocates.
   */
  int achievedCount;

  /**
   * Unlock flag for each achievement id. Nothing here clears it, so each id is unlocked and
   * rewarded at most once.
   */
  protected boolean[] achieved;

  public static SpriteSet clickSprite;

  public static SpriteSet arrowSprite;

  public abstract int getMode();

  public abstract boolean isScrolling();

  protected abstract Font2 getTitleFont();

  protected abstract Font2 getTextFont();

  public abstract int getLevelIndex();

  public abstract void drawPanel(Graphics graphics, int x, int y, int width, int height, int mode);

  public abstract void enqueue(char[] title, char[] text, SpriteSet sprite, int frame, int anchor, int delay);

  protected abstract Card[] getItems();

  protected abstract Font2 getSmallFont();

  public abstract boolean isFinished();

  public abstract int getPending();

  private void sumScores()
  {
    this.totalScore = 0;

    for (int i = 0; i < this.scores.length; i++) {
      this.totalScore += this.scores[i];
    }
  }

  /**
   * Flat 10000-point award, independent of any counter.
   */
  public final void addBonus()
  {
    this.score += 10000;
  }

  /**
   * sumScores must run before bestDelta is computed, because bestDelta depends on the fresh
   * totalScore.
   */
  public final void reset()
  {
    sumScores();
    this.achievedOrder = new int[15];
    this.achievedCount = 0;
    this.wasHit = false;
    this.skipFlag = false;
    this.score = 0;
    this.turnMisses = 0;
    this.turnOther = 0;
    this.turnHits = 0;
    this.missCount = 0;
    this.streak = 0;
    this.roundHits = 0;
    this.hitCount = 0;
    this.comboScore = 0;
    this.totalHits = 0;
    this.lastCount = 0;
    this.singleHits = 0;
    this.cardCount = 0;
    this.doubleHits = 0;
    this.totalDoubles = 0;
    this.level = 0;
    this.totalTriples = 0;
    this.tripleHits = 0;
    this.bonusHits = 0;
    this.totalSingles = 0;
    this.skipCount = 0;
    this.idleRounds = 0;
    this.specialCount = 0;
    this.bonusCount = 0;
    this.midBonus = 0;
    this.bigBonus = 0;
    this.countA = 0;
    this.countB = 0;
    this.countC = 0;
    this.countD = 0;
    this.countE = 0;
    this.smallBonus = 0;
    this.pendingBonus = 0;
    this.levelIndex = getLevelIndex();
    // This is the sum of the other levels' bests, so bestDelta + score is the total if this round
    // replaced this level's best. For example, scores {3000, 5000} at level 1 give totalScore 8000
    // and bestDelta 3000.
    this.bestDelta = (this.totalScore - this.scores[this.levelIndex]);
    this.roundBonus = 0;
  }

  /**
   * Type 0 gives 100 points and counts toward checkCombo's roundHits. Type 1 with rank 11 gives 50
   * and lowers pendingCount, and with rank 12 gives 200. Type 5 gives 400, which is also kept in
   * pendingBonus for the summary. Other types change nothing.
   */
  public final void onHit(Card card)
  {
    switch (card.getType()) {
    case 0:
      this.score += 100;
      this.roundHits += 1;
      return;
    case 1:
      if (card.getRank() == 11) {
    	this.score += 50;
        this.doubleHits += 1;
        this.pendingCount -= 1;
      } else if (card.getRank() == 12) {
        this.tripleHits += 1;
        this.score += 200;
      }
      break;
    case 5:
    	this.score += 400;
    	this.pendingBonus += 400;
    default:
    	break;
    }
  }

  /**
   * With 12 or more hits the tier pays 100 per hit, so 12 hits give 1200. With 8 to 11 hits it
   * pays 50 per hit, so 10 hits give 500. The tier amount goes into comboScore, which
   * checkAchievements zeroes at the end of the turn.
   */
  public final void checkCombo()
  {
    if (this.roundHits >= 12) {
      this.bigBonus += this.roundHits * 100;
      this.comboScore += this.roundHits * 100;
    } else if (this.roundHits >= 8) {
      this.midBonus += this.roundHits * 50;
      this.comboScore += this.roundHits * 50;
    }

    this.score += this.comboScore;

    // Achievement 3 counts single and double hits together. For example, 10 hits plus 4 doubles
    // reach the threshold of 14.
    if (((this.roundHits + this.doubleHits) >= 0xE) && 
      (!this.achieved[3]) && (!isFinished())) {
      enqueue(LangText.getText(43), LangText.getText(75), clickSprite, 0, 1, -1);
      this.achieved[3] = true;
      this.score += 1000;
      this.achievedOrder[this.achievedCount] = 3;
      this.achievedCount += 1;
    }
  }

  /**
   * Type 0 gives 10 points and counts toward cardCount, which checkMilestones checks against 7.
   * Type 1 gives 100, counts singleHits and lowers pendingCount.
   */
  public final void onCollect(Card card)
  {
    switch (card.getType()) {
    case 0:
      this.score += 10;
      this.cardCount += 1;
      return;
    case 1:
    	this.score += 100;
        this.singleHits += 1;
        this.pendingCount -= 1;
        break;
    default:
    	break;
    }
  }

  public final void onBonus() {
	this.score += 50;
	this.smallBonus += 50;
    this.bonusHits += 1;
  }

  public final void countSpecial() {
    this.specialCount += 1;
  }

  /**
   * End-of-turn step. It tests the thresholds first, then folds this turn's counters into the
   * running totals and zeroes them. The order matters: any test moved below the clearing would see
   * zero.
   */
  public final void checkAchievements() {
    if ((this.hitCount >= 5) && 
      (!this.achieved[1]) && (!isFinished())) {
      enqueue(LangText.getText(41), LangText.getText(73), clickSprite, 0, 1, -1);
      this.achieved[1] = true;
      this.score += 2500;
      this.achievedOrder[this.achievedCount] = 1;
      this.achievedCount += 1;
    }

    // Achievement 4 compares the projected total over all levels with 150000. It sets only the
    // flag, adding no points and no achievedOrder entry.
    if ((this.bestDelta + this.score) >= 150000) {
      if ((!this.achieved[4]) && (!isFinished())) {
        enqueue(LangText.getText(44), LangText.getText(76), clickSprite, 0, 1, -1);
        this.achieved[4] = true;
      }
    }

    if ((this.score >= 15000) && 
      (!this.achieved[10]) && (!isFinished())) {
      enqueue(LangText.getText(50), LangText.getText(82), clickSprite, 0, 1, -1);
      this.achieved[10] = true;
      this.achievedOrder[this.achievedCount] = 10;
      this.achievedCount += 1;
    }

    // pendingCount reaches 0 through the decrements in onHit (rank 11) and onCollect (type 1).
    // This award also needs finalFlag.
    if (this.finalFlag) if (this.pendingCount == 0) if ((!this.achieved[7]) && (!isFinished())) {
      enqueue(LangText.getText(47), LangText.getText(79), clickSprite, 0, 1, -1);
      this.achieved[7] = true;
      this.achievedOrder[this.achievedCount] = 7;
      this.achievedCount += 1;
      this.score += 2500;
    }

    // These per-turn counters are cleared here, so checkMilestones only sees their values if it
    // runs before this method.
    this.turnHits = 0;
    this.turnMisses = 0;
    this.turnOther = 0;
    this.totalHits += this.roundHits;
    this.totalDoubles += this.doubleHits;
    this.totalSingles += this.singleHits;
    this.totalTriples += this.tripleHits;
    this.tripleHits = 0;
    this.roundHits = 0;
    this.comboScore = 0;
    this.singleHits = 0;
    this.cardCount = 0;
    this.doubleHits = 0;
    // A turn flagged by onMove (value 11) leaves idleRounds and the streak counters untouched.
    // Otherwise a turn without wasHit adds one and a turn with a hit resets it to 0.
    if (!this.skipFlag) {
      if (!this.wasHit) {
        this.missCount = 0;
        this.streak = 0;
        this.idleRounds += 1;
      }
      else {
        this.idleRounds = 0;
      }
    }
    this.skipFlag = false;
    // For example, five unflagged turns in a row with no hit bring idleRounds to 5 and unlock
    // achievement 14.
    if (this.idleRounds >= 5) {
      if ((!this.achieved[14]) && (!isFinished())) {
        enqueue(LangText.getText(54), LangText.getText(86), clickSprite, 0, 1, -1);
        this.achieved[14] = true;
        this.achievedOrder[this.achievedCount] = 14;
        this.achievedCount += 1;
      }
    }

    if (this.skipCount >= 10) {
      if ((!this.achieved[12]) && (!isFinished())) {
        enqueue(LangText.getText(52), LangText.getText(84), clickSprite, 0, 1, -1);
        this.achieved[12] = true;
        this.achievedOrder[this.achievedCount] = 12;
        this.achievedCount += 1;
      }
    }

    // wasHit is cleared only after the idle check above has read it.
    this.wasHit = false;
    if (this.specialCount >= 3) {
      if ((!this.achieved[8]) && (!isFinished())) {
        enqueue(LangText.getText(48), LangText.getText(80), clickSprite, 0, 1, -1);
        this.achieved[8] = true;
        this.score += 1500;
        this.achievedOrder[this.achievedCount] = 8;
        this.achievedCount += 1;
      }
    }
    // specialCount is counted per turn, while bonusCount below is not cleared here.
    this.specialCount = 0;

    if (this.bonusCount >= 4) {
      if ((!this.achieved[11]) && (!isFinished())) {
        enqueue(LangText.getText(51), LangText.getText(83), clickSprite, 0, 1, -1);
        this.achieved[11] = true;
        this.score += 2500;
        this.achievedOrder[this.achievedCount] = 11;
        this.achievedCount += 1;
      }
    }
  }

  /**
   * With roundOver, the multiplier pays 500 per step: a multiplier of 3 gives roundBonus 1500. On
   * level types 1, 3 and 4 the multiplier is zeroed instead, so the summary row shows 0X500.
   */
  public final void finishRound(boolean roundOver)
  {
    if (roundOver) {
      // level types 1, 3 and 4 give no multiplier bonus
      if ((getLevelData(this.levelIndex, 2) == 1) || (getLevelData(this.levelIndex, 2) == 3) || (getLevelData(this.levelIndex, 2) == 4))
      {
        this.multiplier = 0;
      }
      else this.score += (this.roundBonus = this.multiplier * 500);

      // Modes 13 to 16 add a fixed end bonus; any other mode adds nothing.
      switch (getMode()) {
      case 13:
        this.score += 2500;
        break;
      case 14:
        this.score += 10000;
        break;
      case 15:
        this.score += 4500;
        break;
      case 16:
        this.score += 7000;
      }
    }

    // Achievement 13 uses the scrolling state recorded by the last onMove and needs getPending()
    // to be 0.
    if ((roundOver) && (this.scrolling) && 
      (getPending() == 0))
      if (((getLevelData(this.levelIndex, 2) == 1) || (getLevelData(this.levelIndex, 2) == 3)) && 
        (!this.achieved[13]) && (!isFinished())) {
        enqueue(LangText.getText(53), LangText.getText(85), clickSprite, 0, 1, -1);
        this.achieved[13] = true;
        this.achievedOrder[this.achievedCount] = 13;
        this.achievedCount += 1;
        this.score += 5000;
      }

    // The best is stored only when the score is strictly higher and the panel is not finished.
    // sumScores then refreshes the total shown in the second value block.
    if (!isFinished()) {
      if (this.score > this.scores[this.levelIndex]) {
        this.scores[this.levelIndex] = this.score;
        sumScores();
      }
    }

    // Rebuilds the layout. At most six addEntry calls follow, so 10 slots suffice.
    this.entryCount = 0;
    this.totalLines = 0;
    this.visibleCount = 0;
    this.firstEntry = 0;
    this.entryOffset = 0;
    this.scrollPos = 0;
    this.entries = new char[10][][];
    this.entryDetails = new char[10][];

    // Half a title-font row is left as a gap below the title.
    int titleGap = getTitleFont().getHeight() / 2;

    int rowsHeight = 0;

    int leftEdge = BaseScreen.sprites.getFrameWidth(6);
    int rightEdge = BaseScreen.sprites.getFrameWidth(7);
    int topEdge = BaseScreen.sprites.getFrameHeight(4);
    int bottomEdge = BaseScreen.sprites.getFrameHeight(5);

    this.textX = leftEdge;
    this.infoX = (this.width - rightEdge);
    this.listTop = (topEdge + getSmallFont().getHeight());
    this.bottomY = (this.height - bottomEdge - getSmallFont().getHeight());
    // Space left for entry rows after taking out the title row with its gap and one extra text
    // row. Each row is the text-font height plus 2.
    rowsHeight = this.bottomY - this.listTop - (getTitleFont().getHeight() + titleGap) - (getTextFont().getHeight() + 2);
    // Reserves room for a right-aligned value of up to seven digits.
    int valueWidth = getTextFont().stringWidth(" 9999999", 0, " 9999999".length());
    int labelWidth = this.width - valueWidth - leftEdge - rightEdge;
    // One value block when finished, two otherwise. paintScrollArrows reads index 1 only when not
    // finished, so isFinished() must not change between these calls.
    this.valueLines = new char[isFinished()?1:2][][];
    this.valueTexts = new char[isFinished()?1:2][];
    this.valueLines[0] = LangText.wrapText(getTextFont(), LangText.getText(131321), labelWidth);
    this.valueTexts[0] = Integer.toString(this.score).toCharArray();
    rowsHeight -= (2 + getTextFont().getHeight()) * this.valueLines[0].length;

    if (!isFinished()) {
      this.valueLines[1] = LangText.wrapText(getTextFont(), LangText.getText(131322), labelWidth);
      this.valueTexts[1] = Integer.toString(this.totalScore).toCharArray();
      rowsHeight -= (2 + getTextFont().getHeight()) * this.valueLines[1].length;
    }

    // For example, 100 pixels left with a 10-pixel font gives 100 / 12 = 8 rows.
    this.visibleCount = rowsHeight / (getTextFont().getHeight() + 2);
    // Reserves a column as wide as " 99x999" for the detail text; labels wrap to the remaining
    // width, entryX.
    int listWidth = getTextFont().stringWidth(" 99x999", 0, " 99x999".length());
    int entryX = this.width - listWidth - BaseScreen.sprites.getFrameWidth(6) - BaseScreen.sprites.getFrameWidth(7);

    // The doubles row, the multiplier row and a spacer are always added, so the list has at least
    // 3 rows.
    addEntry(-1, 131324, entryX, 50, this.totalDoubles);
    addEntry(-1, 131332, entryX, 500, this.multiplier);
    addEntry(-1, -1, entryX, -1, -1);

    // Singles, triples and the type-5 bonus rows appear only when their values are nonzero.
    if (this.totalSingles > 0) addEntry(-1, 131323, entryX, 100, this.totalSingles);
    if (this.totalTriples > 0) addEntry(-1, 131325, entryX, 200, this.totalTriples);
    if (this.pendingBonus > 0) addEntry(-1, 131326, entryX, this.pendingBonus, -1);

    // Scrolling is needed only when the wrapped lines exceed the rows that fit.
    this.hasScroll = (this.totalLines > this.visibleCount);
    // Without scrolling, the row count is clamped to totalLines so paintScrollArrows does not
    // walk past the last entry.
    this.visibleCount = (this.hasScroll ? this.visibleCount : this.totalLines);
  }

  public final void countMiss()
  {
    this.turnMisses += 1;
  }

  public final void countOther()
  {
    this.turnOther += 1;
  }

  /**
   * A value-11 card marks the turn as neutral for the idle count. The scrolling state is sampled
   * on every move for finishRound.
   */
  public final void onMove(Card card) {
    if (card.getValue() == 11) this.skipFlag = true;
    this.scrolling = isScrolling();
    if ((card.getRank() == 1) && (!isFinished())) {
      this.consecutiveHits += 1;
    }
    if ((this.consecutiveHits >= 100) && 
      (!this.achieved[9]) && (!isFinished())) {
      enqueue(LangText.getText(49), LangText.getText(81), clickSprite, 0, 1, -1);
      this.achieved[9] = true;
      this.score += 3000;
      this.achievedOrder[this.achievedCount] = 9;
      this.achievedCount += 1;
    }
  }

  /**
   * A value-11 card is not counted when this turn already has hits. skipCount is cleared only by
   * reset, so it counts toward 10 across turns.
   */
  public final void onSkip(Card card) {
    if ((card.getValue() == 11) && (this.roundHits > 0)) return;
    this.skipCount += 1;
  }

  /**
   * Unlocks ids 2, 6, 0 and 5 from per-turn counters, which checkAchievements zeroes, so this must
   * be called before it.
   */
  final void checkMilestones() {
    if (this.missCount > 0)
    {
      if ((!this.achieved[2]) && (!isFinished())) {
        enqueue(LangText.getText(42), LangText.getText(74), clickSprite, 0, 1, -1);
        this.achieved[2] = true;
        this.score += 2000;
        this.achievedOrder[this.achievedCount] = 2;
        this.achievedCount += 1;
      }
    }
    if (this.singleHits > 0)
    {
      if ((!this.achieved[6]) && (!isFinished())) {
        enqueue(LangText.getText(46), LangText.getText(78), clickSprite, 0, 1, -1);
        this.achieved[6] = true;
        this.score += 5000;
        this.achievedOrder[this.achievedCount] = 6;
        this.achievedCount += 1;
      }
    }
    if (this.cardCount >= 7)
    {
      if ((!this.achieved[0]) && (!isFinished())) {
        enqueue(LangText.getText(40), LangText.getText(72), clickSprite, 0, 1, -1);
        this.achieved[0] = true;
        this.score += 500;
        this.achievedOrder[this.achievedCount] = 0;
        this.achievedCount += 1;
      }
    }
    if ((this.turnHits + this.turnMisses) >= 5)
    {
      if ((!this.achieved[5]) && (!isFinished())) {
        enqueue(LangText.getText(45), LangText.getText(77), clickSprite, 0, 1, -1);
        this.achieved[5] = true;
        this.score += 1000;
        this.achievedOrder[this.achievedCount] = 5;
        this.achievedCount += 1;
      }
    }
  }

  /**
   * The panel leaves one small-font row free at the top and the bottom.
   */
  public final void paintContent(Graphics graphics) {
    drawPanel(graphics, 0, getSmallFont().getHeight(), this.width, this.height - 2 * getSmallFont().getHeight(), 0);
  }

  // a null entry is an empty spacer line
  private void addEntry(int reserved, int textId, int maxWidth, int points, int count)
  {
    // A textId of -1 makes a spacer.
    if (textId != -1) {
      char[] text = LangText.getText(textId);
      this.entries[this.entryCount] = LangText.wrapText(getTextFont(), text, maxWidth);
      // With a count, the detail reads count, "X", then points, e.g. 3 and 50 give "3X50". A count
      // of -1 gives "+" and the points, e.g. "+400".
      if (count > -1)
        this.entryDetails[this.entryCount] = new StringBuffer().append(count).append("X").append(points).toString().toCharArray();
      else {
        this.entryDetails[this.entryCount] = new StringBuffer().append("+").append(points).toString().toCharArray();
      }

    }
    else
    {
      this.entries[this.entryCount] = null;
      this.entryDetails[this.entryCount] = null;
    }
    // A spacer has no lines but still takes one row.
    this.totalLines += (this.entries[this.entryCount] != null ? this.entries[this.entryCount].length : 1);
    this.entryCount += 1;
  }

  /**
   * Draws the centred title, then visibleCount rows walking from firstEntry at line entryOffset.
   * Up and down arrows are shown when scrollPos leaves rows hidden above or below. The value
   * blocks are then stacked up from bottomY.
   */
  public final void paintScrollArrows(Graphics graphics) {
	int titleGap = getTitleFont().getHeight() / 2;
	int rowY = this.listTop;

    char[] title = LangText.getText(131334);
    getTitleFont().drawChars(graphics, title, 0, title.length, this.width / 2, rowY, 1);

    rowY += getTitleFont().getHeight() + titleGap;

    if ((this.hasScroll) && (this.scrollPos > 0)) {
      arrowSprite.paintFrame(graphics, 0, -1, this.width / 2, rowY - 2);
    }

    int entry = this.firstEntry;
    int lineIndex = this.entryOffset;

    for (int row = 0; row < this.visibleCount; row++) {
      if (this.entries[entry] != null) {
        char[] line = this.entries[entry][lineIndex];
        getTextFont().drawChars(graphics, line, 0, line.length, this.textX, rowY, 4);

        // The detail is drawn only beside an entry's last wrapped line, so it lines up with the
        // end of a multi-line label.
        if (lineIndex == this.entries[entry].length - 1) {
          getTextFont().drawChars(graphics, this.entryDetails[entry], 0, this.entryDetails[entry].length, this.infoX, rowY, 8);
        }

        lineIndex++;

        if (lineIndex >= this.entries[entry].length) {
          lineIndex = 0;
          entry++;
        }
      } else {
        // A spacer uses one row and moves straight to the next entry.
        entry++;
      }
      rowY += getTextFont().getHeight() + 2;
    }

    // For example, with totalLines 10, visibleCount 8 and scrollPos 1, the rows below the window
    // still hold text, so the down arrow shows.
    if ((this.hasScroll) && (this.scrollPos + this.visibleCount < this.totalLines)) {
      arrowSprite.paintFrame(graphics, 1, -1, this.width / 2, rowY);
    }

    int y;
    // When not finished, the total block sits at the bottom and the score block is stacked
    // directly above it.
    if (!isFinished())
    {
      y = this.bottomY - this.valueLines[1].length * (getTextFont().getHeight() + 2);
      paintLines(graphics, this.valueLines[1], this.valueTexts[1], y, 2);
      y -= this.valueLines[0].length * (getTextFont().getHeight() + 2);
    }
    else
    {
      y = this.bottomY - this.valueLines[0].length * (getTextFont().getHeight() + 2);
    }

    paintLines(graphics, this.valueLines[0], this.valueTexts[0], y, 2);
  }

  /**
   * Returns the height from drawLines, or one row (font height plus 2) when lines is null. The
   * value is right-aligned at infoX on the same y as the first line.
   */
  private int paintLines(Graphics graphics, char[][] lines, char[] value, int y, int spacing) {
    int height = getTextFont().getHeight() + 2;

    if (lines != null)
      height = TextRenderer.drawLines(graphics, lines, 0, lines.length, getTextFont(), this.textX, y, 2, 4);

    if (value != null)
      getTextFont().drawChars(graphics, value, 0, value.length, this.infoX, y, 8);

    return height;
  }
}
