/*
 * Drills the 25 table until each multiplier from 2 to 10 has been answered correctly. A correct
 * answer removes that multiplier, and isFinished becomes true once none remain. The removal step
 * does nothing, so a wrong answer keeps its multiplier in play. save stores 9 / steps as the
 * challenge result.
 */
package org.jalroza.parcoeur.Models;

import java.util.ArrayList;
import java.util.Objects;

import org.jalroza.parcoeur.Stages.ParCoeurGame;

public class NatExerciseLearnMultTwentyFive extends NatExercise<Integer> {
    // Travailler avec la table de 25
    private final int _table = 25;

    // Multiplicateurs restant à trouver
    private final ArrayList<Integer> _list;
    /**
     * by holds the current multiplier, and count counts the steps passed to pushStep.
     */
    private int by, count = 0;

    public NatExerciseLearnMultTwentyFive() {
        super();
        _list = new ArrayList<>();

        for(int i = 2 ; i <= 10 ; i++) _list.add(i);
    }

    @Override
    public boolean isCorrect(int number) {
        if(number == by * _table) {
            // The cast to Integer makes this remove the value by, not the element at index by.
            _list.remove((Integer) by);
            return true;
        }
        return false;
    }

    @Override
    public int[] getSelection() {
        return new int[]{_table, by};
    }

    @Override
    public int getSolution() {
        return by * _table;
    }

    @Override
    public int[] getNewSelection() {
        // Draws from the remaining multipliers and keeps the choice in by. This needs a non-empty
        // list, so it must not be called after isFinished is true.
        return new int[]{_table, by = _list.get(_random.nextInt(_list.size()))};
    }

    @Override
    public int get(String name) {
        if(Objects.equals(name, "table")) return _table;
        return -1;
    }

    @Override
    public void save(ParCoeurGame game, long start, long duration) {
        if(count > 0) {

            // Calculer le résultat
            float value = 9f / count;

            // LEARN_MULT_TWENTY_FIVE est un Chlg. On enregistre les résultats
            String key = "chlg-" + ExoType.LEARN_MULT_TWENTY_FIVE.ordinal();
            // Nine steps, one per multiplier, give 1.0, and twelve steps give 0.75.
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

    @Override
    public boolean isFinished() {
        return _list.isEmpty();
    }

    @Override
    public void removeSelection() {

    }
}
