/*
 * Runs a short drill on the 25 table with the multipliers 0 to 4, each listed twice. Each pushStep
 * counts one answered step. If any step was counted, save stores the ratio 10 / steps as this
 * challenge's result and appends the elapsed time, minus pauses, to the history.
 */
package org.jalroza.parcoeur.Models;

import java.util.ArrayList;
import java.util.Objects;

import org.jalroza.parcoeur.Stages.ParCoeurGame;

public class NatExerciseLearnEasyMultTwentyFive extends NatExercise<Integer> {

    private int count = 0;

    public NatExerciseLearnEasyMultTwentyFive() {
        super();
        // Holds ten entries, 0,0,1,1,2,2,3,3,4,4, so each multiplier is twice as likely as in a
        // list with one copy each.
        _list = new ArrayList<>(10);
        for(int i = 0 ; i < 5 ; i++) {
            _list.add(i);
            _list.add(i);
        }
    }


    @Override
    public boolean isCorrect(int number) {
        return number == _list.get(_selectionIdx) * 25;
    }

    @Override
    public int[] getSelection() {
        return new int[]{25, _list.get(_selectionIdx)};
    }

    @Override
    public int getSolution() {
        return _list.get(_selectionIdx) * 25;
    }

    @Override
    public int[] getNewSelection() {
        _selectionIdx = _random.nextInt(_list.size());
        return new int[]{25, _list.get(_selectionIdx)};
    }

    @Override
    public int get(String name) {
        if(Objects.equals(name, "table")) return 25;
        return -1;
    }

    @Override
    public void save(ParCoeurGame game, long start, long duration) {
        // With no counted step nothing is written, which also avoids dividing by zero.
        if(count > 0) {

            // Calculer le résultat
            float value = 10f / count;

            // LEARN_EASY_MULT_TWENTY_FIVE est un Chlg. On enregistre les résultats
            String key = "chlg-" + ExoType.LEARN_EASY_MULT_TWENTY_FIVE.ordinal();
            // Ten steps give 1.0, and twenty steps give 0.5. The key is "result-chlg-" followed by
            // the ordinal of LEARN_EASY_MULT_TWENTY_FIVE.
            game.getPreferences().putFloat("result-" + key, value);

            // Ajouter cette partie à l'historique
            game.appendHistory(key, start, duration - _totalPause);
            game.savePreferences();
        }
    }

    @Override
    public void pushStep(float val) {
        count++;
    }
}
