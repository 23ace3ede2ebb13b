/*
 * Runs the player's turn over a set of cards that a subclass supplies through the abstract
 * accessors. A card is played by moving it onto the field position in state 6, or staged at the
 * slot position in state 7. The class tracks the staged card in pickedIndex (-1 when none) and its
 * symbol in pickedKind. The movesLeft counter goes up as acceptDrop or offerCard stages cards, and
 * advanceTurn counts it down. The chooseSymbol method draws symbols from the candidate list using
 * random, so random must be assigned before any call that reaches it.
 */
package unnamed;

import java.util.Random;

public abstract class ActionController extends ScorePanel {

    private int topMargin = 21;
    /**
     * Field initializers run after the superclass constructor, so these positions use screenWidth
     * and screenHeight as they stand then; with screenWidth 240 and screenHeight 320, middleRow is
     * 120+21+10 = 151 and bottomRow is 320-21-1 = 298.
     */
    private int middleRow = (screenWidth / 2) + topMargin + 10;
    private int bottomRow = screenHeight - topMargin - 1;
    /**
     * The staging slot sits 10 pixels right of and below those values, at (161, 308) in the
     * example above.
     */
    private int slotX = middleRow + 10;
    private int slotY = bottomRow + 10;
    int maxMoves;
    /**
     * acceptDrop rejects drops while this is negative or has reached maxMoves.
     */
    int movesLeft;
    int pickedKind;
    /**
     * -1 means no card is staged; chooseCard clears it after promoting the staged card.
     */
    int pickedIndex;
    Random random;

    protected abstract Board getField();

    protected abstract Card getCard(int idx);

    protected abstract int getCursor();

    protected abstract void onTurnEnd();

    protected abstract void selectCard(int idx);

    protected abstract boolean isPlayable(int symbol);

    protected abstract boolean isForced();

    protected abstract boolean isRestricted();

    protected abstract boolean isRestrictedOnly();

    protected abstract int pickIndex(int symbol, int tx, int ty, int state);

    protected abstract int[] getCandidates();

    protected abstract int getCandidateCount();

    protected abstract Font2 getPlayerView();

    public final int getPending() {
        return movesLeft;
    }

    /**
     * Resets every other active card that is in state 6, including the cursor card, so that the
     * given card is the only one on the field once it is moved there and selected.
     */
    public final void playFrom(Card card) {
        if (getCursor() != -1) {
            Card available = getCard(getCursor());
            if (available.active) {
                if (available.getState() == 6) {
                    if (available.getIndex() != card.getIndex()) {
                        available.reset();
                    }
                }
            }
        }

        for (int idx = 0; idx < getItems().length; idx++) {
            Card c = getCard(idx);
            if (c.active) {
                if (c.getState() == 6) {
                    if (idx != card.getIndex()) {
                        c.reset();
                    }
                }
            }
        }

        card.moveTo(getField().getX(), getField().getY());
        card.setState(6);

        selectCard(card.getIndex());
    }

    /**
     * Draws a fresh symbol and asks the subclass for a card to stage with it at the slot position
     * in state 7.
     */
    public final void refreshPick() {
        pickedKind = chooseSymbol();
        pickedIndex = pickIndex(pickedKind, slotX, slotY, 7);
    }

    /**
     * Keeps the cursor card if it is already selectable and on the field; otherwise promotes the
     * staged card when moves are pending, or else asks the subclass for a card at the field
     * position.
     */
    public final int chooseCard() {
        Card available = getCard(getCursor());

        if (available.active) {

            if (available.isSelectable()) {
                if (available.getState() == 6) {
                    return available.getIndex();
                }
            }
        }
        int bestIndex;
        if (movesLeft != 0 && pickedIndex != -1) {
            int idx = pickedIndex;
            Card card = getCard(idx);
            // The staged symbol may have become unplayable since staging, so it is redrawn before
            // the card goes to the field.
            if (!isPlayable(card.getSymbol())) {
                card.setSymbol(chooseSymbol());
            }
            card.moveTo(getField().getX(), getField().getY());
            card.setState(6);
            bestIndex = idx;
            pickedIndex = -1;
        } else {
            int actualColor = chooseSymbol();
            bestIndex = pickIndex(actualColor, getField().getX(), getField().getY(), 6);
        }
        return bestIndex;
    }

