/*
 * Tracks a board piece's move counter and bumps a board card's value once per update cycle.
 * updateMoves advances moveCount while the board is active. In mode 0 it records the piece's cell,
 * and in modes 11 and 12 it resets two neighbouring cards on the second tick. checkMove, for the
 * remaining listed modes, increments the value of the recorded card. Both static fields are shared
 * by every instance, so the cell recorded by one handler is the one any handler's checkMove
 * changes.
 */
package unnamed;

public abstract class BoardMoveHandler
extends BoardEntity
{
	/**
	 * Cell recorded in mode 0; checkMove reads it later, so it must be set before a counting mode
	 * runs.
	 */
	private static int lastCellIndex;
	/**
	 * Once-per-cycle guard: checkMove sets it, and updateMoves always clears it, even when the
	 * board is inactive.
	 */
	private static boolean moveDone;

	protected abstract Animator getSelector();

	protected abstract int getMode();

	protected abstract void setMode(int mode);

	public final void updateMoves()
	{
		if (Board.board.isActive() && Board.board.getActiveCount() > 0)
		{
			// Counts only while the board is active with at least one active entry; modes 11 and
			// 12 act when it reaches 2.
			moveCount++;
			switch (getMode())
			{
				default:
					break;

				case 0: // '\0'
					setStep(1);
					lastCellIndex = getCellIndex();
					break;

				case 11: // '\013'
					// Second tick: cards at column-2 and column-1 of the same row get state 0,
					// each cell touched before its card is fetched. moveCount then restarts at 0.
					if (moveCount == 2)
					{
						int column = getColumn() - 2;
						int row = getRow();
						Board.board.touchCell(column, row);
						int index = Board.board.indexAt(column, row);
						Card card = Board.board.getCard(index);
						card.setState(0);
						column = getColumn() - 1;
						row = getRow();
						Board.board.touchCell(column, row);
						index = Board.board.indexAt(column, row);
						card = Board.board.getCard(index);
						card.setState(0);
						moveCount = 0;
					}
					break;

				case 12: // '\f'
					if (moveCount == 2)
					{
						// Mirror of mode 11 to the right: columns +1 and +2.
						int column = getColumn() + 1;
						int row = getRow();
						Board.board.touchCell(column, row);
						int index = Board.board.indexAt(column, row);
						Card card = Board.board.getCard(index);
						card.setState(0);
						column = getColumn() + 2;
						row = getRow();
						Board.board.touchCell(column, row);
						index = Board.board.indexAt(column, row);
						card = Board.board.getCard(index);
						card.setState(0);
						moveCount = 0;
					}
					break;

				case 1: // '\001'
				case 2: // '\002'
				case 3: // '\003'
				case 4: // '\004'
				case 5: // '\005'
				case 6: // '\006'
				case 7: // '\007'
				case 8: // '\b'
				case 9: // '\t'
				case 10: // '\n'
				case 13: // '\r'
				case 14: // '\016'
					break;
			}
		}
		moveDone = false;
	}

	public final void checkMove()
	{
		if (Board.board.isActive())
		{
			switch (getMode())
			{
				case 0: // '\0'
				case 11: // '\013'
				case 12: // '\f'
				default:
					break;

				case 1: // '\001'
				case 2: // '\002'
				case 3: // '\003'
				case 4: // '\004'
				case 5: // '\005'
				case 6: // '\006'
				case 7: // '\007'
				case 8: // '\b'
				case 9: // '\t'
				case 10: // '\n'
				case 13: // '\r'
				case 14: // '\016'
					// Several checkMove calls between two updateMoves calls add 1 only once, e.g.
					// value 3 becomes 4, not 6.
					if (!moveDone)
					{
						Card card = Board.board.getCard(lastCellIndex);
						card.setValue(card.getValue() + 1);
						moveDone = true;
						Board.board.refresh();
					}
					break;
			}
		}
	}


}
