/*
 * Quizzes products of a two-digit number and one of the tables 2 to 9 that already has a saved
 * score. The challenge ends after four steps in a row, because any wrong answer resets the streak.
 * save stores 4 / total steps as the result and appends the time, minus pauses, to the history.
 */
package org.jalroza.parcoeur.Models;

import java.util.ArrayList;

import org.jalroza.parcoeur.Stages.ParCoeurGame;

public class NatExerciseMultByDigits extends NatExercise<Integer> {
    private final int goal = 4;

    private int multiplicand, multiplicator, consecutiveGood, count = 0;

    public NatExerciseMultByDigits(ParCoeurGame game) {
        super();

        // Only tables with a stored "mult-" score are added. getNewSelection needs at least one of
        // them, or nextInt(0) throws.
        _list = new ArrayList<>(11);

        for(int i = 2 ; i <= 9 ; i++) { // tables multiplication
            NatScore score = game.getScore("mult-" + i);
            if(score != null) _list.add(i);
        }

        consecutiveGood = 0;
    }

    @Override
    public boolean isFinished() {
        return consecutiveGood == goal;
    }

    @Override
    public boolean isCorrect(int number) {
        if(number == multiplicand * multiplicator) {
            return true;
        }

        consecutiveGood = 0;
        return false;
    }

    @Override
    public int[] getSelection() {
        return new int[]{multiplicand, multiplicator};
    }

    @Override
    public int getSolution() {
        return multiplicand * multiplicator;
    }

    @Override
    public int[] getNewSelection() {
        while((multiplicand = _random.nextInt(100)) < 10);
        multiplicator = _list.get(_random.nextInt(_list.size()));
        return new int[] {multiplicand, multiplicator};
    }

    @Override
    public int get(String name) {
        return 0;
    }

    @Override
    public void save(ParCoeurGame game, long start, long duration) {
        // For example, reaching the goal in 8 steps stores 0.5. The value comes out infinite if
        // count is still zero.
        float result = (float)goal / count;

        String key = "chlg-"+ ExoType.LEARN_MULT_BY_DGTS.ordinal();
        game.getPreferences().putFloat("result-"+key, result);

        // Ajouter cette partie à l'historique
        game.appendHistory(key, start, duration - _totalPause);
        game.savePreferences();
    }

    @Override
    public void pushStep(float val) {
        consecutiveGood++;
        count++;
    }

    @Override
    public void removeSelection() {

    }
}
