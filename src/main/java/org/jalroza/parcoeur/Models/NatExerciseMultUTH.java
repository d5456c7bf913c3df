/*
 * Quizzes products of multiples of 10 and 100, with harder levels as the streak of steps grows.
 * The level is chosen by consecutiveGood: below 2 both factors are powers of ten, below 4 one
 * factor is 2..9 scaled, and from 4 the other factor is a scored table, also scaled. The challenge
 * ends at six steps in a row, and save stores 6 / total steps as the result.
 */
package org.jalroza.parcoeur.Models;

import java.util.ArrayList;

import org.jalroza.parcoeur.Stages.ParCoeurGame;

public class NatExerciseMultUTH extends NatExercise<Integer> {
    private final int goal = 6;

    private int multiplicand, multiplicator, consecutiveGood, count = 0, level;

    public NatExerciseMultUTH(ParCoeurGame game) {
        super();

        // Tables 2 to 9 that have a stored score. These are used only at level 2, which then needs
        // at least one of them.
        _list = new ArrayList<>(11);

        for(int i = 2 ; i <= 9 ; i++) { // tables multiplication
            NatScore score = game.getScore("mult-" + i);
            if(score != null) _list.add(i);
        }

        consecutiveGood = 0;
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
        // The previous pair, kept so the loop below redraws until the new question differs. This
        // matters at level 0, which only has four possible pairs.
        int a = multiplicand, b = multiplicator;

        do {
            int[] exps = new int[]{10, 100};
            if(consecutiveGood < 2) {
                level = 0;
                multiplicand = multiplicator = 1;
            }
            else if(consecutiveGood < 4) {
                level = 1;
                multiplicand = _random.nextInt(8)+2;
                multiplicator = 1;
            }
            else {
                level = 2;
                multiplicand = _random.nextInt(8)+2;
                multiplicator = _list.get(_random.nextInt(_list.size()));
            }

            // Each factor is scaled by 10 or 100. For example, at level 2 drawing 6 and table 3,
            // then scaling by 100 and 10, gives 600 × 30 = 18000.
            multiplicand *= exps[_random.nextInt(2)];
            multiplicator *= exps[_random.nextInt(2)];
        }
        while (a == multiplicand && b == multiplicator);

        return new int[] {multiplicand, multiplicator};
    }

    @Override
    public int get(String name) {
        // Reports the level chosen by the last getNewSelection. A null name throws here.
        if(name.equals("level")) return level;
        return 0;
    }

    @Override
    public void save(ParCoeurGame game, long start, long duration) {
        float result = (float)goal / count;

        String key = "chlg-"+ ExoType.LEARN_MULT_UTH.ordinal();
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
    public boolean isFinished() {
        return consecutiveGood == goal;
    }

    @Override
    public void removeSelection() {

    }
}