    /**
     * Accepts only cards with status 0 or 4. With maxMoves 3, movesLeft goes 0→1 and the card is
     * staged, then 1→2, then 2→3; a fourth drop calls onBonus and is refused.
     */
    public final boolean acceptDrop(Card card) {

        switch (card.getStatus()) {
            case 0:
            case 4:
                break;
            default:
                return false;
        }

        int steps = movesLeft;
        if (steps < 0) {
            return false;
        }
        if (steps >= maxMoves) {
            onBonus();
            return false;
        }
        // Only the first accepted drop of a run is physically staged at the slot; later drops just
        // raise the counter.
        if (steps == 0) {
            card.prepare();
            card.moveTo(slotX, slotY);
            card.setState(7);
            pickedIndex = card.getIndex();
            if (!isPlayable(card.getSymbol())) {
                if (isRestricted()) {
                    card.setSymbol(chooseSymbol());
                }
            }
        }
        movesLeft++;
        return true;
    }

    /**
     * When restricted, unplayable symbols on the cursor card and on the staged card are redrawn;
     * symbols 9, 11 and 12 are exempt and stay as they are.
     */
    public final void updatePlayability() {
        Card available = getCard(getCursor());

        if (!isPlayable(available.getSymbol())) {
            if (isRestricted()) {
                if (available.getSymbol() != 9) {
                    if (available.getSymbol() != 11) {
                        if (available.getSymbol() != 12) {
                            available.setSymbol(chooseSymbol());
                        }
                    }
                }
            }
        }

        int idx = pickedIndex;
        if (idx != -1) {
            Card card = getCard(idx);
            if (!isPlayable(card.getSymbol())) {
                if (isRestricted()) {
                    if (card.getSymbol() != 9) {
                        if (card.getSymbol() != 11) {
                            if (card.getSymbol() != 12) {
                                card.setSymbol(chooseSymbol());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Index arithmetic for a draw: with 5 candidates and nextInt() giving 17, the pick is
     * candidates[17 % 5], which is candidates[2].
     */
    private int chooseSymbol() {
        // Forced mode returns the symbol of the card in play: the cursor card if it is on the
        // field, else the staged card if it is still in state 7, and only otherwise a random
        // candidate.
        if (isForced()) {

            if (getCard(getCursor()).getState() == 6) {
                return getCard(getCursor()).getSymbol();
            } else if (pickedIndex == -1 || getCard(pickedIndex).getState() != 7) {
                return getCandidates()[Math.abs(random.nextInt()) % getCandidateCount()];
            } else {
                return getCard(pickedIndex).getSymbol();
            }

        } else if (!(!isRestrictedOnly() || isRestricted())) {

            final int count = getCandidateCount();
            final int temp = Math.abs(random.nextInt());
            int actualColor = getCandidates()[temp % count];

            while (actualColor == 9) {
                actualColor = getCandidates()[Math.abs(random.nextInt()) % count];
            }

            return actualColor;

        } else {

            // draw until a playable candidate comes up
            for (;;) {
                final int actualColor = getCandidates()[Math.abs(random.nextInt()) % getCandidateCount()];

                if (actualColor != -1 && isPlayable(actualColor)) {

                    return actualColor;
                }
            }
        }
    }

    /**
     * Returns false without acting while the cursor card is still on the field. With maxMoves 3,
     * pending 2 plays a card and refreshes, then pending 1 plays and stops refreshing at 0. At 0
     * the counter refills to 3 and the method returns true, which is the only case that returns
     * true.
     */
    public final boolean advanceTurn() {
        Card available = getCard(getCursor());
        if (available.getState() == 6) {
            return false;
        }

        if (movesLeft > 0) {
            selectCard(chooseCard());
            movesLeft--;

            if (movesLeft > 0) {

                refreshPick();
            }
            return false;
        } else if (movesLeft == 0) {
            movesLeft = maxMoves;
            selectCard(chooseCard());

            refreshPick();
            return true;
        }

        selectCard(chooseCard());
        refreshPick();
        return false;
    }

    /**
     * If the cursor card is a selectable card already on the field and differs from the offered
     * card, the offered card replaces any staged card and counts as one more pending move;
     * otherwise it is played at once and the turn ends.
     */
    public final void offerCard(Card card) {

        Card available = getCard(getCursor());

        if (available != card && available.isSelectable() && available.getState() == 6) {

            // Before the loop, the previously staged card is reset, and the loop then clears any
            // other state-7 cards.
            if (pickedIndex != -1) {
                Card c = getCard(pickedIndex);
                if (c.active) {
                    c.reset();
                }
            }

            for (int idx = 0; idx < getItems().length; idx++) {
                Card c = getCard(idx);
                if (c.active) {
                    if (c.getState() == 7) {
                        if (idx != card.getIndex()) {
                            c.reset();
                        }
                    }
                }
            }
            pickedKind = card.getSymbol();
            pickedIndex = card.getIndex();
            card.moveTo(slotX, slotY);
            card.setState(7);
            movesLeft++;

        } else {

            playFrom(card);
            onTurnEnd();
        }
    }
}
