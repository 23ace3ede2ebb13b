package unnamed;

/**
 * The high score table, kept in descending order. currentRank is the row of the last entry added,
 * or -1.
 */
public abstract class HighScores extends LevelScreen {
    public char[][] names;
    public int[] scores;
    public int currentRank = -1;

    public final void setScores(int[] values) {
        scores = values;
    }

    /**
     * Inserts the score if it beats a row, pushing the lower rows down and dropping the last.
     */
    protected final void addHighScore(char[] name, int score) {
        currentRank = -1;
        for (int i = 0; i < scores.length; i++) {
            if (score > scores[i]) {
                for (int j = scores.length - 1; j > i; j--) {
                    scores[j] = scores[j - 1];
                    names[j] = names[j - 1];
                }
                scores[i] = score;
                names[i] = name;
                currentRank = i;
                return;
            }
        }
    }
}
